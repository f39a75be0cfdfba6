/*
 * Drives a month-by-month calendar pager whose page count comes from
 * DateUtil.monthsBetween(MIN_YEAR, MAX_YEAR), yet only five inflated month grids exist; they are
 * reused by position modulo five. instantiateItem re-attaches the page for a position and posts
 * fillPage. fillPage lays out a 6×7 day grid, marks today and the selected day, puts a marker
 * under scheduled days and gives every cell a click listener. A click records the day as selected,
 * redraws it when it lies in the shown month and reports a zero-padded date to the listener.
 * Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged makes the pager rebuild
 * and refill its pages.
 */
package com.branoro.schedule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.schedule.R;
import com.branoro.schedule.calendar.MonthIndex;
import com.branoro.schedule.calendar.YearRange;
import com.branoro.schedule.listener.GridClickListener;
import com.branoro.schedule.listener.OnCalendarClickListener;
import com.branoro.schedule.util.CalendarHelper;
import com.branoro.schedule.util.CalendarMonth;
import com.branoro.schedule.util.DateUtil;

import java.util.Calendar;
import java.util.List;

public class MonthCalendarAdapter extends PagerAdapter {

    /**
     * Created on the constructing thread, so posted page fills run on that thread's looper.
     */
    private Handler handler = new Handler();

    /**
     * Number of reusable month pages; position p uses pages[p % pageCount], so any two positions
     * that differ by a multiple of this count share one view.
     */
    public static int pageCount = 5;

    public TextView selectedView;
    public Context context;

    private MonthIndex lunarCalendar;

    /**
     * Today in unpadded year-month-day form with a 1-based month, the same form fillPage builds
     * for each cell, so the two can be compared as strings.
     */
    private String todayDate;

    private OnCalendarClickListener clickListener;
    public LinearLayout[] pages;

    public String selectedDate;
    /**
     * Day of month carried across months; getDateParts returns it, and updateCurrentDay clamps it
     * to the length of the month shown.
     */
    public int currentDay;
    public int currentPosition;

    public CalendarHelper calendarHelper;
    /**
     * Selected year, 0-based month and day. They start as today and change on day clicks, and
     * fillPage draws a gray selection on the matching cell.
     */
    int selectedYear;
    int selectedMonth;
    int selectedDay;

    int todayYear;
    int todayMonth;
    int todayDay;
    /**
     * Dates must be in fillPage's unpadded form to get the marker: 0-based month 2 and day 5 must
     * be stored as year-3-5, not year-03-05.
     */
    private List<String> scheduledDates;

    public  void setScheduledDates(List<String> dates){
        // When a different list arrives, the old one is emptied in place first, so a caller still
        // holding it sees it cleared; passing the same list again keeps its contents.
        if(scheduledDates != null && scheduledDates != dates){
            scheduledDates.clear();
        }
        scheduledDates = dates;
        notifyDataSetChanged();
    }

    /**
     * Linear scan over the list; date must not be null, while null entries in the list simply
     * never match.
     */
    boolean hasScheduleOn(String date){
        if(scheduledDates != null){
            for(String day : scheduledDates){
                if(date.equals(day)){
                    return true;
                }
            }
        }
        return false;
    }

    public void setOnDayClickListener(OnCalendarClickListener clickListener){
        this.clickListener = clickListener;
    }
    public MonthIndex getLunarCalendar() {
        return lunarCalendar;
    }



    /**
     * Today is computed before createPages, and both happen before any page can be filled.
     */
    public MonthCalendarAdapter(Context context,CalendarHelper calendarHelper) {
        super();
        this.context    = context;
        this.calendarHelper  = calendarHelper;
        lunarCalendar   = new MonthIndex();
        initToday();
        createPages();
    }

    private void createPages() {
        pages = new LinearLayout[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // Each page's first six children are week rows of seven day cells, each cell holding a
            // day TextView and a marker TextView; fillPage and selectDate index into the page by
            // that shape.
            pages[i] = (LinearLayout) View.inflate(context, R.layout.item_month, null);
        }
    }


    public void initToday() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Stores the 0-based week, as selectDate does: getWeekOfMonth minus 1.
        currentPosition = new CalendarMonth(year, monthOfYear).getWeekOfMonth(dayOfMonth) - 1;
        todayDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
        currentDay = dayOfMonth;
        selectedYear = todayYear = year;
        selectedMonth = todayMonth = monthOfYear;
        selectedDay = todayDay = dayOfMonth;
    }

    private void fillPage(LinearLayout page, int year, int month) {
        // days[i][j] is the number printed in cell (i, j); whether that cell belongs to this month
        // or a neighboring one is decided below from its position.
        int[][] days = calendarHelper.getDays(year, month);
        Log.i("year",year + "");
        int[] date = new int[] {year, month};
        // The month may lie outside 0–11 here, because instantiateItem passes the page position as
        // the month together with MIN_YEAR; normalizeYearMonth is relied on to turn the pair into
        // a real year and month.
        calendarHelper.normalizeYearMonth(date);
        CalendarMonth tempLunarCalendar = new CalendarMonth(date[0],date[1]);
        int weekCount = 6;
        int firstDayWeek = tempLunarCalendar.getFirstWeekday();
        int dayCount = tempLunarCalendar.getDayCount();
        for (int i = 0; i < weekCount; i++) {
            ViewGroup week = (ViewGroup) page.getChildAt(i);
            for (int j = 0; j < 7; j++) {
                ViewGroup dayView = (ViewGroup) week.getChildAt(j);
                TextView dayText = (TextView) dayView.getChildAt(0);
                TextView scheduleImgView = (TextView) dayView.getChildAt(1);
                dayText.setText(days[i][j] + "");
                // Cell index 0–41 in reading order. With firstDayWeek 3 and 30 days, cells 0–1
                // belong to the previous month, cells 2–31 to this one and cells 32–41 to the
                // next.
                int itemId = i * 7 + j;

                GridClickListener gridClickListener = new DayClickListener(days[i][j], itemId);
                int[] freeDate;
                if (itemId < firstDayWeek - 1) {
                    // day belongs to the previous month
                    freeDate = new int[] {year, month-1};
                    calendarHelper.normalizeYearMonth(freeDate);
                    // Flags 0, 1 and 2 mark the previous, current and next month; only flag 1
                    // cells redraw their selection directly when clicked.
                    gridClickListener.setFlag(0);
                } else if (itemId >= (firstDayWeek + dayCount - 1)) {
                    // day belongs to the next month
                    freeDate = new int[] {year, month+1};
                    calendarHelper.normalizeYearMonth(freeDate);
                    gridClickListener.setFlag(2);
                } else {
                    freeDate = new int[] {year,month};
                    calendarHelper.normalizeYearMonth(freeDate);
                    gridClickListener.setFlag(1);

                }
                // Unpadded key for this cell, compared with todayDate, the selected day and
                // scheduledDates; the today check comes first, so a selected today stays blue.
                String tempSelectedDay = freeDate[0]+"-"+(freeDate[1]+1)+"-"+days[i][j];
                String selectedDayText = selectedYear+"-"+(selectedMonth+1)+"-"+selectedDay;
                if (tempSelectedDay.equals(todayDate)) {
                    dayText.setTextColor(Color.WHITE);
                    dayText.setBackgroundResource(R.drawable.bg_btn_calendar_select_blue);
                } else if(tempSelectedDay.equals(selectedDayText)){
                    dayText.setTextColor(Color.WHITE);
                    dayText.setBackgroundResource(R.drawable.bg_btn_calendar_select_gray);
                }else{
                    dayText.setBackgroundResource(R.drawable.bg_btn_calendar_white);
                    dayText.setTextColor(Color.BLACK);
                }

                if(hasScheduleOn(tempSelectedDay)){
                    dayText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,R.drawable.bg_has_schedule_press);
                }else{
                    dayText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }

                // Replaces the ids given to the constructor, so a click reports this cell's own
                // year and 0-based month.
                gridClickListener.setGroupAndChild(freeDate[0],freeDate[1]);
                dayView.setOnClickListener(gridClickListener);
            }
        }
    }
    private void highlightView(TextView view) {
        if (selectedView != null) {
            selectedView.setTextColor(Color.BLACK);
        }
        view.setTextColor(Color.BLUE);
    }

    /**
     * Returns the year and 0-based month for the pager position, plus the carried currentDay,
     * which can exceed that month's length unless updateCurrentDay ran first.
     */
    public int[] getDateParts(int position) {
        int[] date = new int[3];
        int[] yearMonth = lunarCalendar.toYearMonth(position);
        date[0] = yearMonth[0];
        date[1] = yearMonth[1];
        date[2] = currentDay;
        return date;
    }

    public void selectDate(int year,int month,int day){
        currentDay = day;
        Log.i("selectYear",""+year + "-" + (month+1) +"-"+day);
        // The month's pager index is mapped to one of the five pages the same way instantiateItem
        // maps it, so the lookup reaches the right grid only while that page is showing this
        // month.
        int position = lunarCalendar.monthIndex(year, month);
        CalendarMonth lunarCalendar = new CalendarMonth(year,month);
        currentPosition = lunarCalendar.getWeekOfMonth(currentDay) - 1;
        // Day d sits in cell firstWeekday + d - 2, which matches fillPage's range test; for
        // example, firstWeekday 3 and day 10 give 11, which is row 1, column 4.
        int temp = lunarCalendar.getFirstWeekday() + currentDay - 2;
        int weekIndex = temp / 7;
        int weekDayInex = temp % 7;
        LinearLayout page = pages[position % pages.length];
        ViewGroup weekView = (ViewGroup) page.getChildAt(weekIndex);
        ViewGroup dayGroupView = (ViewGroup) weekView.getChildAt(weekDayInex);
        TextView dayView = (TextView) dayGroupView.getChildAt(0);

        String tempSelectedDay = year+"-"+(month+1)+"-"+day;
        if (tempSelectedDay.equals(todayDate)) {
            dayView.setTextColor(Color.WHITE);
            dayView.setBackgroundResource(R.drawable.bg_btn_calendar_select_blue);
        } else {
            dayView.setTextColor(Color.WHITE);
            dayView.setBackgroundResource(R.drawable.bg_btn_calendar_select_gray);
        }
        // Makes the pager re-instantiate its pages, so fillPage redraws them and the selection
        // drawn from the selected fields replaces any stale highlight.
        notifyDataSetChanged();
    }

    /**
     * Uses the same cell lookup as selectDate but only recolors that day's text, blue for today
     * and red otherwise, without refreshing the pages.
     */
    public void updateDateColor(int year,int month,int day){
        currentDay = day;
        Log.i("selectYear",""+year + "-" + (month+1) +"-"+day);
        int position = lunarCalendar.monthIndex(year, month);
        CalendarMonth lunarCalendar = new CalendarMonth(year,month);
        currentPosition = lunarCalendar.getWeekOfMonth(currentDay) - 1;
        int temp = lunarCalendar.getFirstWeekday() + currentDay - 2;
        int weekIndex = temp / 7;
        int weekDayInex = temp % 7;
        LinearLayout page = pages[position % pages.length];
        ViewGroup weekView = (ViewGroup) page.getChildAt(weekIndex);
        ViewGroup dayGroupView = (ViewGroup) weekView.getChildAt(weekDayInex);
        TextView dayView = (TextView) dayGroupView.getChildAt(0);

        String tempSelectedDay = year+"-"+(month+1)+"-"+day;
        if (tempSelectedDay.equals(todayDate)) {
            dayView.setTextColor(Color.BLUE);
        } else {
            dayView.setTextColor(Color.RED);
        }
    }

    /**
     * For example, a currentDay of 31 becomes 30 when moving to a 30-day month; days that fit the
     * month are kept.
     */
    public void updateCurrentDay(int position){
        int[] date = lunarCalendar.toYearMonth(position);
        CalendarMonth tempLunarCalendar = new CalendarMonth(date[0], date[1]);
        int dayCount = tempLunarCalendar.getDayCount();
        if (dayCount < currentDay) {
            currentDay = dayCount;
        }
    }

    @Override
    public int getCount() {
        return DateUtil.monthsBetween(YearRange.MIN_YEAR, YearRange.MAX_YEAR);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    /**
     * Pages are never removed here; instantiateItem detaches a page when its slot is reused.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The reused page may still be attached for a position that shares its slot, so it is
        // detached before being added again; adding a view that already has a parent would throw.
        if (pages[position % pages.length].getParent() != null) {
            ((ViewPager) container).removeView(pages[position % pages.length]);
        }

        // The fill is posted rather than run inline, so it runs after this call returns and the
        // page is in the pager; position counts months from the first month of MIN_YEAR.
        handler.post(new Runnable() {
            @Override
            public void run() {
                fillPage(pages[position % pages.length], YearRange.MIN_YEAR, position);
                Log.i("position",position+"");
            }
        });
        ((ViewPager)container).addView(pages[position % pages.length]);
        Log.i("position2",""+position % pages.length);
        return pages[position % pages.length];
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    class DayClickListener extends GridClickListener {
        public DayClickListener(int groupId,int childId) {
            super(groupId,childId);
        }

        @Override
        public void onClick(View v) {
            int flag = getFlag();
            // Treats the group id as the year, the child id as the 0-based month and the row as
            // the day; selectedDate uses the unpadded form.
            selectedDate = getGroupId()+"-"+(getChildId()+1)+"-"+getRow();
            selectedYear = getGroupId();
            selectedMonth = getChildId();
            selectedDay = getRow();
            // Clicks on neighboring-month days still update the selected fields and notify the
            // listener, but skip the direct redraw.
            if(flag == 1){
                selectDate(getGroupId(),getChildId(),getRow());
            }
            if(clickListener != null){
                String tempMonth = "";
                String tempDay = "";
                // The listener gets a zero-padded date, so 0-based month 2 and day 5 become
                // year-03-05, unlike the unpadded keys used elsewhere.
                if(getChildId() + 1 < 10){
                    tempMonth = "0"+(getChildId() + 1);
                }else {
                    tempMonth = ""+(getChildId() + 1);
                }
                if(getRow() < 10){
                    tempDay = "0"+(getRow());
                }else {
                    tempDay = ""+getRow();
                }
                String date = getGroupId() + "-" + tempMonth + "-" + tempDay;
                clickListener.click(v,date);
            }
        }
    }
}
