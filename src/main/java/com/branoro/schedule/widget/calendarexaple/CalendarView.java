/*
 * Lays out 42 day cells as a 6x7 grid of square cells, built by an ICalendarAdapter and reused
 * when the month changes. setMonth computes the CalendarDay list, rebind hands each day to the
 * adapter and the listener, and a cell tap goes through select, which moves the selection and
 * redraws the old and new cells. Child index i is kept equal to days index i and to grid slot row
 * i/7, column i%7.
 */
package com.branoro.schedule.widget.calendarexaple;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.schedule.util.CalendarHelper;
import com.branoro.schedule.util.CalendarMonth;

import java.util.ArrayList;
import java.util.List;

/**
 * One month as a 6x7 grid of cells made by an ICalendarAdapter; a tap selects a day.
 */
public class CalendarView extends ViewGroup {

    public interface OnItemClickListener {
        /** the previously selected cell loses its selection look */
        void resetView(View selectedView);

        /** a cell is (re)drawn for its day */
        void beforeItemChange(View view, int position, CalendarDay item);

        void onItemClick(View view, int position, CalendarDay item);
    }

    private final List<CalendarDay> days = new ArrayList<>();
    private ICalendarAdapter adapter;
    private OnItemClickListener listener;
    private View selectedView;
    int year;
    int month;

    public CalendarView(Context context) {
        super(context);
    }

    /**
     * Shows a month (0-based month); selectedKey is the "yyyy-MM-dd" of the selected day.
     */
    public void setMonth(int year, int month, String selectedKey) {
        this.year = year;
        this.month = month;
        days.clear();
        // A fresh helper for each call; normalizeDate may need the previous or next month as well.
        CalendarHelper helper = new CalendarHelper(1);
        CalendarMonth m = helper.getMonth(year, month);
        int lead = m.getFirstWeekday() - 1;
        for (int i = 0; i < 42; i++) {
            int[] d = {year, month, i - lead + 1};
            // The flag is taken before normalizeDate rewrites d: e.g. a month whose 1st is a
            // Wednesday gives lead 3, so slot 0 has day -2 and flag -1, and it becomes the 29th of
            // a 31-day previous month.
            int flag = d[2] <= 0 ? -1 : d[2] > m.getDayCount() ? 1 : 0;
            helper.normalizeDate(d);
            CalendarDay day = new CalendarDay(d[0], d[1] + 1, d[2], flag);
            day.selected = day.toString().equals(selectedKey);
            days.add(day);
        }
        rebind();
    }

    public void setAdapter(ICalendarAdapter adapter) {
        this.adapter = adapter;
        rebind();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    void rebind() {
        // Nothing is drawn until both an adapter and a month exist; setMonth and setAdapter each
        // call this, so whichever runs later draws the grid.
        if (adapter == null || days.isEmpty()) {
            return;
        }
        for (int i = 0; i < days.size(); i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            final View cell = adapter.getView(old, this, days.get(i));
            final int position = i;
            if (old == null) {
                addView(cell);
            } else if (old != cell) {
                removeViewAt(i);
                addView(cell, i);
            }
            CalendarDay day = days.get(i);
            if (day.selected) {
                selectedView = cell;
            }
            if (listener != null) {
                listener.beforeItemChange(cell, i, day);
            }
            // position is a per-iteration final copy, so each cell selects its own day.
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(v, position);
                }
            });
        }
    }

    void select(View view, int position) {
        // All flags are cleared first so that only one day per page is selected.
        for (CalendarDay d : days) {
            d.selected = false;
        }
        CalendarDay day = days.get(position);
        day.selected = true;
        if (listener != null) {
            if (selectedView != null && selectedView != view) {
                listener.resetView(selectedView);
                int old = indexOfChild(selectedView);
                // indexOfChild returns -1 when the old cell is no longer a child, and then that
                // cell is not redrawn.
                if (old >= 0) {
                    listener.beforeItemChange(selectedView, old, days.get(old));
                }
            }
            listener.beforeItemChange(view, position, day);
            listener.onItemClick(view, position, day);
        }
        // Updated even without a listener so that the next tap can reset the right cell.
        selectedView = view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Cells are square: a 700 px width gives 100 px cells and a 600 px height for the six
        // rows.
        int cell = width / 7;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(width, cell * 6);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l) / 7;
        for (int i = 0; i < getChildCount(); i++) {
            int x = (i % 7) * cell;
            int y = (i / 7) * cell;
            getChildAt(i).layout(x, y, x + cell, y + cell);
        }
    }
}
