package com.branoro.common.sdk.log.utils;

import android.util.Log;

import java.util.Arrays;

/**
 * Turns what is logged into text: a Throwable with its stack trace, arrays with their items.
 */
public class ObjectUtil {

    public static String objectToString(Object object) {
        if (object == null) return "null";
        if (object instanceof Throwable) return Log.getStackTraceString((Throwable) object);
        if (object instanceof Object[]) return Arrays.deepToString((Object[]) object);
        if (object instanceof int[]) return Arrays.toString((int[]) object);
        if (object instanceof long[]) return Arrays.toString((long[]) object);
        if (object instanceof byte[]) return Arrays.toString((byte[]) object);
        return object.toString();
    }
}
