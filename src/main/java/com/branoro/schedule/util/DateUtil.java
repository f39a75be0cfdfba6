/*
 * Static helpers for year, week and day arithmetic and for converting between text and Date with
 * the default locale.
 */
package com.branoro.schedule.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Counts whole years only; years three apart give 36.
     */
    public static int monthsBetween(int startYear, int endYear) {
        return (endYear - startYear) * 12;
    }

    /**
     * Adds one day for each leap year in the range from startYear up to, but not including,
     * endYear. It then offsets by CalendarMonth's first day of week for month 0 of startYear,
     * rounds up to whole weeks and subtracts one. For example, 365 days with an offset of 1 gives
     * 365 / 7 = 52; the remainder 1 rounds this up to 53, and 53 - 1 = 52.
     */
    public static int weeksBetween(int startYear, int endYear) {
        int diffDay = (endYear - startYear) * 365;
        for (int i = startYear; i < endYear; i++) {
            if (isLeapYear(i)) {
                diffDay++;
            }
        }
        int firstDayOfWeek = new CalendarMonth(startYear, 0).getFirstDayOfWeek();
        boolean isExceed = (diffDay + firstDayOfWeek - 1) % 7 != 0;
        return (diffDay + firstDayOfWeek - 1) / 7 + (isExceed ? 1 : 0) - 1;
    }

    /**
     * Gregorian rule: 1900 is not a leap year, while 2000 and 2004 are.
     */
    public static boolean isLeapYear(int year) {
        return year % 400 == 0 || (year % 4 == 0 && year % 100 != 0);
    }

    public static int daysInYear(int year) {
        return isLeapYear(year) ? 366 : 365;
    }

    /**
     * Returns the current time instead of null when the text does not match the pattern.
     */
    public static Date parseDateWithPattern(String dateText, String pattern) {
        Date date = new Date();
        try {
            date = new SimpleDateFormat(pattern, Locale.getDefault()).parse(dateText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    public static Date parseDateTime(String dateText) {
        Date date = new Date();
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(dateText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    public static Date parseDate(String dateText) {
        Date date = new Date();
        try {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(dateText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Compares year, month and day of month, so the time of day is ignored.
     */
    public static boolean isSameDay(Calendar day1, Calendar day2) {
        return isSameDayAfterOffset(day1, day2, 0);
    }

    public static boolean isSameDayAfterOffset(Calendar day1, Calendar day2, int offset) {
        // add changes day1 itself, so a non-zero offset leaves the caller's calendar shifted.
        day1.add(Calendar.DAY_OF_YEAR, offset);
        return day1.get(Calendar.YEAR) == day2.get(Calendar.YEAR)
                && day1.get(Calendar.MONTH) == day2.get(Calendar.MONTH)
                && day1.get(Calendar.DAY_OF_MONTH) == day2.get(Calendar.DAY_OF_MONTH);
    }
}
