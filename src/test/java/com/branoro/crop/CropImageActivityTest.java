package com.branoro.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.branoro.map.sdk.OrgRulesTest;
import com.branoro.utils.TakePhotoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Cropping a head photo: the crop screen is opened with TakePhotoUtil's intent (2:2, 120x120) and
 * writes the centred square, scaled, back to the picked file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrgRulesTest.OrgTestApp.class)
public class CropImageActivityTest {

    @Test
    public void centreRectKeepsTheRatio() {
        assertEquals(new Rect(50, 0, 250, 200), CropImageActivity.centerRect(300, 200, 1, 1));
        assertEquals(new Rect(0, 50, 200, 250), CropImageActivity.centerRect(200, 300, 2, 2));
        assertEquals(new Rect(0, 0, 300, 200), CropImageActivity.centerRect(300, 200, 0, 0));
    }

    @Test
    public void cropsPickedPhotoToHeadSize() throws Exception {
        File file = File.createTempFile("head", ".jpg");
        java.awt.image.BufferedImage photo = new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(photo, "jpg", file);

        Intent intent = TakePhotoUtil.buildCropImage(false);
        intent.putExtra("image-path", file.getPath());
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        activity.onSaveClicked();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("image-path");
        assertEquals(file.getPath(), path);
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertEquals(120, cropped.getWidth());
        assertEquals(120, cropped.getHeight());
    }
}
