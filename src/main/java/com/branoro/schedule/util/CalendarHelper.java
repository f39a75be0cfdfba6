package com.branoro.schedule.util;

import android.util.LruCache;

/**
 * Date arithmetic of the month and week pagers. Months are 0-based and may run past 11 or below 0
 * (a pager position counts months from YearRange.MIN_YEAR); the normalize methods fold them back.
 * Built months are cached, cacheSize of them.
 */
public class CalendarHelper {

    private final int cacheSize;
    private LruCache<Integer, CalendarMonth> months;

    public CalendarHelper(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void init() {
        months = new LruCache<>(Math.max(1, cacheSize) * 12);
    }

    public CalendarMonth getMonth(int year, int month) {
        int[] ym = {year, month};
        normalizeYearMonth(ym);
        if (months == null) {
            init();
        }
        int key = ym[0] * 12 + ym[1];
        CalendarMonth m = months.get(key);
        if (m == null) {
            m = new CalendarMonth(ym[0], ym[1]);
            months.put(key, m);
        }
        return m;
    }

    /**
     * {year, month} with month folded into 0..11.
     */
    public void normalizeYearMonth(int[] date) {
        date[0] += Math.floorDiv(date[1], 12);
        date[1] = Math.floorMod(date[1], 12);
    }

    public void normalizeMonth(int[] date) {
        normalizeYearMonth(date);
    }

    /**
     * {year, month, day} with the month folded and the day moved into that month's range.
     */
    public void normalizeDate(int[] date) {
        normalizeYearMonth(date);
        while (date[2] > getMonth(date[0], date[1]).getDayCount()) {
            date[2] -= getMonth(date[0], date[1]).getDayCount();
            date[1]++;
            normalizeYearMonth(date);
        }
        while (date[2] <= 0) {
            date[1]--;
            normalizeYearMonth(date);
            date[2] += getMonth(date[0], date[1]).getDayCount();
        }
    }

    /**
     * The 6x7 grid of day numbers for a month: trailing days of the previous month, the month,
     * then the first days of the next month.
     */
    public int[][] getDays(int year, int month) {
        CalendarMonth m = getMonth(year, month);
        int prevCount = getMonth(year, month - 1).getDayCount();
        int lead = m.getFirstWeekday() - 1;
        int[][] days = new int[6][7];
        for (int i = 0; i < 42; i++) {
            int day = i - lead + 1;
            if (day <= 0) {
                day += prevCount;
            } else if (day > m.getDayCount()) {
                day -= m.getDayCount();
            }
            days[i / 7][i % 7] = day;
        }
        return days;
    }

    /**
     * Day numbers, Sunday to Saturday, of the week holding the given day (which may run past the
     * month).
     */
    public int[] getWeekDays(int year, int month, int day) {
        int[] date = {year, month, day};
        normalizeDate(date);
        int weekday = getMonth(date[0], date[1]).getDayOfWeek(date[2]);
        int[] week = new int[7];
        for (int i = 0; i < 7; i++) {
            int[] d = {date[0], date[1], date[2] - (weekday - 1) + i};
            normalizeDate(d);
            week[i] = d[2];
        }
        return week;
    }
}
