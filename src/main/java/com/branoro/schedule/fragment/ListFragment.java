/*
 * Lists all calendar entries of one user in a single list, falling back to an empty view when
 * offline, on error or when there is nothing to show. initList wires the adapter and click handler
 * and starts loadSchedules. loadSchedules fetches on the io scheduler and delivers to
 * showSchedules or showEmptyView on the main thread. A Success ScheduleResponse event reloads the
 * list.
 */
package com.branoro.schedule.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.connect.R;
import com.branoro.schedule.ScheduleResult2;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.adapter.CalendarAdapter;
import com.branoro.schedule.client.ScheduleClient;
import com.branoro.schedule.date.NetworkUtil;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.ScheduleResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ListFragment extends BaseFragment {

    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.listView)
    ListView listView;
    CalendarAdapter scheduleAdapter;
    ScheduleClient apiManager;

    String userId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.branoro.schedule.R.layout.fragment_list, container, false);
        ButterKnife.bind(this, rootView);
        initList();
        return rootView;
    }

    void initList() {
        // uid comes only from the arguments here, with no fallback to the logged-in user as in
        // CalendarFragment.
        userId = getArguments().getString("uid");
        scheduleAdapter = new CalendarAdapter();
        apiManager = ScheduleClient.getInstance();
        listView.setAdapter(scheduleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list entry into the UnitsBean type the editors take, copying only
                // ucalendarid and userid. An instancetype of 1 picks the meeting editor; any other
                // value picks the schedule editor.
                ScheduleResult.DataBean.CalendarsBean localScheduleBean = (ScheduleResult.DataBean.CalendarsBean)
                        parent.getAdapter().getItem(position);
                CalendarInfoResult.DataBean.CalendarsBean.UnitsBean scheduleBean =
                        new CalendarInfoResult.DataBean.CalendarsBean.UnitsBean();
                scheduleBean.setUcalendarid(localScheduleBean.getUcalendarid());
                scheduleBean.setUserid(localScheduleBean.getUserid());
                if (localScheduleBean.getInstancetype() == 1) {
                    Intent intent = new Intent(mContext, MeetingEditInfoActivity.class);
                    intent.putExtra("fdid", scheduleBean);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ScheduleEditInfoActivity.class);
                    intent.putExtra("fdid", scheduleBean);
                    startActivity(intent);
                }
            }
        });
        loadSchedules();
    }


    public void loadSchedules() {
        // Without network, the empty view is shown and no request is sent.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            showEmptyView();
        } else {
            showLoading();
            // A null result, a non-zero code, an empty or null calendar list, and a failed request
            // all end in the empty view.
            addDisposable(apiManager.getRestClient().getUserAllCalendars(userId, 1, 10000)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<ScheduleResult>() {
                        @Override
                        public void accept(ScheduleResult result)
                                throws Exception {
                            hideLoading();
                            if (result == null) {
                                showEmptyView();
                            } else if (result.getCode() == 0) {
                                List<ScheduleResult.DataBean.CalendarsBean> calendars = result.getData().getCalendars();
                                hideLoading();
                                if (calendars != null && !calendars.isEmpty()) {
                                    showSchedules(calendars);
                                } else {
                                    showEmptyView();
                                }
                            } else {
                                showEmptyView();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            showEmptyView();
                        }
                    }));
        }
    }

    /**
     * Shows the list and hides the empty view, then replaces all rows with the new entries.
     */
    void showSchedules(List<ScheduleResult.DataBean.CalendarsBean> schedules) {
        empty_tv.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        scheduleAdapter.replaceAll(schedules);
        scheduleAdapter.notifyDataSetChanged();
    }

    void showEmptyView() {
        empty_tv.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    /**
     * Last day of the current month as yyyy-MM-dd. getActualMaximum gives 28 to 31, depending on
     * the month and year.
     */
    private String getMonthEndDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }

    /**
     * First day of the current month, in the same yyyy-MM-dd format.
     */
    private String getMonthStartDate() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(c.getTime());
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onRefreshEvent(ScheduleResult2.ScheduleResponse event) {
        // Only Success reloads; other statuses are ignored.
        switch (event.getStatus()) {
            case Success:
                loadSchedules();
                break;
        }
    }
}
