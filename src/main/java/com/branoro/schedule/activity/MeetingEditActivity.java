/*
 * A form screen whose state lives in a few fields: start, end, repeat, remind and players.
 * onCreate fills them with defaults and, when an item is being edited, load fetches its calendar
 * entry and bind overwrites them. The picker dialogs and the sub-screens returning through
 * onActivityResult change the same fields, and every change ends in refreshViews, which redraws
 * the whole form from them. save checks the subject and times, turns the fields into one JSON
 * object and sends it as a new entry or as an update, depending on whether item is set.
 */
package com.branoro.schedule.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.branoro.common.sdk.util.URL;
import com.branoro.schedule.R;
import com.branoro.schedule.ScheduleResult2;
import com.branoro.schedule.adapter.PersonImgAdapter;
import com.branoro.schedule.client.ScheduleClient;
import com.branoro.schedule.rest.result.BaseResult;
import com.branoro.schedule.rest.result.CalendarInfoResult;
import com.branoro.schedule.rest.result.UserCalendarResult;
import com.branoro.schedule.util.RepeatRule;
import com.branoro.widget.HorizontalListView;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import butterknife.BindView;
import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Adds a schedule item or meeting, or edits the one under "fdid" (a UnitsBean). Subject, details,
 * place, start and end, repeat (RepeatCycleActivity), reminder (RemindActivity) and attendees
 * (the contact chooser); with attendees it is a meeting I host. Saving posts a
 * ScheduleResult2.ScheduleResponse so the calendar and list reload.
 */
public class MeetingEditActivity extends MdBaseActivity {

    /**
     * Request codes that tell onActivityResult which sub-screen answered; they must stay distinct.
     */
    static final int REQUEST_REMIND = 1;
    static final int REQUEST_REPEAT = 2;
    static final int REQUEST_PLAYERS = 3;
    private static final int MENU_SAVE = 1;

    @BindView(R.id.docSubject) EditText docSubject;
    @BindView(R.id.fdDetails) EditText fdDetails;
    @BindView(R.id.fdPlace) EditText fdPlace;
    @BindView(R.id.choicePlace) TextView choicePlace;
    @BindView(R.id.startTimeTv) TextView startTimeTv;
    @BindView(R.id.endTimeTv) TextView endTimeTv;
    @BindView(R.id.rePeatTv) TextView rePeatTv;
    @BindView(R.id.tv_compere) TextView tv_compere;
    @BindView(R.id.tv_copyTo) TextView tv_copyTo;
    @BindView(R.id.empty_tv) View empty_tv;
    @BindView(R.id.scrollView) View scrollView;
    @BindView(R.id.listView) HorizontalListView listView;
    @BindView(R.id.tv_remind) TextView tv_remind;
    @BindView(R.id.iv_add) ImageView iv_add;
    @BindView(R.id.tv_players) TextView tv_players;

    /**
     * Used both to show times and to parse the server's times in bind; parse(String) stops after
     * the minutes, so trailing ":00" seconds are ignored.
     */
    final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    CalendarInfoResult.DataBean.CalendarsBean.UnitsBean item;
    Calendar start = Calendar.getInstance();
    Calendar end = Calendar.getInstance();
    /**
     * Index into RepeatRule.NAMES; onActivityResult clamps picked values to 0..3.
     */
    int repeat;
    /**
     * Minutes before the start; -1 means no reminder.
     */
    int remind = -1;
    /**
     * uids of the attendees; the signed-in user is never added from the chooser, as they host.
     */
    final List<String> players = new ArrayList<>();
    PersonImgAdapter playerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_edit);
        ButterKnife.bind(this);
        item = (CalendarInfoResult.DataBean.CalendarsBean.UnitsBean) getIntent().getSerializableExtra("fdid");
        getCustomActionBar().setTitle(item == null ? "新建日程" : "编辑日程");
        // Zeroing the minutes and adding an hour gives the next whole hour, e.g. 14:37 becomes a
        // 15:00 start and a 16:00 end; seconds are kept but never shown.
        start.set(Calendar.MINUTE, 0);
        start.add(Calendar.HOUR_OF_DAY, 1);
        end.setTimeInMillis(start.getTimeInMillis());
        end.add(Calendar.HOUR_OF_DAY, 1);
        // The host shown is always the signed-in user.
        tv_compere.setText(application.getMcUser().getCn());
        playerAdapter = new PersonImgAdapter(this);
        listView.setAdapter(playerAdapter);
        startTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(start, startTimeTv);
            }
        });
        endTimeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickTime(end, endTimeTv);
            }
        });
        rePeatTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MeetingEditActivity.this, RepeatCycleActivity.class), REQUEST_REPEAT);
            }
        });
        tv_remind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MeetingEditActivity.this, RemindActivity.class).putExtra("fdid", remind), REQUEST_REMIND);
            }
        });
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(URL.APP_PACKAGE_NAME + ".ContactChooserActivity");
                intent.putExtra("isChoonse", true);
                intent.putExtra("isSingle", false);
                startActivityForResult(intent, REQUEST_PLAYERS);
            }
        });
        // The defaults are drawn first, so the form is filled while load is still fetching.
        refreshViews();
        if (item != null) {
            load();
        }
    }

    /**
     * Redraws every field from state; each change of state must be followed by this call, or the
     * form shows stale values.
     */
    void refreshViews() {
        startTimeTv.setText(timeFormat.format(start.getTime()));
        endTimeTv.setText(timeFormat.format(end.getTime()));
        rePeatTv.setText(RepeatRule.NAMES[repeat]);
        // Whole hours are shown for 60 or more with integer division: 90 gives "提前1小时", 30 gives
        // "提前30分钟", -1 gives "无".
        tv_remind.setText(remind == -1 ? "无" : remind >= 60 ? "提前" + (remind / 60) + "小时" : "提前" + remind + "分钟");
        tv_players.setText(String.valueOf(players.size()));
        playerAdapter.replaceAll(players);
        playerAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a date dialog, then a time dialog; target changes only when the time is confirmed, so
     * cancelling either dialog leaves it as it was. Moving the start does not move the end; save
     * checks their order.
     */
    void pickTime(final Calendar target, final TextView view) {
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, final int year, final int month, final int day) {
                new TimePickerDialog(MeetingEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // Month is zero-based in both DatePicker and Calendar, so it passes
                        // through as it is; this set leaves hour and minute alone, so the two
                        // lines after it set them.
                        target.set(year, month, day);
                        target.set(Calendar.HOUR_OF_DAY, hour);
                        target.set(Calendar.MINUTE, minute);
                        refreshViews();
                    }
                }, target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE), true).show();
            }
        }, target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH)).show();
    }

    void load() {
        showLoading();
        // The fetch runs on the io scheduler and its results come back on the main thread;
        // registering it with addDisposable ties it to this screen.
        addDisposable(ScheduleClient.getInstance().getRestClient().getUserCalendar(item.getUcalendarid())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserCalendarResult>() {
                    @Override
                    public void accept(UserCalendarResult result) throws Exception {
                        hideLoading();
                        // Any failure closes the screen, because an item cannot be edited without
                        // its data.
                        if (result != null && result.isSuccess() && result.getData() != null) {
                            // A ParseException from bind is thrown out of accept; RxJava 2 then
                            // hands it to the error consumer below, so a bad time also ends in the
                            // failure toast and finish.
                            bind(result.getData());
                        } else {
                            Toast.makeText(MeetingEditActivity.this, R.string.schedule_load_failed, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        Toast.makeText(MeetingEditActivity.this, R.string.schedule_load_failed, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }));
    }

    /**
     * Overwrites the defaults with the saved entry; attendees with role 1 are left out of players.
     */
    void bind(UserCalendarResult.DataBean data) throws ParseException {
        docSubject.setText(data.getSubject());
        fdDetails.setText(data.getDescription());
        fdPlace.setText(data.getLocation());
        start.setTime(timeFormat.parse(data.getStarttime()));
        end.setTime(timeFormat.parse(data.getEndtime()));
        repeat = RepeatRule.fromRule(data.getRecurringrule());
        remind = data.getReminder();
        // Cleared first so that binding again does not duplicate attendees.
        players.clear();
        if (data.getAttendees() != null) {
            for (UserCalendarResult.DataBean.AttendeesBean a : data.getAttendees()) {
                if (a.getRole() != 1) {
                    players.add(a.getAttendeeid());
                }
            }
        }
        refreshViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled sub-screen, or one that returns no Intent, leaves all state unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_REMIND) {
            // A missing extra gives -1, that is no reminder.
            remind = data.getIntExtra("remind", -1);
        } else if (requestCode == REQUEST_REPEAT) {
            // Clamped to 0..3, e.g. 5 becomes 3 and -1 becomes 0.
            repeat = Math.max(0, Math.min(3, data.getIntExtra("repeat", 0)));
        } else if (requestCode == REQUEST_PLAYERS && data.getStringArrayExtra("uids") != null) {
            // Merges with the current list: uids already present and the signed-in user are
            // skipped, so choosing again only adds new people.
            for (String uid : data.getStringArrayExtra("uids")) {
                if (!players.contains(uid) && !uid.equals(application.getMcUser().getUid())) {
                    players.add(uid);
                }
            }
        }
        refreshViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SAVE, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == MENU_SAVE) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Nothing is sent until the subject is non-empty and the end is not before the start.
     */
    void save() {
        String subject = docSubject.getText().toString().trim();
        if (TextUtils.isEmpty(subject)) {
            Toast.makeText(this, "请输入主题", Toast.LENGTH_SHORT).show();
            return;
        }
        // Equal start and end pass; only an end strictly earlier than the start is refused.
        if (end.before(start)) {
            Toast.makeText(this, "结束时间不能早于开始时间", Toast.LENGTH_SHORT).show();
            return;
        }
        // Kept final so the success callback can post the start time that was saved.
        final String startText = timeFormat.format(start.getTime());
        // A LinkedHashMap keeps the keys in insertion order, so the JSON fields come out in this
        // order.
        Map<String, Object> calendar = new LinkedHashMap<>();
        calendar.put("subject", subject);
        calendar.put("description", fdDetails.getText().toString().trim());
        calendar.put("location", fdPlace.getText().toString().trim());
        // The format drops seconds, so ":00" is appended, e.g. 15:00 is sent as 15:00:00.
        calendar.put("starttime", startText + ":00");
        calendar.put("endtime", timeFormat.format(end.getTime()) + ":00");
        calendar.put("isalldayevent", 0);
        calendar.put("recurringrule", RepeatRule.toRule(repeat));
        calendar.put("reminder", remind);
        // 1 when there is at least one attendee, else 0.
        calendar.put("instancetype", players.isEmpty() ? 0 : 1);
        calendar.put("attendees", players);
        String json = new Gson().toJson(calendar);
        ScheduleClient client = ScheduleClient.getInstance();
        showLoading();
        // With no item a new entry is added under the signed-in user's uid; otherwise the edited
        // entry is replaced by its ucalendarid.
        addDisposable((item == null ? client.addCalendar(application.getMcUser().getUid(), json)
                : client.updateCalendar(item.getUcalendarid(), json))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult result) throws Exception {
                        hideLoading();
                        if (result != null && result.isSuccess()) {
                            // Posted before finish, so the listening screens reload as this one
                            // closes.
                            EventBus.getDefault().post(new ScheduleResult2.ScheduleResponse(ScheduleResult2.Outcome.Success, startText));
                            finish();
                        } else {
                            // On failure the screen stays open, keeping the input for another try;
                            // a null result shows a generic message instead of the server's.
                            Toast.makeText(MeetingEditActivity.this, result == null ? "保存失败" : result.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        // A network or parsing error also keeps the screen open with the input
                        // intact.
                        Toast.makeText(MeetingEditActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }));
    }
}
