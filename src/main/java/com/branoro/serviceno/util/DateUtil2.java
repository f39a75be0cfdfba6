/*
 * Formats timestamps as display strings and parses date strings, all in the device's default time
 * zone. formatRelativeTime normalizes seconds to milliseconds, asks dayDifference how many local
 * calendar days lie between the stamp and nowMillis, then picks one of the pattern formatters.
 * Every formatter goes through formatTime, which builds a fresh SimpleDateFormat per call, so no
 * formatter instance is shared between threads.
 */
package com.branoro.serviceno.util;

import android.content.Context;

import com.branoro.serviceno.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期格式化类
 */
public class DateUtil2 {

    private static final long ONE = 1;
    private static final long SECONDS_PER_MINUTE = 60;
    private static final long SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60;
    private static final long SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;
    private static final long MILLIS_PER_DAY = SECONDS_PER_DAY * 1000;

    private static final String DATE_TIME_PAIR_FORMAT = "%s %s";
    private static final String DEFAULT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    // timestamps at or after this point are shown without the year
    private static final long TODAY_START = DateHelper.getReferenceDate().getTime();

    /**
     * Falls through the branches in order: same local day gives "HH:mm", one day earlier gives the
     * localized yesterday string plus "HH:mm", and anything else, including future stamps with a
     * negative day count, is split on TODAY_START. Example: 1700000000 has 10 digits, so it
     * becomes 1700000000000 before any comparison.
     */
    public static String formatRelativeTime(Context context, long timeStamp) {
        String time = String.valueOf(timeStamp);
        // values that are not 13 digits long are treated as seconds
        if(time.length() != 13){
            timeStamp *= 1000;
        }
        int days = dayDifference(timeStamp, nowMillis());
        if (days == 0) {
            return formatTimeOfDay(timeStamp);
        } else if(days == 1) {
            return String.format(DATE_TIME_PAIR_FORMAT, context.getString(R.string.message_yesterday),
                    formatTimeOfDay(timeStamp));
        } else if(timeStamp >= TODAY_START) {
            return formatMonthDayTime(timeStamp);
        }else{
            return formatYearMonthDayTime(timeStamp);
        }
    }

    /**
     * @return int  time比other少几天
     */
    public static final int dayDifference(long time, long other) {
        // Subtracting (one day minus the raw offset) shifts both instants by the same amount, so
        // integer division by MILLIS_PER_DAY rolls over at local midnight rather than UTC
        // midnight. Example at UTC+8: the shift is 86400000 - 28800000 = 57600000. getRawOffset
        // excludes daylight saving, and the result is positive when time is earlier than other.
        long aceRawOffset = (MILLIS_PER_DAY - Calendar.getInstance().getTimeZone().getRawOffset());
        return (int) ((other - aceRawOffset) / MILLIS_PER_DAY - (time - aceRawOffset) / MILLIS_PER_DAY);
    }

    /**
     * @return now millis
     */
    public static long nowMillis() {
        // The time zone passed here does not change the instant, so this equals the current epoch
        // milliseconds.
        return Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis();
    }


    private static String formatTime(long timeMillis, String pattern) {
        // A new formatter per call, because SimpleDateFormat keeps mutable state. The pattern is
        // read with the default locale.
        DateFormat df = new SimpleDateFormat(pattern);
        df.setTimeZone(TimeZone.getDefault());
        return df.format(timeMillis);
    }

    public static String formatShortTime(long timeMillis){
        return formatTime(timeMillis,"MM-dd HH:mm");
    }

    public static String formatMonthDayTime(long timeMillis){
        return formatTime(timeMillis,"MM月dd日 HH:mm");
    }

    public static String formatYearMonthDayTime(long timeMillis){
        return formatTime(timeMillis,"yyyy年MM月dd日 HH:mm");
    }

    public static String formatTimeOfDay(long timeMillis) {
        return formatTime(timeMillis, "HH:mm");
    }

    public static String formatDateTime(long timeMillis) {
        return formatTime(timeMillis, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 格式化当前年月
     * @return 2015年12月
     */
    public static String formatYearMonth(long timeMillis) {
        return formatTime(timeMillis, "yyyy年MM月");
    }

    /**
     * @param pattern 为空时使用 yyyy-MM-dd HH:mm:ss
     * @return Date
     */
    public static Date parseDate(String date, String pattern) {
        // A null or empty pattern falls back to "yyyy-MM-dd HH:mm:ss". A string that fails to
        // parse yields the current date, so callers cannot tell a failure from a real result.
        String actualPattern = pattern;
        if (pattern == null || "".equals(pattern)) {
            actualPattern = DEFAULT_DATE_PATTERN;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(actualPattern);
        Date finalDate;
        try {
            finalDate = sdf.parse(date);
        } catch (ParseException e) {
            finalDate = new Date();
        }
        return finalDate;
    }


}
