/*
 * Pages through months with one CalendarView per ViewPager page and maps page positions to year
 * and month through MonthIndex. The selected day is kept as a yyyy-MM-dd key in selectedKey. A tap
 * on any page updates that key and redraws the other live pages so the same day stays marked. Live
 * pages are tracked in views by position, so the cell adapter and click listener can be pushed
 * into them later.
 */
package com.branoro.schedule.widget.calendarexaple;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.schedule.calendar.MonthIndex;
import com.branoro.schedule.calendar.YearRange;
import com.branoro.schedule.util.DateUtil;

import java.util.Calendar;
import java.util.Locale;

/**
 * Month pager of CalendarViews over YearRange, opening on the current month. The selected day
 * (today at first) stays selected across pages.
 */
public class CalendarDateView extends ViewPager {

    private final MonthIndex monthIndex = new MonthIndex();
    private ICalendarAdapter adapter;
    private CalendarView.OnItemClickListener listener;
    private String selectedKey;
    /**
     * Holds only the pages between instantiateItem and destroyItem; notifyDataSetChanged and the
     * click relay walk these.
     */
    private final android.util.SparseArray<CalendarView> views = new android.util.SparseArray<>();

    public CalendarDateView(Context context) {
        this(context, null);
    }

    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Calendar today = Calendar.getInstance();
        // Same format as CalendarDay.toString with a 1-based month, so CalendarView.setMonth can
        // match today's cell by string equality.
        selectedKey = String.format(Locale.getDefault(), "%d-%02d-%02d", today.get(Calendar.YEAR),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        // This is ViewPager.setAdapter(PagerAdapter), not the ICalendarAdapter overload below;
        // field initializers such as relay and views have already run after super.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return DateUtil.monthsBetween(YearRange.MIN_YEAR, YearRange.MAX_YEAR);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                CalendarView view = new CalendarView(getContext());
                int[] ym = monthIndex.toYearMonth(position);
                // Each page reports through relay, so the selection sync happens before the
                // outside listener is called.
                view.setOnItemClickListener(relay);
                view.setAdapter(adapter);
                view.setMonth(ym[0], ym[1], selectedKey);
                container.addView(view);
                views.put(position, view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
                views.remove(position);
            }
        });
        // Calendar.MONTH is 0-based like MonthIndex, e.g. March 2024 gives (2024 - 1970) * 12 + 2
        // = 650.
        setCurrentItem(monthIndex.monthIndex(today.get(Calendar.YEAR), today.get(Calendar.MONTH)), false);
    }

    private final CalendarView.OnItemClickListener relay = new CalendarView.OnItemClickListener() {
        @Override
        public void resetView(View selectedView) {
            if (listener != null) listener.resetView(selectedView);
        }

        @Override
        public void beforeItemChange(View view, int position, CalendarDay item) {
            if (listener != null) listener.beforeItemChange(view, position, item);
        }

        @Override
        public void onItemClick(View view, int position, CalendarDay item) {
            // Stored before the rebuild so that pages created later also mark this day.
            selectedKey = item.toString();
            for (int i = 0; i < views.size(); i++) {
                // The tapped page already updated itself in select, so only the other live pages
                // are rebuilt.
                if (views.keyAt(i) == getCurrentItem()) continue;
                CalendarView page = views.valueAt(i);
                page.setMonth(page.year, page.month, selectedKey);
            }
            if (listener != null) listener.onItemClick(view, position, item);
        }
    };

    public void setAdapter(ICalendarAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    /**
     * relay reads this field on each call; the redraw lets the new listener style the existing
     * cells through beforeItemChange.
     */
    public void setOnItemClickListener(CalendarView.OnItemClickListener listener) {
        this.listener = listener;
        notifyDataSetChanged();
    }

    /**
     * Redraws the cells of the pages that exist (e.g. after the adapter's markers changed).
     */
    public void notifyDataSetChanged() {
        for (int i = 0; i < views.size(); i++) {
            CalendarView view = views.valueAt(i);
            view.setAdapter(adapter);
            view.setMonth(view.year, view.month, selectedKey);
        }
    }
}
