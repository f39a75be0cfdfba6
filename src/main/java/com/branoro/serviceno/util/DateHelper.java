package com.branoro.serviceno.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期辅助类
 */
public class DateHelper {

    /**
     * The start of the current year (local time): later times are shown without the year.
     */
    public static Date getReferenceDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
