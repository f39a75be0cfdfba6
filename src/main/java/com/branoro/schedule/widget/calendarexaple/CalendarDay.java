package com.branoro.schedule.widget.calendarexaple;

import java.util.Locale;

/**
 * One cell of a month grid. month is 1-based; monthFlag is -1 for a day of the previous month,
 * 0 for the shown month and 1 for the next month.
 */
public class CalendarDay {
    public int year;
    public int month;
    public int day;
    public int monthFlag;
    boolean selected;

    public CalendarDay(int year, int month, int day, int monthFlag) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.monthFlag = monthFlag;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * "yyyy-MM-dd", the key the schedule cache uses.
     */
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%d-%02d-%02d", year, month, day);
    }
}
