// Stand-in for the yixia video editor's UtilityAdapter (a native FFmpeg build): the native library
// is not available here, so every FFmpeg command fails with exit code -1.
package com.yixia.videoeditor.adapter;

import android.util.Log;

public class UtilityAdapter {

    public static final int NOT_AVAILABLE = -1;

    public static int FFmpegRun(String settings, String command) {
        Log.w("UtilityAdapter", "FFmpeg is not available, command not run: " + command);
        return NOT_AVAILABLE;
    }
}
