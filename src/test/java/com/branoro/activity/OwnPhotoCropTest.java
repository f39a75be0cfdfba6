/*
 * Drives the camera way of changing the user's own head photo from start to finish, and checks
 * what the platform stub keeps. The test opens Alice's card through VCardJobsTest and picks the
 * first operation_icon choice. It answers the capture intent by writing a 300x200 JPEG to the path
 * the app asked for. It then builds the crop screen the app starts, presses OK and hands the crop
 * result back to the card. Last, it reads the profile back through the REST client and decodes the
 * stored bytes, expecting a 120x120 square.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.branoro.crop.CropImageActivity;
import com.branoro.rest.result.EmpExtInfo;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.platform.PlatformStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The own profile photo taken with the camera (the gallery way: VCardJobsTest): the photo is
 * cropped to the centred square at head size and that is what the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class OwnPhotoCropTest {

    @Test
    public void cameraPhotoIsCroppedToHeadSizeAndUploaded() throws Exception {
        Activity card = VCardJobsTest.openCard("alice");
        AppTestSupport.click(card, "img_modify_my_head");
        AppTestSupport.settle(500);
        // The chooser entry is clicked by the text of the array's first item, so the test follows
        // wherever that item leads; the next assertion pins it to the camera capture action.
        String[] ways = card.getResources().getStringArray(com.branoro.connect.R.array.operation_icon);
        assertTrue(AppTestSupport.clickText(card.getWindow().getDecorView(), ways[0]));
        Intent capture = AppTestSupport.nextStarted(3000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // the camera app writes a 300x200 photo where it was asked to
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xffcc6633);
        // The photo is written to the path of the EXTRA_OUTPUT uri, so that uri must have a file
        // path that FileOutputStream can open.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, because with EXTRA_OUTPUT the photo reaches the app
        // through the file, not the intent.
        shadowOf(card).receiveResult(capture, Activity.RESULT_OK, null);
        AppTestSupport.settle(500);

        Intent cropIntent = AppTestSupport.nextStarted(3000);
        // The crop screen is built from a copy of the started intent. Pressing OK must finish it,
        // and its result code and intent are then passed to the card by hand.
        Activity crop = Robolectric.buildActivity(AppTestSupport.activityClass(cropIntent), new Intent(cropIntent)).setup().get();
        assertTrue(crop instanceof CropImageActivity);
        assertTrue(AppTestSupport.clickText(crop.getWindow().getDecorView(), crop.getString(android.R.string.ok)));
        assertTrue(crop.isFinishing());
        shadowOf(card).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        AppTestSupport.settle(2000);

        // blockingFirst waits for the first emission, so this line blocks until the stub answers
        // the profile request.
        EmpExtInfo mine = com.branoro.bean.ContactBean.getInstance(card).getRxRestClient()
                .getPersonalExtInfo("branoroconnect01", "alice").blockingFirst().getData();
        assertNotNull("photo uploaded", mine.getHeadPhoto());
        // The stub's private downloads map is read by reflection. Its keys begin at download/, so
        // the photo URL is cut from the first occurrence of that segment to form the key.
        Field field = PlatformStubServer.class.getDeclaredField("downloads");
        field.setAccessible(true);
        byte[] kept = ((Map<String, byte[]>) field.get(AppTestSupport.servers().platform)).get(mine.getHeadPhoto().substring(mine.getHeadPhoto().indexOf("download/")));
        Bitmap head = BitmapFactory.decodeByteArray(kept, 0, kept.length);
        // For the 300x200 source, the centred square is the 200x200 block from x 50 to 250; the
        // stored head must come out as 120 on each side.
        assertEquals(120, head.getWidth());
        assertEquals(120, head.getHeight());
    }
}
