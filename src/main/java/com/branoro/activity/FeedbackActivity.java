/*
 * Feedback screen for the logged-in user: it shows server-supplied feedback templates as check
 * boxes, accepts free text with a remaining-character counter, and posts the feedback through the
 * map REST client, closing the screen on success. onCreate binds the views and calls afterViews,
 * which wires the listeners and starts updateQuickFeedbackSelected; that call fills the check
 * boxes through refreshCheckBoxView. The fields id and content hold the last checked template, and
 * sendComment falls back on content when the text box is blank. Typing the exact command string
 * into the input, or tapping the action bar title ten times with at most two seconds between taps,
 * opens a diagnostics dialog built in handleSpecialInstruction. Both network calls return at once
 * when no last-login uid is stored, and both are bound to the activity's destroy event.
 */
package com.branoro.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.bean.WalletNewBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.connect.R;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.Template;
import com.branoro.map.sdk.rest.error.MapRestErrorHandler;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;
import com.tencent.bugly.crashreport.CrashReport;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 意见反馈
 */
public class FeedbackActivity extends McBaseActivity {
    /**
     * view to bind
     */
    @BindView(R.id.selected_list)
    RadioGroup selected_list;
    @BindView(R.id.select_ll)
    LinearLayout select_ll;
    @BindView(R.id.word_count)
    TextView word_count;
    @BindView(R.id.input_feedback)
    EditText input_feedback;

    @BindView(R.id.commit)
    Button commit;

    @BindView(R.id.scroll_view)
    ScrollView scroll_view;
    /**
     * parameter variable
     */
    String base_appkey; //appKey
    String setting_about_feedback; //意见反馈

    LayoutInflater layoutInflater;

    MapRestErrorHandler mdRestErrorHandler;
    
    /**
     * Used only by the radio-button path: the checked-change listener sets it so the click that
     * has just checked a button does not uncheck it again in addListener.
     */
    private boolean checkChange = false;
    /**
     * Maximum length shown by word_count; the counter shows limit minus the typed length, so 35
     * typed characters show 165.
     */
    private int limit = 200;
    /**
     * Template id of the last checked option, passed to sendComment by commit.
     */
    private String id;
    /**
     * Every check box created by refreshCheckBoxView; the touch handler scans it to clear the
     * other boxes.
     */
    final List<CheckBox> boxes = new ArrayList<>();
    /**
     * Summary of the last checked template, empty until a box is checked; sendComment sends it
     * when the typed text is blank.
     */
    String content = "";
    /**
     * Kept so the previous countdown toast can be cancelled before the next one, which keeps
     * toasts from queuing.
     */
    private Toast toast;
    /**
     * Time of the previous title tap; 0 means no tap sequence is in progress.
     */
    private long clickTimeMillis;
    /**
     * Taps still needed before the diagnostics dialog opens; reset to 10 after the dialog opens or
     * after a pause longer than two seconds.
     */
    private int times = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Binding has to follow setContentView so the views exist, and afterViews runs last
        // because it uses the bound fields and the strings loaded here.
        ButterKnife.bind(this);
        /**init*/
        layoutInflater = LayoutInflater.from(context);
        setting_about_feedback = getString(R.string.setting_about_feedback);
        base_appkey = getString(com.branoro.wrap.R.string.base_appkey);
        afterViews();
    }

    /**
     * Sets up the action bar, the counter, the input listeners and the commit button, starts the
     * template request, and arms the title-tap counter.
     */
    void afterViews() {
        mdRestErrorHandler = MapRestErrorHandler.getInstance(this);
        getCustomActionBar().setTitle(setting_about_feedback);
        getCustomActionBar().showBottomLine(true);
        word_count.setText(String.valueOf(limit));
        input_feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit compares the whole text with the command string, so typing it exactly
                // opens the diagnostics dialog.
                handleSpecialInstruction(s.toString());
                // Counts down from limit as text is added or removed.
                word_count.setText(String.valueOf(limit - s.length()));
            }
        });
        input_feedback.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (v.getId() == R.id.input_feedback) {
                            changeScrollView();
                        }
                        break;
                }
                // Returning false leaves the touch to the EditText, so it still takes focus and
                // shows the keyboard while the delayed scroll runs.
                return false;
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        // 请求服务器数据
        updateQuickFeedbackSelected();

        // 设置特殊状能
        getCustomActionBar().getTitleView().setOnClickListener(new View.OnClickListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onClick(View v) {
                // Decremented on every tap, including the first tap of a sequence. Taps one to ten
                // bring it from 9 to 0, the countdown toast shows on taps six to nine (4 to 1
                // left), and tap ten opens the dialog.
                times--;
                long currentClickTimeMillis = System.currentTimeMillis();
                if (clickTimeMillis == 0) {
                    clickTimeMillis = currentClickTimeMillis;
                } else if (currentClickTimeMillis - clickTimeMillis <= 2000L) {
                    clickTimeMillis = currentClickTimeMillis;
                    if (times < 5 && times > 0) {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(context, String.format("还有%d次开启特殊指令模式", times), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    if (times == 0) {
                        handleSpecialInstruction("example-command");
                        clickTimeMillis = 0L;
                        times = 10;
                    }
                } else {
                    // A slower tap drops the sequence, so the next tap starts again from 9.
                    clickTimeMillis = 0L;
                    times = 10;
                }
            }
        });
    }

    /**
     * 处理特殊指令模式
     */
    private void handleSpecialInstruction(String instruction) {
        if (!TextUtils.isEmpty(instruction) && TextUtils.equals(instruction, "example-command")) {
            // Item order must match the switch indices 0 to 9 below. The state labels are computed
            // once, when the dialog is built: loginCode 1 shows "NO" and heartBeatCode 3 shows
            // "Yes".
            CharSequence[] cs = new CharSequence[] {"Glide clear", "Change wallet partner", "App Permission",
                    "ALl Unread", String.format("IM Log is enable: %s", MIMClient.isDebug() + ""), String.format("IM Login Failed: %s", MIMClient.getIMCommand().loginCode == 1 ? "NO" : "YES"),
                    "Test bugly crash", String.format("HeartBeat log open: %s", MIMClient.getIMCommand().heartBeatCode == 3 ? "Yes" : "NO"),
                    "Debug Organization", "App version"};
            AlertDialog.Builder al_instruction = new AlertDialog.Builder(this);
            // Not cancelable, so the dialog closes only through an item tap or the OK button.
            al_instruction.setCancelable(false);
            al_instruction.setItems(cs, new DialogInterface.OnClickListener() {
                @SuppressLint("DefaultLocale")
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // The memory cache is cleared on the main thread. The disk cache is
                            // cleared on a new thread because Glide requires clearDiskCache to run
                            // off the main thread, and the success toast is shown from that
                            // thread.
                            Glide.get(getApplicationContext()).clearMemory();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.get(getApplicationContext()).clearDiskCache();
                                    ToastBean.getInstance().showToast("Glide clearMemory and clearDiskCache successfully!");
                                }
                            }).start();
                            break;
                        case 1:
                            // Prompts for a new wallet partner value; WalletNewBean stores it only
                            // when OK is pressed, and Cancel discards it.
                            View view = LayoutInflater.from(context).inflate(com.branoro.wrap.R.layout.view_plugin_dialog, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(FeedbackActivity.this);
                            builder.setTitle("Please input new wallet partner");
                            builder.setView(view);
                            builder.setCancelable(false);
                            // The password field of the plugin dialog layout is reused here as a
                            // plain text input.
                            EditText partnerInput = (EditText) view.findViewById(com.branoro.wrap.R.id.input_password);
                            partnerInput.setHint("Please input");
                            builder.setNegativeButton(com.melletix.k9.R.string.cancel, null);
                            builder.setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WalletNewBean.getInstance(FeedbackActivity.this.context).setBaseNewWalletPartner(partnerInput.getText().toString());
                                }
                            });
                            builder.create().show();
                            break;
                        case 2:
                            // Shows each access flag and limit from UserAppAccessBean in a single
                            // message.
                            UserAppAccessBean userAppAccess = UserAppAccessBean.getInstance();
                            new AlertDialog.Builder(FeedbackActivity.this)
                                    .setTitle("用户权限")
                                    .setMessage("协作圈权限:" + userAppAccess.hasTeamZoneAccess()
                                                    + "\n钱包权限:" + userAppAccess.hasWalletAccess()
                                                    + "\n同事圈权限:" + userAppAccess.hasEmployeeZoneAccess()
                                                    + "\n发送图片权限:" + userAppAccess.hasImageAccess()
                                                    + "\n保存图片到本地相册:" + userAppAccess.hasImageSaveAccess()
                                                    + "\n发送文件权限:" + userAppAccess.hasFileAccess()
                                                    + "\n发送文件大小:" + userAppAccess.getFileLimit()
                                                    + "\n选择部门或人员创建群聊:" + userAppAccess.hasGroupWithDepartAccess()
                                                    + "\n美信电话:" + userAppAccess.hasMeixinPhoneAccess()
                                                    + "\n邮箱:" + userAppAccess.hasEmailAccess()
                                                    + "\n创建群聊成员数量:" + userAppAccess.getGroupLimit()
                                                    + "\n红包:" + userAppAccess.hasRedPackageAccess()
                                                    + "\n关闭水印开关:" + userAppAccess.hasImageWaterMark()
                                                    + "\n创建群聊权限:" + userAppAccess.hasGroupAccess()
                                                    + "\n群发助手权限" + userAppAccess.hasGROUP_ASSIST()
                                                    + "\n跨域建群权限" + userAppAccess.getGroupCrossKeyList().toString()
                                    )
                                    .setPositiveButton("确认", null).show();
                            break;
                        case 3:
                            Observable.just(MIMClient.getUsername())
                                    .map(new Function<String, String>() {
                                        @Override
                                        public String apply(@NonNull String username) throws Exception {
                                            // Wraps the user name in % for a LIKE match, so "abc"
                                            // becomes "%abc%" and matches any atIds value that
                                            // contains it.
                                            return "%" + username + "%";
                                        }
                                    })
                                    .map(new Function<String, Boolean>() {
                                        @Override
                                        public Boolean apply(@NonNull String username) throws Exception {
                                            boolean result = false;
                                            try {
                                                // Clears readIds on messages whose delivery state is
                                                // 0 and that mention the user. The exception is
                                                // caught, so a failure turns into false and the
                                                // toast reports it instead of an error reaching the
                                                // subscriber.
                                                SQLiteDatabase database = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
                                                String execSql = "UPDATE Message set `readIds` = '' where `msgDeliveryState` = "  + 0 + " and `atIds` like " + username;
                                                MLog.i("exec ----" + execSql + "------ on " + Thread.currentThread().getName());
                                                // The pattern is passed as a bound argument, not
                                                // concatenated into the statement.
                                                database.execSQL("UPDATE Message set `readIds` = '' where `msgDeliveryState` = 0 and `atIds` like ? ",
                                                        new String[] {username});
                                                result = true;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            return result;
                                        }
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(@NonNull Boolean success) throws Exception {
                                            ToastBean.getInstance().showToast(success ? "重置成功" : "重置失败");
                                        }
                                    });
                            break;
                        case 4:
                            // Toggles the IM debug flag; the new state shows in the label the next
                            // time the dialog opens.
                            MIMClient.setIsDebug(!MIMClient.isDebug());
                            break;
                        case 5:
                            // Flips loginCode between 1 and 2, which the item label reads back as
                            // "NO" or "YES".
                            MIMClient.set(MIMClient.getIMCommand().loginCode == 1 ? 2 : 1);
                            break;
                        case 6:
                            // Throws a test Java crash through the crash-report library.
                            CrashReport.testJavaCrash();
                            break;
                        case 7:
                            // Flips heartBeatCode between 3 and 4, which the item label reads back
                            // as "Yes" or "NO".
                            MIMClient.set(MIMClient.getIMCommand().heartBeatCode == 3 ? 4 : 3);
                            break;
                        case 8:
                            Intent intent = new Intent(FeedbackActivity.this, OrgDebugActivity.class);
                            startActivity(intent);
                            break;
                        case 9:
                            ToastBean.getInstance().showToast(String.format("Version: %s, Build: %d", URL.APP_VERSION, URL.APP_BUILD));
                            break;
                    }
                }
            });
            al_instruction.setPositiveButton(com.melletix.k9.R.string.ok, null);
            al_instruction.show();
        }
    }

    /**
     * Sends the feedback together with the id of the last checked template.
     */
    void commit(){
        sendComment(id);
    }

    /**
     * Chain: the trimmed text, or content when the text is blank, is checked for emptiness. A
     * non-empty value is posted on io, with a loading indicator shown and commit disabled until
     * the stream terminates. On success it shows thanks and finishes; on failure it only logs.
     */
    void sendComment(String feedbackId) {
        final String uid = ConfigBean.getInstance().get("sys_last_login_uid");
        // Without a stored last-login uid nothing is sent and no message is shown.
        if (TextUtils.isEmpty(uid)) return;

        // The text is read when the chain is built, so later edits do not change what is sent.
        Observable.just(input_feedback.getEditableText().toString().trim())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(@NonNull String s) throws Exception {
                        // With a blank input and a checked template whose summary is "X", the
                        // value "X" is sent.
                        return TextUtils.isEmpty(s) ? content : s;
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(@NonNull String content) throws Exception {
                        // Returning false completes the stream without a request; doOnTerminate
                        // still runs, so the loading indicator is hidden and commit is enabled
                        // again.
                        if (TextUtils.isEmpty(content)) {
                            ToastBean.getInstance().showToast(R.string.tips_no_feedback);
                            return false;
                        } else {
                            return true;
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<Result>>() {
                    @Override
                    public ObservableSource<Result> apply(@NonNull String content) throws Exception {
                        return MapSDK.provideMapRestClient(context).feedback(content);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        showLoading();
                        // Disabling commit for the whole request keeps repeated taps from posting
                        // the same feedback twice.
                        commit.setEnabled(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                        commit.setEnabled(true);
                    }
                })
                .compose(new Retry<Result>())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        ToastBean.getInstance().showToast(getString(com.branoro.wrap.R.string.thank_feedback));
                        // The screen closes only after a successful post; on failure it stays open
                        // with the text intact.
                        finish();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Loads the feedback templates with a loading indicator and retry, then builds the check
     * boxes; on failure it only logs, and the option list stays empty.
     */
    private void updateQuickFeedbackSelected() {
        final String uid = ConfigBean.getInstance().get("sys_last_login_uid");
        if (TextUtils.isEmpty(uid)) return;
        MapSDK.provideMapRestClient(context).getFeedbackTemplate()
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        showLoading();
                    }
                })
                .compose(new Retry<Result<List<Template>>>())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<List<Template>>>() {
                    @Override
                    public void onSuccess(Result<List<Template>> result) throws Exception {
                        refreshCheckBoxView(result);
                   }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * 更新回显的单选框数据，弃用
     */
    void refreshListView(final Result<List<Template>> result){
        if (result.getData() != null && result.getData().size() > 0) {
            for (int i = 0; i < result.getData().size(); i++) {
                RadioButton button=(RadioButton) layoutInflater.inflate(R.layout.view_radio_button, null);
                button.setText(result.getData().get(i).getSummary());
                // The view id equals the list index, so checkedId indexes result.getData()
                // directly.
                button.setId(i);
                addListener(button);
                selected_list.addView(button);
            }

            selected_list.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    checkChange = true;
                    id = result.getData().get(checkedId).getId();
                }
            });
        }
    }

    /**
     * 更新回显的多选框数据
     */
    void refreshCheckBoxView(final Result<List<Template>> result){
        if (result.getData() != null && result.getData().size() > 0) {
            for (int i = 0; i < result.getData().size(); i++) {
                CheckBox checkBox = (CheckBox) layoutInflater.inflate(R.layout.view_checkbox_button, null);
                // RadioGroup.LayoutParams extends LinearLayout.LayoutParams, so it fits select_ll;
                // the height of 50 dp is converted to pixels for this screen.
                checkBox.setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ScreenUtil.dip2px(this, 50)));
                checkBox.setText(result.getData().get(i).getSummary());
                // The id equals the list index, which is how the listeners find the matching
                // template.
                checkBox.setId(i);
                boxes.add(checkBox);
                select_ll.addView(checkBox);
                checkBox.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Runs on every touch event of a box and clears all boxes in list order.
                        // It stops early at the touched box if that box is already checked, so a
                        // box that is already chosen is not cleared here. Returning false lets the
                        // normal click then toggle the touched box. Example: with B checked, a
                        // touch on A clears B and the click checks A.
                        for(CheckBox box : boxes){
                            if(checkBox.getId() == box.getId()){
                                if( box.isChecked()){
                                    break;
                                }
                            }
                            box.setChecked(false);
                        }
                        return false;
                    }
                });
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only checking updates the selection; unchecking leaves id and content as
                        // they were.
                        if(isChecked) {
                            id = result.getData().get(checkBox.getId()).getId();
                            content = result.getData().get(checkBox.getId()).getSummary();
                        }
                    }
                });
            }
        }
    }

    /**
     * Makes a checked radio button uncheck on its next click. The click that checks it is skipped
     * because the checked-change listener, which runs before onClick, sets checkChange and the
     * flag is reset here.
     */
    void addListener(final RadioButton button){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkChange)
                    checkChange = false;
                else if (button.isChecked()) {
                    button.setChecked(false);
                }
            }
        });
    }

    /**
     * 打开键盘后编辑框随着键盘滚动
     */
    void changeScrollView() {
        addDisposable(Flowable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(@NonNull Long aLong) throws Exception {
                scroll_view.smoothScrollTo(0, scroll_view.getHeight());
            }
        }));

    }
}
