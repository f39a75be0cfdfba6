/*
 * Robolectric tests of the file picker activity, each building a new picker and driving it as the
 * user would. The first writes a real file under external storage, adds its path through the
 * picker's own handler and checks the result intent. The second recreates the activity and counts
 * the category pager's page views. The third fills an in-memory table, serves it under the media
 * store authority and reads the row count of the last category's list.
 */
package com.branoro.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.branoro.filepicker.activity.FilePickerAcitivty;
import com.branoro.filepicker.type.FileCategory;
import com.branoro.start.AppTestSupport;
import com.branoro.map.sdk.OrgRulesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // The file must exist on disk, with content, before the picker is asked to return its
        // path.
        File file = new File(Environment.getExternalStorageDirectory(), "report.txt");
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write("quarterly report");
        writer.close();

        FilePickerAcitivty picker = Robolectric.buildActivity(FilePickerAcitivty.class).setup().get();
        // Runs the tasks that setup posted, so the picker's views are ready before send is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(R.id.file_picker_send).performClick();
        // With no path chosen yet, send must leave the activity open, so isFinishing stays false.
        assertTrue("nothing picked: send is ignored", !picker.isFinishing());

        // The same path goes in twice, yet the result checked below must hold it once, so a
        // repeated pick must not add a second entry.
        picker.handleFilePath(true, file.getPath());
        picker.handleFilePath(true, file.getPath());
        picker.findViewById(R.id.file_picker_send).performClick();

        // With one path held, send finishes the activity with RESULT_OK and puts the list under
        // the DATA extra.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<String> data = shadowOf(picker).getResultIntent()
                .getStringArrayListExtra(FilePickerAcitivty.DATA);
        assertEquals(Collections.singletonList(file.getPath()), data);
    }

    /** Turning the phone rebuilds the picker: the category tabs still show their pages. */
    @Test
    public void categoryPagesShowAfterThePickerIsRebuilt() throws Exception {
        // setup runs the create, start and resume steps before the first idle.
        ActivityController<FilePickerAcitivty> controller = Robolectric.buildActivity(FilePickerAcitivty.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate tears the activity down and builds a new one from its saved state, as a
        // rotation does; the idle afterwards lets the new pages attach.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.picker_category_pager);
        // Each page the adapter reports must have a child view in the pager, e.g. an adapter count
        // of five needs five child views.
        assertEquals(pager.getAdapter().getCount(), pager.getChildCount());
    }

    /** The last tab lists the archives that the phone's media store holds, and no document. */
    @Test
    public void othersTabListsArchives() throws Exception {
        // A null path gives an in-memory database that lives only as long as this test.
        final SQLiteDatabase files = SQLiteDatabase.create(null);
        // Columns named as in the media store's files table, so the picker's projection resolves
        // against this table.
        files.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, date_modified INTEGER, mime_type TEXT, title TEXT)");
        // One archive and one plain text file: only the zip should end up under the last tab.
        for (String[] entry : new String[][]{{"backup.zip", "application/zip"}, {"notes.txt", "text/plain"}}) {
            File file = new File(Environment.getExternalStorageDirectory(), entry[0]);
            file.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(file);
            writer.write("content of " + entry[0]);
            writer.close();
            ContentValues row = new ContentValues();
            row.put("_data", file.getPath());
            row.put("_size", file.length());
            // lastModified is in milliseconds while date_modified is kept in seconds, so e.g.
            // 1500000000000 ms is stored as 1500000000.
            row.put("date_modified", file.lastModified() / 1000);
            row.put("mime_type", entry[1]);
            row.put("title", entry[0]);
            files.insert("files", null, row);
        }
        // Provider that ignores the uri and answers every query from the files table; insert,
        // delete and update change nothing.
        ContentProvider media = new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Passes the caller's projection, selection, arguments and order through, with no
                // grouping or having clause.
                return files.query("files", projection, selection, args, null, null, order);
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        // Registering under the media store authority routes the content resolver's media queries
        // to this provider.
        info.authority = MediaStore.AUTHORITY;
        media.attachInfo(RuntimeEnvironment.getApplication(), info);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);

        // The picker is built only after the provider is registered, so its first queries already
        // reach it.
        FilePickerAcitivty picker = Robolectric.buildActivity(FilePickerAcitivty.class).setup().get();
        ((ViewPager) picker.findViewById(R.id.picker_category_pager)).setCurrentItem(4);
        // Gives the page switch and its load time to fill the list.
        AppTestSupport.settle(1500);
        // The tab pages are child fragments of the category fragment, so they are searched in its
        // child manager.
        Fragment category = picker.getSupportFragmentManager().findFragmentById(R.id.file_picker_category_layout);
        for (Fragment page : category.getChildFragmentManager().getFragments()) {
            // The enum constant stored under "CategoryType" is compared by identity; pages without
            // arguments are skipped.
            if (page.getArguments() != null && page.getArguments().get("CategoryType") == FileCategory.OTHERS) {
                RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.category_commom_view);
                // Only backup.zip is expected; notes.txt has a text mime type and must not appear
                // here.
                assertEquals(1, list.getAdapter().getItemCount());
                return;
            }
        }
        // Reached only when no page carries the OTHERS category.
        fail("no others tab");
    }
}
