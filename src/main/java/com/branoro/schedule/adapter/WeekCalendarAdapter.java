/*
 * Feeds a ViewPager with one page per week between YearRange.MIN_YEAR and MAX_YEAR, drawing every
 * page from a pool of five week rows picked by position modulo five. instantiateItem attaches the
 * pooled row and posts bindWeek, which labels seven day cells, decides which month each day
 * belongs to, colours today, the selected day and days listed in dates, and attaches a
 * DayClickListener. A click stores the new selection and calls notifyDataSetChanged, which
 * rebuilds every page because getItemPosition returns POSITION_NONE. It then repaints the chosen
 * cell at once through selectDate and reports a zero-padded date to the OnCalendarClickListener.
 */
package com.branoro.schedule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.schedule.R;
import com.branoro.schedule.calendar.WeekCalculator;
import com.branoro.schedule.calendar.YearRange;
import com.branoro.schedule.listener.GridClickListener;
import com.branoro.schedule.listener.OnCalendarClickListener;
import com.branoro.schedule.util.CalendarHelper;
import com.branoro.schedule.util.CalendarMonth;
import com.branoro.schedule.util.DateUtil;

import java.util.Calendar;
import java.util.List;

public class WeekCalendarAdapter extends PagerAdapter {

    /**
     * Position p always uses weekViews[p % pageCount], so every position beyond the first five
     * reuses one of these rows.
     */
    public LinearLayout[] weekViews;

    public Context context;

    public CalendarHelper calendarHelper;

    public int selectedColumn;

    public String selectedDate;

    public TextView previousView;
    /**
     * The pool is sized from this value in initWeekViews, so changing it affects only adapters
     * created afterwards.
     */
    public static int pageCount = 5;

    /**
     * The selected date, with a zero-based month. It starts as today and DayClickListener changes
     * it.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;
    int todayYear;
    int todayMonth;
    int todayDay;
    /**
     * Today as year-month-day with a one-based month and no zero padding: month index 2 and day 7
     * give '…-3-7'. bindWeek and selectDate compare it with strings built the same way.
     */
    private String todayString;

    public void setDates(List<String> dates) {
        // The old list is emptied in place before the new one is taken. Passing the list already
        // held keeps it as is.
        if (this.dates != null && this.dates != dates) this.dates.clear();
        this.dates = dates;
        this.notifyDataSetChanged();
    }

    private List<String> dates;

    /**
     * Entries in dates match only if they use the same unpadded year-month-day form that bindWeek
     * builds. date must not be null.
     */
    boolean containsDate(String date) {
        if (dates != null) {
            for (String temp : dates) {
                if (date.equals(temp)) {
                    return true;
                }
            }
        }
        return false;
    }

    private OnCalendarClickListener clickListener;

    public void setOnCalendarClickListener(OnCalendarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public WeekCalendarAdapter(Context context, CalendarHelper calendarHelper) {
        this.context = context;
        this.calendarHelper = calendarHelper;


        // selectDate needs this model to map a date to a week index. initToday runs after the rows
        // have been inflated.
        calendarModel = new WeekCalculator();
        initWeekViews();
        initToday();
    }

    private WeekCalculator calendarModel;

    public WeekCalculator getModel() {
        return calendarModel;
    }

    private void initWeekViews() {
        weekViews = new LinearLayout[pageCount];
        for (int i = 0; i < pageCount; i++) {
            weekViews[i] = (LinearLayout) View.inflate(context, R.layout.item_week, null);
        }

    }


    private void initToday() {
        Calendar calendar = Calendar.getInstance();
        this.todayYear = calendar.get(Calendar.YEAR);
        this.todayMonth = calendar.get(Calendar.MONTH);
        this.todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateSelectedColumn(todayYear, todayMonth, todayDay);
        this.todayString = todayYear + "-" + (todayMonth + 1) + "-" + todayDay;

        this.selectedYear = todayYear;
        this.selectedMonth = todayMonth;
        this.selectedDay = todayDay;
    }

    public void updateSelectedColumn(int year, int month, int date) {
        // Subtracting one turns getDayOfWeek's value into a zero-based cell index, so a value of 1
        // selects the first cell.
        int day = new CalendarMonth(year, month).getDayOfWeek(date);
        selectedColumn = day - 1;
    }

    public void setSelectedColumn(int selectedColumn) {
        this.selectedColumn = selectedColumn;
    }

    public int[] getWeekDates(int week) {
        return computeWeekDates(week, selectedColumn);
    }

    public int[] computeWeekDates(int week, int selectedColumn) {

        // The week's anchor day is counted from January of MIN_YEAR and passed through
        // normalizeDate. The result is {year, zero-based month, day}, and the column offset is
        // then applied with column 6 counted as zero.
        int day = week * 7 + 8 - calendarHelper.getMonth(YearRange.MIN_YEAR, 0).getFirstDayOfWeek();
        int[] currentWeek = new int[]{YearRange.MIN_YEAR, 0, day};
        calendarHelper.normalizeDate(currentWeek);

        currentWeek[2] += (selectedColumn - 6);
        // day fell before the month start: move into the previous month
        if (currentWeek[2] <= 0) {
            // Example: a day of 3 with column 0 gives 3 - 6 = -3. If the previous month has 31
            // days, the result is day 28 of that month. Month 0 steps back to -1, which goes
            // through normalizeMonth before that month's length is read.
            int[] previousMonth = new int[]{currentWeek[0], currentWeek[1] - 1};
            calendarHelper.normalizeMonth(previousMonth);
            currentWeek[2] += calendarHelper.getMonth(previousMonth[0], previousMonth[1]).getDayCount();
            currentWeek[0] = previousMonth[0];
            currentWeek[1] = previousMonth[1];
        }
        return currentWeek;
    }

    private void bindWeek(LinearLayout weekView, int year, int month, int firstDayOfWeek) {

        int[] week = calendarHelper.getWeekDays(year, month, firstDayOfWeek);
        // today is the week's anchor date, not the current date. After normalizeDate its fields
        // are used as year, zero-based month and day.
        int[] today = {year, month, firstDayOfWeek};
        calendarHelper.normalizeDate(today);

        // the week spans two months
        boolean isRoll = (week[0] > week[6]);

        for (int i = 0; i < 7; i++) {

            // Child 0 of each cell shows the date number; child 1 is cleared on every bind.
            ViewGroup day = (ViewGroup) weekView.getChildAt(i);
            final TextView textView = (TextView) day.getChildAt(1);
            textView.setText("");
            final TextView dateView = (TextView) day.getChildAt(0);
            dateView.setText(week[i] + "");
            GridClickListener listener = new DayClickListener(week[i], i);
            int calendarMonth[] = null;
            if (isRoll) {
                // In a week that wraps, day numbers are split at 15. With an anchor after the
                // 15th, high numbers belong to the anchor's month and low ones to the next month
                // (flag 2). With an earlier anchor, low numbers belong to the anchor's month and
                // high ones to the previous month (flag 0). Example: days 29 to 4 with anchor 30
                // put 29, 30 and 31 in the anchor month and 1 to 4 in the next month.
                if (today[2] > 15) {
                    if (week[i] > 15) {
                        calendarMonth = new int[]{today[0], today[1]};
                        listener.setFlag(1);
                    } else {
                        calendarMonth = new int[]{today[0], today[1] + 1};
                        calendarHelper.normalizeMonth(calendarMonth);
                        listener.setFlag(2);
                    }
                } else {
                    if (week[i] < 15) {
                        calendarMonth = new int[]{today[0], today[1]};
                        listener.setFlag(1);
                    } else {
                        calendarMonth = new int[]{today[0], today[1] - 1};
                        calendarHelper.normalizeMonth(calendarMonth);
                        listener.setFlag(0);
                    }
                }
            } else {
                calendarMonth = new int[]{today[0], today[1]};
                listener.setFlag(1);
            }
            String calendarString = calendarMonth[0] + "-" + (calendarMonth[1] + 1) + "-" + week[i];
            String selectedDate = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
            // Today is checked first, so a selected today stays blue instead of gray.
            if (calendarString.equals(todayString)) {
                dateView.setTextColor(Color.WHITE);
                dateView.setBackgroundResource(R.drawable.bg_btn_calendar_select_blue);
            } else if (calendarString.equals(selectedDate)) {
                dateView.setTextColor(Color.WHITE);
                dateView.setBackgroundResource(R.drawable.bg_btn_calendar_select_gray);
            } else {
                dateView.setTextColor(Color.BLACK);
                dateView.setBackgroundResource(R.drawable.bg_btn_calendar_white);
            }
            if (containsDate(calendarString)) {
                dateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.bg_has_schedule_press);
            } else {
                dateView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // The cell's year and zero-based month travel with the listener, and onClick reads
            // them back.
            listener.setGroupAndChild(calendarMonth[0], calendarMonth[1]);


            day.setOnClickListener(listener);
        }

    }





    class DayClickListener extends GridClickListener {

        public DayClickListener(int day, int column) {
            super(day, column);
        }

        @Override
        public void onClick(View v) {
            // getGroupId is used as the year, getChildId as the zero-based month and getRow as the
            // day, matching the values handed over in bindWeek.
            selectedDate = getGroupId() + "-" + (getChildId() + 1) + "-" + getRow();
            selectedYear = getGroupId();
            selectedMonth = getChildId();
            selectedDay = getRow();
            // This rebuilds every page with a posted bindWeek; selectDate paints the chosen cell
            // immediately on its pooled row.
            WeekCalendarAdapter.this.notifyDataSetChanged();
            selectDate(getGroupId(), getChildId(), getRow());
            if (clickListener != null) {

                // The reported date is zero-padded: month index 2 and day 7 give '…-03-07'. The
                // strings used inside the adapter are unpadded.
                String month = (getChildId() + 1 < 10) ? "0" + (getChildId() + 1) : "" + (getChildId() + 1);
                String day = (getRow() < 10) ? "0" + getRow() : "" + getRow();

                String selectedDate = getGroupId() + "-" + month + "-" + day;
                clickListener.click(v, selectedDate);
            }
        }

    }

    public void selectDate(int selectYear, int selectMonth, int selectDay) {


        // This also moves selectedColumn, which getWeekDates reads.
        updateSelectedColumn(selectYear, selectMonth, selectDay);

        int weekItem = calendarModel.getWeekIndex(selectYear, selectMonth, selectDay);

        // Uses the same modulo as instantiateItem to pick the pooled row for that week index.
        int page = weekItem % weekViews.length;

        LinearLayout weekView = weekViews[page];
        ViewGroup day = (ViewGroup) weekView.getChildAt(selectedColumn);

        final TextView dateView = (TextView) day.getChildAt(0);
        String calendarString = selectYear + "-" + (selectMonth + 1) + "-" + selectDay;
        // Only this date cell's colours change here; all other cells keep what bindWeek drew.
        if (calendarString.equals(todayString)) {
            dateView.setTextColor(Color.WHITE);
            dateView.setBackgroundResource(R.drawable.bg_btn_calendar_select_blue);
        } else {
            dateView.setTextColor(Color.WHITE);
            dateView.setBackgroundResource(R.drawable.bg_btn_calendar_select_gray);
        }
    }


    private void highlight(TextView numberTextView) {
        if (previousView != null) {
            previousView.setTextColor(Color.BLACK);
        }
        numberTextView.setTextColor(Color.RED);
    }


    /**
     * The handler is bound to the looper of the thread that creates the adapter. Runnables posted
     * through it run after instantiateItem returns.
     */
    private Handler handler = new Handler();

    public void loadWeek(final int position) {

        int calendarArray[] = getWeekDates(position);

    }


    @Override
    public int getCount() {
        // One page for each week between the two year bounds.
        return DateUtil.weeksBetween(YearRange.MIN_YEAR, YearRange.MAX_YEAR);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Views are not removed here. instantiateItem detaches a pooled row from the pager before
     * adding it again.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        if (weekViews[position % weekViews.length].getParent() != null) {
            ((ViewPager) container).removeView(weekViews[position % weekViews.length]);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Binding is posted, so the row is attached first and filled on a later pass of
                // the message queue. The week's anchor is day position * 7 + 1, counted from
                // January of MIN_YEAR.
                bindWeek(weekViews[position % weekViews.length], YearRange.MIN_YEAR, 0, position * 7 + 1);
            }
        });

        ((ViewPager) container).addView(weekViews[position % weekViews.length]);

        return weekViews[position % weekViews.length];
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged rebuilds all live pages; this is
        // how new dates and selections appear.
        return POSITION_NONE;
    }
}
