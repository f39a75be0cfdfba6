/*
 * Shows a horizontal row with a play or pause icon and either the length in seconds or an expired
 * label. play() looks up the voice file by task id through the IM SDK's FileManager and plays it
 * with AudioManager, or closes the player when already playing. The playing flag and icon change
 * only in the player's start and complete callbacks.
 */
package com.branoro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.AudioManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.FileStateInfo;

/**
 * A voice message outside the chat (e.g. a favourite): a play button and the length. play() plays
 * the downloaded file of the task, a second call stops it. An expired voice shows so and no longer
 * plays.
 */
public class MideaAudioView extends LinearLayout {

    private final ImageView playView;
    private final TextView lengthView;
    /**
     * Milliseconds, as given to setDuration.
     */
    private long duration;
    private boolean expire;
    /**
     * Set only by the player's callbacks, never directly by play().
     */
    private boolean playing;

    public MideaAudioView(Context context) {
        this(context, null);
    }

    public MideaAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        playView = new ImageView(context);
        playView.setImageResource(R.drawable.mc_ic_play_left);
        addView(playView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        lengthView = new TextView(context);
        // Sets 8 dp of left padding in pixels, e.g. 16 px at density 2.0.
        lengthView.setPadding(Math.round(8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(lengthView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param duration length in milliseconds, shown in whole seconds, e.g. 15800 as 15"
     */
    public void setDuration(long duration) {
        this.duration = duration;
        showLength();
    }

    public void setExpire(boolean expire) {
        this.expire = expire;
        showLength();
    }

    private void showLength() {
        // The expired label replaces the length whatever the duration is.
        if (expire) {
            lengthView.setText(R.string.mc_audio_expired);
        } else {
            // Integer division truncates, so anything under 1000 ms shows as 0".
            lengthView.setText(duration / 1000 + "\"");
        }
    }

    public void play(String taskId) {
        final AudioManager audioManager = MIMClient.getManager(AudioManager.class);
        // A second call only closes the player; the flag and icon reset when onComplete arrives,
        // not here.
        if (playing) {
            audioManager.close();
            return;
        }
        // Checked after the stop branch, so a voice already playing can still be stopped after it
        // was marked expired.
        if (expire) {
            return;
        }
        FileStateInfo info = MIMClient.getManager(FileManager.class).fetchFileInfoByTaskId(taskId);
        // Returns silently when the file info is missing or not ok, so nothing plays and the icon
        // stays unchanged.
        if (info == null || !info.isOk()) {
            return;
        }
        audioManager.play(info.getFilePath(), new AudioManager.CompleteListener() {
            @Override
            public void onStart() {
                setPlaying(true);
            }

            @Override
            public void onComplete(boolean hasNext) {
                setPlaying(false);
            }
        });
    }

    private void setPlaying(final boolean playing) {
        this.playing = playing;
        // The icon change is posted to the view's UI thread because the player's callbacks may run
        // on another thread.
        post(new Runnable() {
            @Override
            public void run() {
                playView.setImageResource(playing ? R.drawable.mc_ic_pause_left : R.drawable.mc_ic_play_left);
            }
        });
    }
}
