package com.branoro.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.branoro.map.sdk.OrgRulesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The crop screen's frame: the largest centred rectangle of the asked ratio (the head photo job
 * from the app's start: OwnPhotoCropTest).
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
}
