/*
 * Shows a paged month calendar with the schedule units of one selected day, fetched for userId
 * from ScheduleClient's REST client. loadMonth fetches a window around the month of selectedDate
 * and stores each day's units in unitsByDate, which the calendar adapter reads to draw its cells.
 * loadUnits fetches a single day: it first offers any list already cached under that day's key,
 * falls back to a network request, then updates the cache and, if that day is still selected, the
 * list below the calendar. Day clicks move selectedDate and reload that day, page flips reload the
 * month, and a successful schedule event from EventBus forces a network reload of one day. Results
 * are merged into the cache on the main thread, and each subscription is dropped when the view is
 * destroyed.
 */
package com.branoro.schedule.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.schedule.R;
import com.branoro.schedule.ScheduleResult2;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.adapter.CalendarItemAdapter;
import com.branoro.schedule.adapter.ScheduleListAdapter;
import com.branoro.schedule.client.ScheduleClient;
import com.branoro.schedule.date.NetworkUtil;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.util.DateUtil;
import com.branoro.schedule.widget.calendarexaple.CalendarDateView;
import com.branoro.schedule.widget.calendarexaple.CalendarDay;
import com.branoro.schedule.widget.calendarexaple.CalendarView;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscription;

import retrofit2.Response;

public class NewCalendarFragment extends BaseFragment {

    @BindView(R.id.calendarDateView)
    CalendarDateView calendarDateView;
    @BindView(R.id.header)
    TextView header;
    @BindView(R.id.list)
    RecyclerView list;    //内容

    @BindView(R.id.empty_tv)
    TextView emptyView;

    /**
     * The day whose units are listed. loadMonth computes its window from it, and onUnitsLoaded
     * only touches the list when a loaded day matches it. It starts as the current moment,
     * including the time of day.
     */
    private final Calendar selectedDate = Calendar.getInstance();
    private ScheduleListAdapter scheduleAdapter;

    /**
     * Cache keyed by "%d-%02d-%02d" strings built from year, month counted from 1, and day. A null
     * value marks a day known to have no units. Any lookup that returns null sends loadUnits to
     * the network.
     */
    private ArrayMap<String,List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>> unitsByDate = new ArrayMap<>();
    /**
     * Calendar cell adapter; after each month load, onMonthLoaded passes unitsByDate itself to it
     * through setStatusMap.
     */
    private CalendarItemAdapter<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>> unitsAdapter;
    /**
     * Kept so that a new loadMonth call can cancel a month request that has not finished.
     */
    private Disposable loadDisposable;

    /**
     * 用户id 若为空，则使用当前用户的id
     */
    private String userId;

    /**
     * The id is set on the instance; a null or empty value is replaced with the current user's uid
     * in onViewCreated.
     */
    public static NewCalendarFragment newInstance(String userId) {
        NewCalendarFragment fragment = new NewCalendarFragment();
        fragment.userId = userId;
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_calendar, container, false);
        // Fills the @BindView fields, which every later step in onViewCreated uses.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must run before any request, since both loaders pass userId to the REST client.
        if (TextUtils.isEmpty(userId)){
            userId = ((CommonApplication) getActivity().getApplicationContext()).getMcUser().getUid();
        }
        unitsAdapter = new CalendarItemAdapter<>();

        // The adapter is set here, before loadMonth and loadUnits call notifyDataSetChanged on the
        // calendar view.
        calendarDateView.setAdapter(unitsAdapter);
        calendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {

            @Override
            public void resetView(View selectedView) {
                // Clears the highlight of the cell that was selected before.
                TextView old = (TextView) selectedView.findViewById(R.id.text);
                old.setBackgroundResource(R.drawable.background_item);
            }

            @Override
            public void beforeItemChange(View view, int position, CalendarDay item) {
                TextView tv =(TextView)  view.findViewById(R.id.text);
                // The selected day gets the highlight background and white text. Other days get
                // black text when monthFlag is 0 and grey text otherwise.
                if (item.isSelected()){
                    tv.setBackgroundResource(R.drawable.background_select_item);
                    tv.setTextColor(Color.WHITE);
                }else {
                    tv.setTextColor(item.monthFlag==0 ? Color.BLACK : 0xff9299a1);
                    tv.setBackgroundResource(R.drawable.background_item);
                }
            }

            @Override
            public void onItemClick(View view, int position, CalendarDay item) {
                // getActivity and getString need the fragment to be attached. item.month is
                // treated as counting from 1 in these titles.
                if (isAdded()){
                    ((BaseActivity)getActivity()).getCustomActionBar().setTitle(getString(R.string.date_ym_format,item.year,item.month));
                    header.setText(getString(R.string.date_ymd_format, item.year,item.month,item.day));
                }
                ((TextView)view.findViewById(R.id.text)).setTextColor(Color.WHITE);
                // Calendar months count from 0, so item month 3 becomes 2. Hour and minute are
                // zeroed; seconds and milliseconds keep their old values.
                selectedDate.set(item.year,item.month-1,item.day, 0, 0);
            // Loads only while resumed. A clone is passed because loadUnits shifts its calendar by
            // a day during the request, and selectedDate must not move. For month 3, day 5 the key
            // ends in "-03-05".
            if (isResumed()){
                loadUnits(String.format(Locale.getDefault(), "%d-%02d-%02d", item.year,item.month,item.day), (Calendar) selectedDate.clone());
            }
            }
        });

        calendarDateView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Refetches the month window, computed from selectedDate.
                loadMonth();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        scheduleAdapter = new ScheduleListAdapter();
        scheduleAdapter.setOnItemClickListener(new ScheduleListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, CalendarInfoResult.DataBean.CalendarsBean.UnitsBean replies) {
                // Instance type 1 opens the meeting screen and any other value opens the schedule
                // screen; both receive the unit under the "fdid" extra.
                if(replies.getInstancetype() == 1){
                    //跳转会议 详情界面
                    Intent intent = new Intent(mContext, MeetingEditInfoActivity.class);
                    intent.putExtra("fdid", replies);
                    startActivity(intent);
                }else{
                    Intent intent1 = new Intent(mContext, ScheduleEditInfoActivity.class);
                    intent1.putExtra("fdid", replies);
                    startActivity(intent1);
                }
            }
        });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(scheduleAdapter);
        list.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        ((BaseActivity)getActivity()).getCustomActionBar().setTitle(getString(R.string.date_ym_format,selectedDate.get(Calendar.YEAR),selectedDate.get(Calendar.MONTH)+1));
        header.setText(getString(R.string.date_ymd_format,selectedDate.get(Calendar.YEAR),selectedDate.get(Calendar.MONTH)+1, selectedDate.get(Calendar.DAY_OF_MONTH)));

        // Initial load of the month marks and today's units. The null date skips the cache, so
        // today always comes from the network.
        loadMonth();
        loadUnits(null, Calendar.getInstance());
    }

    /**
     * Loads the units of one day and shows them if that day is selected. date is the cache key to
     * try first, or null to force a request. calendar is the day to request and is changed in
     * place during the request, so callers pass an object they own. Without a network connection
     * only a toast is shown.
     */
    public void loadUnits(final String date, final Calendar calendar) {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            // concat subscribes to the network source only after the cache source completes, and
            // firstElement takes the first list emitted. A cache hit therefore ends the chain
            // without any request.
            Flowable.concat(
                Flowable.create(new FlowableOnSubscribe<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>() {
                    @Override
                    public void subscribe(FlowableEmitter<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>> emitter) throws Exception {
                        // A null or empty date, or a missing or null cache entry, emits nothing
                        // and lets concat move on to the network source.
                        if (!TextUtils.isEmpty(date)) {
                            List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> units = unitsByDate.get(date);
                            if (units != null) {
                                emitter.onNext(units);
                            }
                        }

                     emitter.onComplete();
                    }
                },BackpressureStrategy.LATEST),Flowable.create(new FlowableOnSubscribe<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>() {
                    @Override
                    public void subscribe(FlowableEmitter<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>> emitter) throws Exception {
                        // This source runs on the io scheduler, because the subscribeOn nearest a
                        // source decides where it subscribes; the blocking execute call therefore
                        // stays off the main thread.
                        try {
                            // The window starts at midnight of the day and ends exactly one day
                            // later. calendar is stepped
                            // back afterwards because onUnitsLoaded builds the cache key and
                            // compares the day from this same object.
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);
                            long start = calendar.getTimeInMillis();
                            calendar.add(Calendar.DAY_OF_YEAR, 1);
                            long end = calendar.getTimeInMillis();
                            Response<CalendarInfoResult> execute = ScheduleClient.getInstance().getRestClient().getUserCalendarList2(userId,start,end,1).execute();
                            calendar.add(Calendar.DAY_OF_YEAR, -1);
                            // Non-successful responses become an HttpException error. A successful
                            // response emits a list, which is empty when no body or no calendars
                            // came back.
                            if (execute.isSuccessful()){
                                CalendarInfoResult body = execute.body();
                                if (body!=null){
                                    List<CalendarInfoResult.DataBean.CalendarsBean> calendars = body.getData().getCalendars();
                                    if (calendars!=null&&!calendars.isEmpty()){
                                        // Only the first calendar entry is used, since the
                                        // requested window covers a single day.
                                        emitter.onNext(calendars.get(0).getUnits());
                                    }else {
                                        emitter.onNext(new ArrayList<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>());
                                    }

                                }else {
                                    emitter.onNext(new ArrayList<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>());
                                }
                                emitter.onComplete();
                            }else {
                                emitter.onError(new HttpException(execute));
                            }
                        }catch (Exception e){
                            emitter.onError(e);
                        }
                    }
                },BackpressureStrategy.LATEST)
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Subscription>() {
                        @Override
                        public void accept(Subscription subscription) throws Exception {

                            // This doOnSubscribe belongs to the network source only, so
                            // showLoading runs just when the cache missed and a request starts.
                            NewCalendarFragment.this.showLoading();

                        }
                    })) .firstElement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            // doFinally runs on completion, error or disposal, including the
                            // cache-hit path where showLoading never ran.
                            NewCalendarFragment.this.hideLoading();
                        }
                    }) //完毕时
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Consumer<List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean>>() {
                        @Override
                        public void accept(List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> status) throws Exception {
                            onUnitsLoaded(status);
                        }

                        // Runs on the main thread. The key comes from the same calendar the
                        // request used, so day 5 of month index 2 gives a key ending in "-03-05".
                        // An empty result stores null and shows the empty view; a non-empty one
                        // stores the list and fills the adapter. The calendar is redrawn only when
                        // the day moves between having and lacking units; a list that replaces
                        // another leaves hasChanged false.
                        public void onUnitsLoaded(List<CalendarInfoResult.DataBean.CalendarsBean.UnitsBean> units) throws Exception {
                            String key = String.format(Locale.getDefault(),"%d-%02d-%02d",calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH));
                            boolean hasChanged = false;
                            // The day is compared with selectedDate when the result arrives. A
                            // response for a day the user has already left only updates the cache.
                            boolean isCurrentDate = DateUtil.isSameDay(calendar,selectedDate);
                            if (units.isEmpty()) {
                                if (isCurrentDate) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    list.setVisibility(View.GONE);
                                }
                                hasChanged = unitsByDate.get(key) != null;
                                unitsByDate.put(key, null);
                                if (hasChanged) {
                                    calendarDateView.notifyDataSetChanged();
                                }
                            } else {
                                hasChanged = unitsByDate.get(key) == null;
                                unitsByDate.put(key, units);
                                if (hasChanged) {
                                    calendarDateView.notifyDataSetChanged();
                                }
                                // A non-empty result for a day that is not selected leaves the
                                // visible list as it is.
                                if (isCurrentDate){
                                    emptyView.setVisibility(View.GONE);
                                    list.setVisibility(View.VISIBLE);
                                    scheduleAdapter.setItems(units);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        public void handleError(Throwable throwable) throws Exception {
                            // Failures, including HttpException and I/O errors, are only logged;
                            // the views keep what they showed before.
                            MLog.e(throwable);
                        }
                    });
        } else {
            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches units for the days around selectedDate's month and merges them into unitsByDate,
     * then hands the map to the calendar adapter and redraws.
     */
    public void loadMonth() {
        // Cancelling the previous request means only the latest window is merged into the cache.
        if (loadDisposable!=null){
            loadDisposable.dispose();
        }

        if (NetworkUtil.isNetworkAvailable(getActivity())){
            // For a selectedDate in March, the 1st minus seven days is February 22 in a non-leap
            // year. Adding two months gives April 22, and setting the day to 15 ends the range in
            // mid-April. The time of day is carried over from selectedDate.
            Calendar originStartDate = Calendar.getInstance();
            originStartDate.setTimeInMillis(selectedDate.getTimeInMillis());
            originStartDate.set(Calendar.DAY_OF_MONTH, 1);
            originStartDate.add(Calendar.DATE, -7);
            long startTime = originStartDate.getTimeInMillis();
            originStartDate.add(Calendar.MONTH, 2);
            originStartDate.set(Calendar.DATE,15);
            long endTime = originStartDate.getTimeInMillis();
          // map runs on the main thread after observeOn, so unitsByDate is written there. Each
          // returned calendar replaces the entry under its getDate() key, while days missing from
          // the response keep their old entries. It returns true whenever a calendar list came
          // back.
          loadDisposable=  ScheduleClient.getInstance().getRestClient().getUserCalendarList(userId,startTime,endTime,1).observeOn(AndroidSchedulers.mainThread()).map(new Function<CalendarInfoResult, Boolean>() {
                @Override
                public Boolean apply(CalendarInfoResult calendarInfoResult) throws Exception {
                    boolean hasSources = false;
                    if (calendarInfoResult != null && calendarInfoResult.getData() != null && calendarInfoResult.getData().getCalendars() != null) {
                        for (CalendarInfoResult.DataBean.CalendarsBean statusBean : calendarInfoResult.getData().getCalendars()) {
                            unitsByDate.put(statusBean.getDate(), statusBean.getUnits());
                        }
                        hasSources = true;
                    }
                    return hasSources;
                }
            }).subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Subscription>() {
                @Override
                public void accept(Subscription subscription) throws Exception {
                    // The spinner is shown when the request is subscribed, and doOnTerminate hides
                    // it again when the request completes or fails.
                    NewCalendarFragment.this.showLoading();


                }
            })
                    .observeOn(AndroidSchedulers.mainThread()) //完毕时
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            NewCalendarFragment.this.hideLoading();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                    .subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    onMonthLoaded(aBoolean);
                }

                public void onMonthLoaded(Boolean hasSources)  throws Exception{
                    // The adapter receives the same map instance that both loaders write into.
                    unitsAdapter.setStatusMap(unitsByDate);
                    calendarDateView.notifyDataSetChanged();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    handleError(throwable);
                }

                public void handleError(Throwable throwable) throws Exception{
                    MLog.e(throwable);
                }
            });
        }else {
            Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * EventBus delivers this on the main thread, and only the Success status is handled. A blank
     * message reloads selectedDate's day. Otherwise the message is parsed with the pattern
     * "yyyy-MM-dd HH:mm" and cut back to the start of the hour, then to midnight. The null date
     * skips the cache, so the day is fetched again even if it was cached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScheduleResult2.ScheduleResponse response){
        switch (response.getStatus()){
            case Success:
                Calendar originStartDate = Calendar.getInstance();
                if (TextUtils.isEmpty(response.getMessage())){
                    originStartDate.setTimeInMillis(selectedDate.getTimeInMillis());
                }else {
                    originStartDate.setTime(DateUtil.parseDateWithPattern(response.getMessage(), "yyyy-MM-dd HH:mm"));
                    originStartDate.set(Calendar.HOUR_OF_DAY,0);
                    originStartDate.set(Calendar.MINUTE,0);
                }
              loadUnits(null,originStartDate);
                break;
        }
    }
}
