package com.branoro.commonui.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date and time text of the common UI. */
public class TimeUtil {

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static long getTimeInMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static String formatMessageTime(long millis, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return formatMessageTime(millis, "yyyy-MM-dd");
    }

    public static String formatDateToYM(long millis) {
        return formatMessageTime(millis, "yyyy-MM");
    }

    public static String formatDateMDHM(long millis) {
        return formatMessageTime(millis, "MM-dd HH:mm");
    }

    /** Parses text in format (default "yyyy-MM-dd HH:mm:ss"). */
    public static Date stringToDate(String text, String format) {
        try {
            return new SimpleDateFormat(format == null ? DEFAULT_FORMAT : format, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A chat time label: the time today, the date and time this year, the full date before. */
    public static String transformMessageTime(Context context, long timestamp) {
        long millis = toMillis(timestamp);
        if (DateUtils.isToday(millis)) {
            return formatMessageTime(millis, "HH:mm");
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return formatMessageTime(millis, "MM-dd HH:mm");
        }
        return formatMessageTime(millis, "yyyy-MM-dd HH:mm");
    }

    /** A call record's time: the time today, else the date. */
    public static String timeTransform(Context context, long timestamp) {
        long millis = toMillis(timestamp);
        return DateUtils.isToday(millis) ? formatMessageTime(millis, "HH:mm") : formatDate(millis);
    }

    /** Timestamps in seconds (below 10^11) are taken to ms. */
    private static long toMillis(long timestamp) {
        return timestamp < 100000000000L ? timestamp * 1000 : timestamp;
    }
}
