package com.branoro.schedule.calendar;

/**
 * Month pager positions: position 0 is January of YearRange.MIN_YEAR.
 */
public class MonthIndex {

    public int monthIndex(int year, int month) {
        return (year - YearRange.MIN_YEAR) * 12 + month;
    }

    /**
     * {year, 0-based month} of a position.
     */
    public int[] toYearMonth(int position) {
        return new int[]{YearRange.MIN_YEAR + position / 12, position % 12};
    }

    /**
     * Title of a month page, e.g. "2024年3月".
     */
    public String formatMonth(int position) {
        int[] ym = toYearMonth(position);
        return ym[0] + "年" + (ym[1] + 1) + "月";
    }
}
