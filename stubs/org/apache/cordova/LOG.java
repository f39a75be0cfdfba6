// Stand-in for cordova-android's org.apache.cordova.LOG (a patched 6.x fork is not served): log lines through android.util.Log.
package org.apache.cordova;

import android.util.Log;

public class LOG {

    public static void d(String tag, String s) {
        Log.d(tag, s);
    }

    public static void i(String tag, String s) {
        Log.i(tag, s);
    }

    public static void e(String tag, String s, Throwable e) {
        Log.e(tag, s, e);
    }
}
