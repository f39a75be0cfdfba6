package com.branoro.news.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Comment dates ("yyyy-MM-dd HH:mm:ss") shown relative to now.
 */
public class DateUtils2 {

    /**
     * Under a minute "刚刚", under an hour "N分钟前", under a day "N小时前", the day before
     * "昨天 HH:mm", else "yyyy-MM-dd". Text that does not parse is returned as it is.
     */
    public static String formatRelative(String date) {
        if (date == null) {
            return "";
        }
        Date d;
        try {
            d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (ParseException e) {
            return date;
        }
        long diff = System.currentTimeMillis() - d.getTime();
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return (diff / (60 * 1000L)) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return (diff / (60 * 60 * 1000L)) + "小时前";
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        if (c.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + new SimpleDateFormat("HH:mm").format(d);
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }
}
