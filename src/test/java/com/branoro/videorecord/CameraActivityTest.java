package com.branoro.videorecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.branoro.map.sdk.OrgRulesTest;
import com.branoro.videorecord.record.CameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The record screen on the stand-in camera: a recording that was stopped waits for confirmation
 * (confirm and cancel shown, the record button hidden). The photo and video jobs from the chat:
 * com.branoro.activity.ChatDeviceJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrgRulesTest.OrgTestApp.class)
public class CameraActivityTest {

    private CameraActivity open() throws Exception {
        return open(Robolectric.buildActivity(CameraActivity.class));
    }

    private CameraActivity open(ActivityController<CameraActivity> controller) throws Exception {
        CameraActivity activity = controller.setup().get();
        VideoView videoView = activity.findViewById(R.id.video_view);
        com.branoro.start.AppTestSupport.surfaceCreated(videoView);
        Thread.sleep(500); // the screen opens the camera on a background thread
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void recordingStopsIntoConfirmation() throws Exception {
        clipsLastThreeSeconds();
        CameraActivity activity = open();
        activity.recordStart();
        activity.recordEnd(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirm_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.record_button).getVisibility());
    }

    /** The recorded clip waiting for confirmation plays again when the user comes back to the app. */
    @Test
    public void clipPlaysAgainAfterTheAppReturns() throws Exception {
        clipsLastThreeSeconds();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class);
        CameraActivity activity = open(controller);
        activity.recordStart();
        activity.recordEnd(3000);
        MediaPlayer player = null;
        for (int i = 0; i < 20 && (player == null || !player.isPlaying()); i++) {
            Thread.sleep(100); // the clip is prepared on a background thread
            shadowOf(Looper.getMainLooper()).idle();
            player = ReflectionHelpers.getField(activity, "mMediaPlayer");
        }
        assertTrue("clip not playing", player != null && player.isPlaying());
        // as a device's player: a call in the wrong state puts it into the error state
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);

        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("clip not playing after return", player.isPlaying());
    }

    /** A clip whose first frame can't be read is still confirmed: the video, with no cover. */
    @Test
    public void clipWithoutFirstFrameIsReturned() throws Exception {
        CameraActivity activity = open();
        activity.recordStart();
        activity.recordEnd(3000); // the stand-in recorder leaves no readable clip
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.confirm_button).performClick();
        assertEquals(CameraActivity.RESULT_RECORD, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra(CameraActivity.DATA_PICTURE));
        assertNotNull(shadowOf(activity).getResultIntent().getStringExtra(CameraActivity.DATA_VIDEO));
    }

    private static void clipsLastThreeSeconds() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
    }
}
