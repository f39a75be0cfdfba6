/*
 * Shows one calendar entry read-only and lets the user delete it. On view creation it binds the
 * views with ButterKnife, takes the entry unit from a hosting ScheduleEditInfoActivity and fetches
 * the full entry by its ucalendarid on an IO thread, filling the labels back on the main thread.
 * Deleting goes through a confirmation dialog, a connectivity check and a REST delete call. A
 * result code of 0 posts a ScheduleDeleteResponse on the default EventBus and finishes the
 * activity. calendarUnit is set during loading and is needed again by the delete path.
 */
package com.branoro.schedule.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.commonui.fragment.BaseFragment;
import com.branoro.commonui.util.StringUtil;
import com.branoro.schedule.R;
import com.branoro.schedule.activity.ScheduleEditInfoActivity;
import com.branoro.schedule.client.ScheduleClient;
import com.branoro.schedule.event.ResultStatus;
import com.branoro.schedule.event.ScheduleDeleteResponse;
import com.branoro.schedule.date.NetworkUtil;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.DeleteResult;
import com.branoro.schedule.rest.result.UserCalendarResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class ScheduleInfoFragment extends BaseFragment {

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

    @BindView(R.id.checkbox)
    CheckBox checkbox;

    @BindView(R.id.tv_remind)
    TextView tv_remind;

    /**
     * Set in initCalendar from the ScheduleClient singleton; loadUserCalendar and deleteSchedule
     * both need it set first.
     */
    ScheduleClient scheduleApi;
    /**
     * The entry handed over by the host activity. It stays null when the host is any other
     * activity type, so deleteSchedule needs a ScheduleEditInfoActivity host.
     */
    CalendarInfoResult.DataBean.CalendarsBean.UnitsBean calendarUnit;
    /**
     * Reminder offset in minutes as read from the server; -1 means no reminder and is also the
     * value before any load.
     */
    private int reminderMinutes = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_schedule_info, container, false);
        ButterKnife.bind(this, view);
        // Runs after binding so that the label fields already exist when a loaded result is bound.
        initCalendar();
        return view;
    }

    void initCalendar() {
        scheduleApi = ScheduleClient.getInstance();
        // Only this host supplies the unit; under any other host nothing is loaded and
        // calendarUnit stays null.
        if (getActivity() instanceof ScheduleEditInfoActivity) {
            calendarUnit = ((ScheduleEditInfoActivity) getActivity()).getFdID();
            loadUserCalendar(calendarUnit.getUcalendarid());
        }
    }

    /**
     * Shows the loading indicator, runs the request on Schedulers.io() and delivers on the main
     * thread, where both success and error hide the indicator before anything else. The
     * subscription is passed to addDisposable from BaseFragment.
     */
    public void loadUserCalendar(int ucalendarid) {
        showLoading();
        Observable<UserCalendarResult> posts = scheduleApi.getRestClient().getUserCalendar(ucalendarid);
        addDisposable(posts
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserCalendarResult>() {
                    @Override
                    public void accept(UserCalendarResult result) throws Exception {
                        hideLoading();
                        if (result != null) bindCalendar(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        // Any error, not only a connectivity one, shows the network_fail message.
                        Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Expects getData() to be non-null and each time text to contain a colon, and also a space for
     * all-day events; otherwise substring throws.
     */
    void bindCalendar(UserCalendarResult result) {
        UserCalendarResult.DataBean data = result.getData();
        int isAlldayEvent = data.getIsalldayevent();
        String startTime = data.getStarttime();
        String endTime = data.getEndtime();
        // Cutting at the last colon drops the seconds, so a time ending in 09:30:00 shows as
        // 09:30.
        startTimeTv.setText(startTime.substring(0, startTime.lastIndexOf(":")));
        endTimeTv.setText(endTime.substring(0, endTime.lastIndexOf(":")));
        // An all-day flag of 1 keeps only the text before the first space, which is the date part.
        // The checkbox is only ever set to checked here and is never cleared.
        if (isAlldayEvent == 1) {
            checkbox.setChecked(true);
            startTimeTv.setText(startTime.substring(0, startTime.indexOf(" ")));
            endTimeTv.setText(endTime.substring(0, endTime.indexOf(" ")));
        } else {
            startTimeTv.setText(startTime.substring(0, startTime.lastIndexOf(":")));
            endTimeTv.setText(endTime.substring(0, endTime.lastIndexOf(":")));
        }

        docSubject.setText(StringUtil.decodeUtf8(data.getSubject()));
        fdDetails.setText(StringUtil.decodeUtf8(data.getDescription()));
        fdPlace.setText(StringUtil.decodeUtf8(data.getLocation()));
        String recurringRule = data.getRecurringrule();
        // A null or empty rule shows "none". Otherwise DAILY, WEEKLY and MONTHLY are tested in
        // that order, and the first match labels it daily, weekly or monthly. A rule containing
        // none of them leaves the label unchanged.
        if (TextUtils.isEmpty(recurringRule)) {
            rePeatTv.setText("无");
        } else {
            if (recurringRule.contains("DAILY")) {
                rePeatTv.setText("每天");
            } else if (recurringRule.contains("WEEKLY")) {
                rePeatTv.setText("每周");
            } else if (recurringRule.contains("MONTHLY")) {
                rePeatTv.setText("每月");
            }
        }

        // Only -1 and 10, 20, 30, 60, 120 and 1440 minutes have labels: none, 10, 20 or 30
        // minutes, 1 hour, 2 hours or 1 day before. Any other value leaves the label as it was.
        reminderMinutes = data.getReminder();
        if (reminderMinutes == -1) {
            tv_remind.setText("无");// 无
        } else if (reminderMinutes == 10) {
            tv_remind.setText("提前10分钟");
        } else if (reminderMinutes == 20) {
            tv_remind.setText("提前20分钟");
        } else if (reminderMinutes == 30) {
            tv_remind.setText("提前30分钟");
        } else if (reminderMinutes == 60) {
            tv_remind.setText("提前1小时");
        } else if (reminderMinutes == 120) {
            tv_remind.setText("提前2小时");
        } else if (reminderMinutes == 1440) {
            tv_remind.setText("提前1天");
        }

    }

    /**
     * Uses the default locale and creates a new formatter on each call.
     */
    public static String formatDateTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    /**
     * Prints the stack trace and returns the current time, not null, when the text does not parse;
     * for example, "abc" yields now.
     */
    public static Date parseDateTime(String dateText) {
        Date date = new Date();
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Has the same fallback to the current time. Text with a trailing time part still parses,
     * because parse reads only from the start of the text.
     */
    public static Date parseDate(String dateText) {
        Date date = new Date();
        try {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(dateText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Only asks for confirmation; the deletion itself starts from the dialog's OK button.
     */
    public void onDeleteClick() {
        showDeleteConfirm();
    }

    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_schedule);
        // OK dismisses the dialog and then starts the delete; Cancel only dismisses it.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteSchedule();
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
     * The loading indicator is shown before the connectivity check, so the offline branch must
     * hide it again.
     */
    void deleteSchedule() {
        showLoading();
        if (!NetworkUtil.isConnected(getActivity())) {
            // When offline, the server is never called; only the indicator is hidden and the
            // failure message is shown.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                    Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // Deletes by the same ucalendarid that was used to load the entry.
            Observable<DeleteResult> deleteResultObservable = scheduleApi.getRestClient().deleteUserCalendar(calendarUnit.getUcalendarid());
            addDisposable(deleteResultObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<DeleteResult>() {
                        @Override
                        public void accept(DeleteResult result) throws Exception {
                            hideLoading();
                            onDeleteResult(result);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideLoading();
                            // An error is turned into a null result, so that onDeleteResult shows
                            // the same failure message in both cases.
                            onDeleteResult(null);
                        }
                    }));
        }
    }

    /**
     * Success means a non-null result with code 0. Any other code, or a null result, shows the
     * retry message and keeps the screen open.
     */
    void onDeleteResult(DeleteResult result) {
        if (result != null) {
            if (result.getCode() == 0) {
                Toast.makeText(getActivity(), "事项删除成功", Toast.LENGTH_SHORT).show();
                // The event carries ResultStatus.Success and the start time of the deleted unit.
                ScheduleDeleteResponse response = new ScheduleDeleteResponse(ResultStatus.Success, calendarUnit.getStarttime());
                EventBus.getDefault().post(response);
                // finish comes after the post, so the event has already been sent when the
                // activity closes.
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), "事项删除失败！请重试", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "事项删除失败！请重试", Toast.LENGTH_SHORT).show();
        }
    }
}
