package com.branoro.course.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Timestamps of the download state, "yyyy-MM-dd HH:mm:ss".
 */
public class TimeUtil2 {

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
