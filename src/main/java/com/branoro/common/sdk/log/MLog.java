package com.branoro.common.sdk.log;

import android.util.Log;

import com.branoro.common.sdk.log.utils.ObjectUtil;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * The app's log: a message with optional String.format arguments, a Throwable, or any object.
 */
public class MLog {
    private static final String TAG = "MLog";

    public static void v(String msg, Object... args) {
        Log.v(TAG, format(msg, args));
    }

    public static void v(Object o) {
        Log.v(TAG, ObjectUtil.objectToString(o));
    }

    public static void d(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void d(Object o) {
        Log.d(TAG, ObjectUtil.objectToString(o));
    }

    public static void i(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void i(Object o) {
        Log.i(TAG, ObjectUtil.objectToString(o));
    }

    public static void w(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void w(Object o) {
        Log.w(TAG, ObjectUtil.objectToString(o));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    public static void e(Object o) {
        Log.e(TAG, ObjectUtil.objectToString(o));
    }

    public static void e(Throwable t) {
        Log.e(TAG, ObjectUtil.objectToString(t));
    }

    private static String format(String msg, Object... args) {
        if (args == null || args.length == 0) return String.valueOf(msg);
        try {
            return String.format(msg, args);
        } catch (IllegalFormatException e) {
            return msg + " " + Arrays.toString(args);
        }
    }
}
