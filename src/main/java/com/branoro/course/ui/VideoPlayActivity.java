/*
 * onCreate builds a full-screen VideoView and finishes at once if the extra is missing. Otherwise
 * it attaches the platform controls and starts playback; onPause pauses it.
 */
package com.branoro.course.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays a course video or audio, from a local file path or a URL (EXTRA_URL), with the platform
 * player controls.
 */
public class VideoPlayActivity extends Activity {

    public static final String EXTRA_URL = "url";

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (url == null) {
            finish();
            return;
        }
        videoView.setMediaController(new MediaController(this));
        // A string starting with / is taken as a file path and made into a file URI; anything else
        // is parsed as a URI as it stands.
        videoView.setVideoURI(url.startsWith("/") ? Uri.fromFile(new java.io.File(url)) : Uri.parse(url));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }
}
