package com.branoro.schedule.calendar;

/**
 * Years the month and week pagers span: page 0 is January of MIN_YEAR, the last page ends before
 * MAX_YEAR.
 */
public class YearRange {
    public static final int MIN_YEAR = 1970;
    public static final int MAX_YEAR = 2100;
}
