package com.branoro.common.sdk.util;

import java.io.Closeable;

public class IOUtils {

    /** Closes a stream, ignoring null and any error. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
