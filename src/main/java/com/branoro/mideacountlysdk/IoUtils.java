package com.branoro.mideacountlysdk;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers for ZipUtils2.
 */
public class IoUtils {

    /**
     * Closes c, ignoring null and any IOException.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
