package com.branoro.schedule.calendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Week pager positions: week 0 is the Sunday-to-Saturday week holding 1 January of
 * YearRange.MIN_YEAR.
 */
public class WeekCalculator {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private static long dayNumber(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis() / DAY;
    }

    private static int firstWeekday() {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(YearRange.MIN_YEAR, 0, 1);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public int weekIndex(int year, int month, int day) {
        long days = dayNumber(year, month, day) - dayNumber(YearRange.MIN_YEAR, 0, 1);
        return (int) ((days + firstWeekday() - 1) / 7);
    }

    public int getWeekIndex(int year, int month, int day) {
        return weekIndex(year, month, day);
    }

    /**
     * {year, 0-based month, day} of the Sunday starting a week.
     */
    public int[] weekStart(int week) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(YearRange.MIN_YEAR, 0, 1);
        c.add(Calendar.DAY_OF_MONTH, week * 7 - (firstWeekday() - 1));
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Title of a week page: the year and month of its Sunday, e.g. "2024年3月".
     */
    public String formatWeek(int week) {
        int[] d = weekStart(week);
        return d[0] + "年" + (d[1] + 1) + "月";
    }
}
