/*
 * Shows the details of one calendar meeting and lets the user delete it. When the view is created,
 * the host activity supplies the calendar unit, whose id drives a background fetch. The response
 * fills the subject, place, time, repeat and reminder labels and sorts attendees into host,
 * participants and copy recipients. Participant ids go into one list that feeds both the
 * horizontal list and the participant screen. Deleting passes through a confirmation dialog, a
 * network check and a second request; on success it posts the meeting's start time on the default
 * event bus and closes the activity.
 */
package com.branoro.schedule.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.R;
import com.branoro.schedule.activity.MeetingEditInfoActivity;
import com.branoro.schedule.activity.PersonListActivity;
import com.branoro.schedule.adapter.AttendPersonAdapter;
import com.branoro.schedule.client.ScheduleClient;
import com.branoro.schedule.ScheduleResult2.Outcome;
import com.branoro.schedule.ScheduleResult2.ScheduleResponse;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.DeleteResult;
import com.branoro.schedule.rest.result.UserCalendarResult;
import com.branoro.schedule.date.NetworkUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeetingInfoFragment extends BaseFragment {
    @BindView(R.id.docSubject)
    TextView docSubject;
    @BindView(R.id.fdDetails)
    TextView fdDetails;
    @BindView(R.id.fdPlace)
    TextView fdPlace;
    @BindView(R.id.startTimeTv)
    TextView startTimeTv;
    @BindView(R.id.endTimeTv)
    TextView endTimeTv;
    @BindView(R.id.rePeatTv)
    TextView rePeatTv;
    @BindView(R.id.tv_compere)
    TextView tv_compere;
    @BindView(R.id.tv_copyTo)
    TextView tv_copyTo;
    @BindView(R.id.empty_tv)
    View empty_tv;
    @BindView(R.id.scrollView)
    View scrollView;
    @BindView(R.id.selected_players)
    RecyclerView selected_players;
    @BindView(R.id.tv_remind)
    TextView tv_remind;
    @BindView(R.id.tv_players)
    TextView tv_players;

    ScheduleClient scheduleManager;
    /**
     * Set only in initView from the host activity; deleteMeeting uses its id and
     * handleDeleteResult its start time, so both depend on initView having found a
     * MeetingEditInfoActivity host.
     */
    CalendarInfoResult.DataBean.CalendarsBean.UnitsBean calendarUnit;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_meeting_info, container, false);
        // Binding has to come before initView, because initView uses selected_players, tv_players
        // and the empty and scroll views.
        ButterKnife.bind(this, root);
        initView();
        return root;
    }

    AttendPersonAdapter attendAdapter;

    void initView() {
        scheduleManager = ScheduleClient.getInstance();
        attendAdapter = new AttendPersonAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selected_players.setLayoutManager(layoutManager);
        selected_players.setHasFixedSize(true);
        selected_players.setAdapter(attendAdapter);
        // The calendar unit comes only from a MeetingEditInfoActivity host; any other host goes
        // straight to the empty view and no request is made.
        if (getActivity() instanceof MeetingEditInfoActivity) {
            calendarUnit = ((MeetingEditInfoActivity) getActivity()).getFdID();
            loadCalendar(calendarUnit.getUcalendarid());
        } else {
            //错误提示
            showEmptyView();
        }
        tv_players.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no participants there is nothing to list, so the click does nothing.
                if (selectedJids.size() != 0) {
                    Intent intent = new Intent(mContext, PersonListActivity.class);
                    intent.putStringArrayListExtra("jids", selectedJids);
                    startActivity(intent);
                }
            }
        });
    }

    public void loadCalendar(final int ucalId) {
        showLoading();
        // The request runs on an IO thread and its result arrives on the main thread. The
        // lifecycle binding drops the callbacks once the fragment's view is destroyed, so they
        // never touch unbound views.
        scheduleManager.getRestClient().getUserCalendar(ucalId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<UserCalendarResult>bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe(new Consumer<UserCalendarResult>() {
            @Override
            public void accept(UserCalendarResult calendarResult) throws Exception {
                hideLoading();
                // A null result and a failed request both end in the empty view, which hides the
                // scroll view.
                if (calendarResult != null) {
                    bindCalendarData(calendarResult);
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
        });
    }

    void showEmptyView() {
        empty_tv.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);
    }

    /**
     * Fills every detail label from one response and rebuilds selectedJids. A missing data block
     * shows the empty view instead.
     */
    void bindCalendarData(UserCalendarResult calData) {
        hideLoading();
        UserCalendarResult.DataBean dataBean = calData.getData();
        if (dataBean == null) {
            showEmptyView();
            return;
        }
        docSubject.setText(StringUtil.decodeUtf8(dataBean.getSubject()));
        fdDetails.setText(StringUtil.decodeUtf8(dataBean.getDescription()));
        fdPlace.setText(StringUtil.decodeUtf8(dataBean.getLocation()));
        String startTime = dataBean.getStarttime();
        String endTime = dataBean.getEndtime();
        // Cuts the times at their last colon, so "09:30:00" is shown as "09:30".
        startTimeTv.setText(startTime.substring(0, startTime.lastIndexOf(":")));
        endTimeTv.setText(endTime.substring(0, endTime.lastIndexOf(":")));
        String recurringrule = dataBean.getRecurringrule();
        // Rules are matched by substring in the order DAILY, WEEKLY, MONTHLY. A rule containing
        // none of them leaves the label unchanged.
        if (TextUtils.isEmpty(recurringrule)) {
            rePeatTv.setText("无");
        } else if (recurringrule.contains("DAILY")) {
            rePeatTv.setText("每天");
        } else if (recurringrule.contains("WEEKLY")) {
            rePeatTv.setText("每周");
        } else if (recurringrule.contains("MONTHLY")) {
            rePeatTv.setText("每月");
        }
        // The reminder is in minutes before the start: -1 means none and 1440 means one day ahead.
        // Any value not listed leaves the label unchanged.
        int reminder = dataBean.getReminder();
        if (reminder == -1) {
            tv_remind.setText("无");
        } else if (reminder == 10) {
            tv_remind.setText("提前10分钟");
        } else if (reminder == 20) {
            tv_remind.setText("提前20分钟");
        } else if (reminder == 30) {
            tv_remind.setText("提前30分钟");
        } else if (reminder == 60) {
            tv_remind.setText("提前1小时");
        } else if (reminder == 120) {
            tv_remind.setText("提前2小时");
        } else if (reminder == 1440) {
            tv_remind.setText("提前1天");
        }
        List<UserCalendarResult.DataBean.AttendeesBean> attendees = dataBean.getAttendees();
        StringBuilder stringBuilder = new StringBuilder();
        // A fresh list on each bind keeps participants from an earlier load from being added
        // twice.
        selectedJids = new ArrayList<>();
        for (UserCalendarResult.DataBean.AttendeesBean bean : attendees) {
            int role = bean.getRole();
            // Role 0 is the host; if several attendees have role 0, the last one's name is shown.
            if (role == 0) {//发起人
                tv_compere.setText(bean.getUserInfo().getCn());
            } else if (role == 1) {//参会人员
                selectedJids.add(bean.getAttendeeid());
            } else {
                stringBuilder.append(bean.getUserInfo().getCn() + ",");
            }
        }
        attendAdapter.setItems(selectedJids);
        attendAdapter.notifyDataSetChanged();
        tv_copyTo.setText(stringBuilder.toString());
        // The count label shows only role-1 attendees, so three participants show as "3人".
        tv_players.setText(selectedJids.size() + "人");
    }

    /**
     * Participant ids read by the tv_players click handler; bindCalendarData replaces the list
     * with each load.
     */
    private ArrayList<String> selectedJids = new ArrayList<>();


    public void onDeleteClick() {
        showDeleteConfirm();
    }


    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_meeting);
        // The dialog is dismissed before the delete request starts.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteMeeting();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 删除会议
     */
    void deleteMeeting() {
        // Without a network connection the user gets a toast and no request is sent.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        showLoading();
        // Uses the same threading and view-lifecycle binding as loadCalendar, keyed by the id of
        // the unit taken from the host.
        scheduleManager.getRestClient().deleteUserCalendar(calendarUnit.getUcalendarid()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<DeleteResult>bindUntilEvent(FragmentEvent.DESTROY_VIEW)).
                subscribe(new Consumer<DeleteResult>() {
                    @Override
                    public void accept(DeleteResult deleteResult) throws Exception {
                        hideLoading();
                        handleDeleteResult(deleteResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        // Passing null sends request errors down the same failure toast as a
                        // non-zero server code.
                        handleDeleteResult(null);
                    }
                });
    }


    void handleDeleteResult(DeleteResult result) {
        if (result != null) {
            // Only code 0 counts as success. The event carries the meeting's start time so
            // listeners can tell which schedule changed. The activity is then finished, closing
            // this screen.
            if (result.getCode() == 0) {
                Toast.makeText(getActivity(), "会议删除成功", Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new ScheduleResponse(Outcome.Success, calendarUnit.getStarttime()));
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), "会议删除失败！请重试", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "会议删除失败！请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
