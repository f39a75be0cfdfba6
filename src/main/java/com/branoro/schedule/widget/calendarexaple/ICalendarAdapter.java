package com.branoro.schedule.widget.calendarexaple;

import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the cell of one day of the month grid.
 */
public interface ICalendarAdapter {
    View getView(View convertView, ViewGroup parent, CalendarDay day);
}
