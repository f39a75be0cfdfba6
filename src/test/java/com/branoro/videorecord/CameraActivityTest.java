package com.branoro.videorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import com.branoro.map.sdk.OrgRulesTest;
import com.branoro.videorecord.record.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

/**
 * The record screen (chat "+" -> short video / photo) on the stand-in camera: a photo is taken and
 * confirmed back to the chat; a recording is started and stopped and waits for confirmation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrgRulesTest.OrgTestApp.class, shadows = CameraActivityTest.PictureCamera.class)
public class CameraActivityTest {

    /** The camera device: its shutter delivers a real JPEG (Robolectric's camera delivers none). */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            if (jpeg != null) {
                jpeg.onPictureTaken(picture(), null);
            }
        }
    }

    static byte[] picture() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(640, 480,
                    java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private CameraActivity open() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        VideoView videoView = activity.findViewById(R.id.video_view);
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) Shadow.extract(videoView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Thread.sleep(500); // the screen opens the camera on a background thread
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void photoIsTakenAndReturned() throws Exception {
        CameraActivity activity = open();
        activity.takePictures();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View confirm = activity.findViewById(R.id.confirm_button);
        assertEquals(View.VISIBLE, confirm.getVisibility());
        confirm.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(CameraActivity.RESULT_PICTURE, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra(CameraActivity.DATA_PICTURE);
        assertTrue(path, new File(path).exists());
    }

    @Test
    public void recordingStopsIntoConfirmation() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        CameraActivity activity = open();
        activity.recordStart();
        activity.recordEnd(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirm_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.record_button).getVisibility());
    }
}
