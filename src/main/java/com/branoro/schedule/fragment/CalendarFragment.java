/*
 * Shows one user's schedule by day. A month pager and a week pager share one CalendarHelper, and a
 * list below them shows the schedule units of the selected day. Tapping a day in either pager, or
 * the header's today button, updates selectedDate, the header text and a sticky Label event.
 * loadCalendarData then fetches that day's units for the list, plus the dates that carry schedules
 * within 190 days of now, which are marked in both pagers. Touches on the list go through
 * FControl, whose callbacks swap between the week and month pagers, and a Success ScheduleResponse
 * event triggers a reload.
 */
package com.branoro.schedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.schedule.FControl;
import com.branoro.schedule.R;
import com.branoro.schedule.ScheduleResult2;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.adapter.MonthCalendarAdapter;
import com.branoro.schedule.adapter.UnitDateAdapter;
import com.branoro.schedule.adapter.WeekCalendarAdapter;
import com.branoro.schedule.calendar.MonthIndex;
import com.branoro.schedule.calendar.WeekCalculator;
import com.branoro.schedule.calendar.YearRange;
import com.branoro.schedule.client.ScheduleClient;
import com.branoro.schedule.date.NetworkUtil;
import com.branoro.schedule.listener.OnCalendarClickListener;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.util.CalendarHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CalendarFragment extends BaseFragment {

    /**
     * ButterKnife assigns these fields directly from CalendarFragment_ViewBinding, so they cannot
     * be private.
     */
    @BindView(R.id.vp_month)
    ViewPager mMonthViewPager;
    @BindView(R.id.vp_week)
    ViewPager mWeekViewPager;
    @BindView(R.id.list)
    ListView mListView;
    @BindView(R.id.ll_parent)
    ViewGroup ll;

    /**
     * Both adapters are built on this one helper instance, and setupMonthPager replaces it each
     * time it runs.
     */
    private CalendarHelper dataHelper;
    private MonthCalendarAdapter monthAdapter;
    private WeekCalendarAdapter weekAdapter;
    /**
     * These helpers come from the adapters and map a year, month or day to a pager position and
     * back (monthIndex, weekIndex, toYearMonth, formatMonth, formatWeek).
     */
    private MonthIndex monthPageHelper;
    private WeekCalculator weekPageHelper;

    /**
     * Holds the units of the selected day, and its data is swapped wholesale by updateUnits.
     */
    UnitDateAdapter unitAdapter;
    ScheduleClient apiManager;
    /**
     * Taken from the "uid" argument, or from the logged-in user when that argument is empty.
     */
    String userId;

    /**
     * Pixel height of one calendar cell, read after the month pager's first layout. It is zero
     * until then, so collapseDistance and pagerOffset are zero too.
     */
    private int cellHeight;
    private float collapseDistance;//折叠距离：单元格高度 * 5
    private float pagerOffset;//月视图偏移：单元格高度 * 当前行

    /**
     * Set only in initCalendar, so the first layout and the today button both use the date the
     * view was created on. The month is zero-based as Calendar.MONTH returns it.
     */
    private int currentYear;//当前年
    private int currentMonth;//当前月
    private int currentDay;//当前日

    public String selectedDate;//选中的时间 格式：yyyy-MM-dd
    private String todayString;//今天的时间 格式：yyyy-MM-dd

    // 时间格式

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * dateFormat pads month and day to two digits and matches selectedDate. shortDateFormat does
     * not pad and is the form handed to the pagers in markDates.
     */
    SimpleDateFormat shortDateFormat = new SimpleDateFormat("yyyy-M-d");
    private TextView dateView;

    /**
     * Main-thread handler that defers the view switches out of the touch callbacks.
     */
    private Handler handler = new Handler();

    /**
     * Cleared just before a programmatic page jump so the onPageSelected it causes posts no
     * Message2. The next onPageScrolled sets it back to true.
     */
    private boolean monthPageChangeEnabled = true;
    private boolean weekPageChangeEnabled = true;

    /**
     * Measured height of ll before collapseDistance was first added, or -1 until then.
     */
    private int llBaseHeight = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);
        ButterKnife.bind(this, rootView);
        // Reset so a recreated view is measured afresh in onResume instead of reusing the old
        // height.
        llBaseHeight = -1;
        initCalendar();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so it runs after ll has been measured. The base height is captured once, so a
        // second resume does not add collapseDistance on top of an already enlarged height. With a
        // base of 800 and a collapseDistance of 600, the height stays 1400 on every resume.
        ll.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = ll.getLayoutParams();
                if (llBaseHeight < 0) {
                    llBaseHeight = ll.getMeasuredHeight();
                }
                layoutParams.height = (int) (llBaseHeight + collapseDistance);
                ll.setLayoutParams(layoutParams);
            }
        });
    }

    void initCalendar() {
        // getArguments() must be non-null here. The fallback to the logged-in user happens below,
        // before the first load.
        userId = getArguments().getString("uid");
        unitAdapter = new UnitDateAdapter();
        apiManager = ScheduleClient.getInstance();
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        todayString = dateFormat.format(calendar.getTime());
        // Must be set before the setup steps and the first load, which all read it.
        selectedDate = todayString;
        setupMonthPager();
        setupPageListeners();
        setupHeaderAndList();
        setupScrollControl();
        if (TextUtils.isEmpty(userId)) {
            userId = ((CommonApplication) getActivity().getApplicationContext()).getMcUser().getUid();
        }
        // Posted sticky, so subscribers that register later still receive the current selected
        // date.
        EventBus.getDefault().postSticky(new ScheduleResult2.Label(selectedDate));
        loadCalendarData();
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    private void setupMonthPager() {
        dataHelper = new CalendarHelper(5);
        dataHelper.init();
        monthAdapter = new MonthCalendarAdapter(getActivity(), dataHelper);
        monthPageHelper = monthAdapter.getLunarCalendar();
        mMonthViewPager.setAdapter(monthAdapter);
        // Both pagers' day listeners do the same steps: store the date, reformat it for the
        // header, reload, and post a sticky Label. If the date fails to parse, the exception is
        // only printed: selectedDate has changed, but the header and data stay as before.
        monthAdapter.setOnDayClickListener(new OnCalendarClickListener() {
            @Override
            public void click(View view, String date) {
                try {
                    selectedDate = date;
                    String newDate = new SimpleDateFormat("yyyy年M月d日").format(dateFormat.parse(selectedDate));
                    dateView.setText(newDate);
                    loadCalendarData();
                    EventBus.getDefault().postSticky(new ScheduleResult2.Label(selectedDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        weekAdapter = new WeekCalendarAdapter(getActivity(), dataHelper);
        weekPageHelper = weekAdapter.getModel();
        mWeekViewPager.setAdapter(weekAdapter);
        weekAdapter.setOnCalendarClickListener(new OnCalendarClickListener() {
            @Override
            public void click(View view, String date) {
                try {
                    selectedDate = date;
                    String newDate = new SimpleDateFormat("yyyy年M月d日").format(dateFormat.parse(selectedDate));
                    dateView.setText(newDate);
                    loadCalendarData();
                    EventBus.getDefault().postSticky(new ScheduleResult2.Label(selectedDate));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Deferred until the month pager has laid out a page, because the cell height is read from
        // the first child of its first child. Example: a 120 px cell gives a 720 px month pager
        // (six rows), a 120 px week pager, a collapseDistance of 600, and a pagerOffset of 120
        // times monthAdapter.currentPosition.
        mMonthViewPager.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup current = (ViewGroup) mMonthViewPager.getChildAt(0);
                cellHeight = current.getChildAt(0).getHeight();
                ViewGroup.LayoutParams params = mMonthViewPager.getLayoutParams();
                params.height = cellHeight * 6;
                mMonthViewPager.setLayoutParams(params);

                params = mWeekViewPager.getLayoutParams();
                params.height = cellHeight;
                mWeekViewPager.setLayoutParams(params);

                collapseDistance = cellHeight * 5;
                pagerOffset = cellHeight * monthAdapter.currentPosition;
                // Both pagers jump without animation to the week and month of the captured date
                // and select that day.
                int weekIndex = weekPageHelper.weekIndex(currentYear, currentMonth, currentDay);
                mWeekViewPager.setCurrentItem(weekIndex, false);
                weekAdapter.selectDate(currentYear, currentMonth, currentDay);
                int monthIndex = monthPageHelper.monthIndex(currentYear, currentMonth);
                mMonthViewPager.setCurrentItem(monthIndex, false);
                monthAdapter.selectDate(currentYear, currentMonth, currentDay);
            }
        });
    }


    private void setupPageListeners() {
        mMonthViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll, by the user or by code, re-enables Message2 posting for later
                // selections.
                monthPageChangeEnabled = true;
            }

            @Override
            public void onPageSelected(int position) {
                // updateCurrentDay runs on every selection, and only the Message2 post depends on
                // monthPageChangeEnabled.
                monthAdapter.updateCurrentDay(position);
                if (monthPageChangeEnabled) {
                    EventBus.getDefault().postSticky(new ScheduleResult2.Message2(monthPageHelper.formatMonth(position)));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mWeekViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                weekPageChangeEnabled = true;
            }

            @Override
            public void onPageSelected(int position) {
                // loadWeek runs on every selection, and only the Message2 post depends on
                // weekPageChangeEnabled.
                weekAdapter.loadWeek(position);
                if (weekPageChangeEnabled) {
                    EventBus.getDefault().postSticky(new ScheduleResult2.Message2(weekPageHelper.formatWeek(position)));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Runs on the main thread from the first request's subscriber and replaces all rows,
     * placeholder included.
     */
    void updateUnits(final List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> units) {
        unitAdapter.replaceAll(units);
        unitAdapter.notifyDataSetChanged();
    }

    /**
     * Expects dates in the unpadded yyyy-M-d form produced by the second request in
     * loadCalendarData.
     */
    void markDates(final List<String> scheduleDates) {
        monthAdapter.setScheduledDates(scheduleDates);
        weekAdapter.setDates(scheduleDates);
    }

    /**
     * Sends two requests under one loading indicator. The first covers only the selected day and
     * fills the list; the second covers a window around the current time and supplies the dates
     * marked in both pagers. Both run on the io scheduler, deliver on the main thread and hand
     * their Disposable to addDisposable. With no network, only a Toast is shown and nothing is
     * requested.
     */
    public void loadCalendarData() {
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            showLoading();
            try {
                // selectedDate is zero-padded, but pattern M also accepts two digits, so this
                // yields local midnight of that day. A parse failure here skips both requests.
                long start = shortDateFormat.parse(selectedDate).getTime();
                // One day later: 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an int.
                long end = start + 24 * 3600 * 1000;
                addDisposable(apiManager.getRestClient().getUserCalendarList(userId, start, end, 1)
                        .map(new Function<CalendarInfoResult, List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>() {
                            @Override
                            public List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> apply(CalendarInfoResult calendarInfoResult) throws Exception {
                                List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> units = new ArrayList<>();
                                // A null result yields an empty list. Null or empty calendars
                                // yield a single placeholder unit flagged with setNull(true), which
                                // item clicks ignore. Only the first calendar's units are used.
                                if (calendarInfoResult != null) {
                                    List<CalendarInfoResult.DataBean.CalendarsBean> calendars = calendarInfoResult.getData().getCalendars();
                                    if (calendars != null && !calendars.isEmpty()) {
                                        units = calendars.get(0).getUnits();
                                    } else {
                                        CalendarInfoResult.DataBean.CalendarsBean.UnitsBean unit = new CalendarInfoResult.DataBean.CalendarsBean.UnitsBean();
                                        unit.setNull(true);
                                        units.add(unit);
                                    }
                                }
                                return units;

                            }
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>() {
                            @Override
                            public void accept(List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> unitsBeanList) throws Exception {
                                updateUnits(unitsBeanList);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideLoading();
                                MLog.e(throwable);
                            }
                        }));

                Date now = new Date();
                // 190L forces long arithmetic, because 190 days is 16,416,000,000 ms, past the int
                // limit of about 2.1 billion. The 380-day window is centred on now, not on the
                // selected date.
                long startTime = now.getTime() - 190L * 24 * 3600 * 1000;
                long endTime = now.getTime() + 190L * 24 * 3600 * 1000;
                addDisposable(apiManager.getRestClient().getUserCalendarList(userId, startTime, endTime, 1)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<CalendarInfoResult>() {
                            @Override
                            public void accept(CalendarInfoResult calendarInfoResult) throws Exception {
                                hideLoading();
                                // Each calendar date is parsed as yyyy-MM-dd and reformatted as
                                // yyyy-M-d, so leading zeros are dropped before marking. A date
                                // that fails to parse throws out of this consumer, and RxJava
                                // routes that to the error consumer below.
                                if (calendarInfoResult != null) {
                                    List<CalendarInfoResult.DataBean.CalendarsBean> calendars = calendarInfoResult.getData().getCalendars();
                                    List<String> scheduleDates = new ArrayList<>();
                                    for (CalendarInfoResult.DataBean.CalendarsBean bean : calendars) {
                                        String sd = bean.getDate();
                                        Date date = dateFormat.parse(sd);
                                        scheduleDates.add(shortDateFormat.format(date));
                                    }
                                    markDates(scheduleDates);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideLoading();
                                MLog.e(throwable);
                            }
                        }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupHeaderAndList() {
        try {
            // Inflated without a parent and then added as the list header, which makes it list
            // position 0.
            View header = getActivity().getLayoutInflater().inflate(R.layout.list_header, null);
            dateView = (TextView) header.findViewById(R.id.tv_date);
            Date date = dateFormat.parse(todayString);
            String showDate = new SimpleDateFormat("yyyy年M月d日").format(date);
            dateView.setText(showDate);
            mListView.setDivider(null);
            mListView.addHeaderView(header);
            // Rebuilds both pagers through setupMonthPager, which repositions them on the date
            // captured in initCalendar, and then reloads that day.
            header.findViewById(R.id.tv_today).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupMonthPager();
                    // The ParsePosition overload throws no checked exception, which lets it be
                    // called inside this listener; it returns null on failure instead.
                    dateView.setText(new SimpleDateFormat("yyyy年M月d日").format(dateFormat.parse(todayString, new ParsePosition(0))));
                    selectedDate = todayString;
                    loadCalendarData();
                    EventBus.getDefault().postSticky(new ScheduleResult2.Label(selectedDate));
                }
            });
            mListView.setAdapter(unitAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 is the header. getItemAtPosition already offsets for the header,
                    // so the cast unit matches the adapter row.
                    if (position != 0) {
                        CalendarInfoResult.DataBean.CalendarsBean.UnitsBean scheduleBean =
                                (CalendarInfoResult.DataBean.CalendarsBean.UnitsBean)
                                        parent.getItemAtPosition(position);
                        // Placeholder units from an empty response are ignored. An instancetype of
                        // 1 opens the meeting editor and any other value opens the schedule
                        // editor; both receive the unit under the extra key fdid.
                        if (!scheduleBean.isNull()) {
                            if (scheduleBean.getInstancetype() == 1) {
                                Intent intent = new Intent(mContext, MeetingEditInfoActivity.class);
                                intent.putExtra("fdid", scheduleBean);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(mContext, ScheduleEditInfoActivity.class);
                                intent.putExtra("fdid", scheduleBean);
                                startActivity(intent);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupScrollControl() {
        // FControl decides from the list's touches when the calendar collapses or expands, and
        // this listener reacts to its callbacks.
        final FControl fControl = new FControl(mListView, mMonthViewPager);
        fControl.setListTransListener(new FControl.ViewTransListener() {
            // Each flag lets its callback act once until another callback re-arms it. isTop
            // disarms itself and arms the other two, isBottom does the same for itself, and
            // transToDir disarms itself and arms top and bottom. Repeated isTop calls therefore
            // switch to the week view only once until isBottom or transToDir has fired.
            private boolean topPending = true;
            private boolean bottomPending = true;
            private boolean transPending = true;

            @Override
            public void transToDir(boolean isToShow) {
                if (transPending) {
                    topPending = true;
                    bottomPending = true;
                    transPending = false;
                    // Only isToShow false switches back to the month view; true just re-arms the
                    // flags.
                    if (!isToShow) {
                        monthPageChangeEnabled = false;
                        // Posted so the view switch happens after the current touch event has been
                        // dispatched.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showMonthView();
                            }
                        });
                    }
                }
            }

            @Override
            public void isTop() {
                if (topPending) {
                    weekPageChangeEnabled = false;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showWeekView();
                        }
                    });
                    topPending = false;
                    bottomPending = true;
                    transPending = true;
                }
            }

            @Override
            public void isBottom() {
                if (bottomPending) {
                    topPending = true;
                    bottomPending = false;
                    transPending = true;
                }
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The month pager's offset is recomputed on every touch from the adapter's current
                // position. The return value decides whether the list consumes the event.
                return fControl.onTouchEvent(event, collapseDistance, cellHeight * monthAdapter.currentPosition);
            }
        });
    }

    /**
     * Finds the week holding the month pager's current month and day, selects that day and jumps
     * there before showing the pager, so it appears already on the right week.
     */
    private void showWeekView() {
        int selectedDay = monthAdapter.currentDay;
        int[] selectedYearMonth = monthPageHelper.toYearMonth(mMonthViewPager.getCurrentItem());
        int weekIndex = weekPageHelper.weekIndex(selectedYearMonth[0], selectedYearMonth[1], selectedDay);
        weekAdapter.selectDate(selectedYearMonth[0], selectedYearMonth[1], selectedDay);
        mWeekViewPager.setCurrentItem(weekIndex, false);
        if (mWeekViewPager.getVisibility() != View.VISIBLE) {
            mWeekViewPager.setVisibility(View.VISIBLE);
        }
    }

    private void showMonthView() {
        if (mWeekViewPager.getVisibility() != View.INVISIBLE) {
            mWeekViewPager.setVisibility(View.INVISIBLE);
        }
        // The first three entries are read as year, month and day. A year below YearRange.MIN_YEAR
        // leaves the month pager untouched.
        int[] ymd = weekAdapter.getWeekDates(mWeekViewPager.getCurrentItem());
        if (ymd[0] >= YearRange.MIN_YEAR) {
            int monthIndex = monthPageHelper.monthIndex(ymd[0], ymd[1]);
            monthAdapter.selectDate(ymd[0], ymd[1], ymd[2]);
            mMonthViewPager.setCurrentItem(monthIndex, false);
            // Recomputed after selectDate and applied as an upward shift. Example: a cellHeight of
            // 120 and a currentPosition of 3 move the pager up 360 px.
            pagerOffset = cellHeight * monthAdapter.currentPosition;
            mMonthViewPager.setTranslationY(-pagerOffset);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScheduleResult2.ScheduleResponse event) {
        // Only Success reloads; other statuses fall through the switch with no effect.
        switch (event.getStatus()) {
            case Success:
                loadCalendarData();
                break;
        }
    }
}
