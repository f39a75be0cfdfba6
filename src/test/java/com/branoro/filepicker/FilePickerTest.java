package com.branoro.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.map.sdk.OrgRulesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Picking a file for the chat: the picker opens on the phone's storage, a ticked file is sent
 * back as the "data" list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrgRulesTest.OrgTestApp.class)
public class FilePickerTest {

    @Test
    public void pickedFileIsReturned() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "report.txt");
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write("quarterly report");
        writer.close();

        FilePickerAcitivty picker = Robolectric.buildActivity(FilePickerAcitivty.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.file_picker_send).performClick();
        assertTrue("nothing picked: send is ignored", !picker.isFinishing());

        picker.handleFilePath(true, file.getPath());
        picker.handleFilePath(true, file.getPath());
        picker.findViewById(R.id.file_picker_send).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> data = shadowOf(picker).getResultIntent()
                .getStringArrayListExtra(FilePickerAcitivty.DATA);
        assertEquals(Collections.singletonList(file.getPath()), data);
    }

    /** Turning the phone rebuilds the picker: the category tabs still show their pages. */
    @Test
    public void categoryPagesShowAfterThePickerIsRebuilt() throws Exception {
        ActivityController<FilePickerAcitivty> controller = Robolectric.buildActivity(FilePickerAcitivty.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.picker_category_pager);
        assertEquals(pager.getAdapter().getCount(), pager.getChildCount());
    }
}
