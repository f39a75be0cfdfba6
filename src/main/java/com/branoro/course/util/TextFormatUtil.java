/*
 * Picks the largest unit the size reaches in powers of 1024 and prints one decimal under
 * Locale.US, so the separator is a dot: 1536 gives 1.5KB.
 */
package com.branoro.course.util;

import java.util.Locale;

/**
 * Byte counts for display: "512B", "1.5KB", "12.3MB", "1.2GB".
 */
public class TextFormatUtil {

    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
    }
}
