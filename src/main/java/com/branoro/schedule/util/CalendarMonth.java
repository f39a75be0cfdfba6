package com.branoro.schedule.util;

import java.util.Calendar;

/**
 * One month (0-based month) of the Gregorian calendar, weeks starting on Sunday. Weekdays are
 * Calendar.DAY_OF_WEEK values: 1 = Sunday ... 7 = Saturday.
 */
public class CalendarMonth {
    private final int year;
    private final int month;
    private final int firstWeekday;
    private final int dayCount;

    public CalendarMonth(int year, int month) {
        this.year = year;
        this.month = month;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        firstWeekday = c.get(Calendar.DAY_OF_WEEK);
        dayCount = c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    /**
     * Weekday of the 1st.
     */
    public int getFirstWeekday() {
        return firstWeekday;
    }

    /**
     * Same as getFirstWeekday.
     */
    public int getFirstDayOfWeek() {
        return firstWeekday;
    }

    public int getDayCount() {
        return dayCount;
    }

    /**
     * Weekday of the given day of this month.
     */
    public int getDayOfWeek(int day) {
        return (firstWeekday - 1 + day - 1) % 7 + 1;
    }

    /**
     * 1-based grid row of the given day.
     */
    public int getWeekOfMonth(int day) {
        return (firstWeekday + day - 2) / 7 + 1;
    }
}
