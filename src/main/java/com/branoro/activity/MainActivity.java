/*
 * Hosts the home screen after login and reacts to app-wide events delivered through EventBus.
 * onCreate reads the "from" extra to decide whether to open the unlock page, installs HomeFragment
 * and a connectivity receiver, and reports a one-time install event. A successful login starts an
 * organization check off the main thread; that check picks a ConnectService sync mode and, when
 * the data is complete, checks for an app update. Update results, download progress and
 * interruptions come back as events that drive a progress dialog and then the installer. A failed
 * login, a user mismatch and logout end in a dialog or a return to LoginActivity, while theme and
 * language changes restart this activity in a fresh task.
 */
package com.branoro.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.meicloud.aop.AOPPoint;
import com.branoro.ConnectApplication;
import com.branoro.bean.CallBean;
import com.branoro.bean.ChatBean;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.NotificationBean;
import com.branoro.bean.OrganizationBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.SplashAdBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.widget.RadialProgressWidget;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.LoginEventMc;
import com.branoro.events.RefreshLanguageEventMc;
import com.branoro.events.RefreshThemeEventMc;
import com.branoro.fragment.HomeFragment;
import com.branoro.fragment.McDialogFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.CacheInfoEvent;
import com.branoro.im.sdk.events.TeamLoadedFailedEvent;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.model.CacheInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.VersionInfo;
import com.branoro.map.sdk.rest.result.CheckUpdate;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.branoro.service.ConnectService;
import com.branoro.type.MainFromType;
import com.branoro.utils.AppUtil;
import com.branoro.utils.FragmentUtil;
import com.branoro.utils.KickedReasonUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面
 *
 */
public class MainActivity extends McBaseActivity {

    /**
     * Created and registered in onCreate, unregistered in onDestroy through the private helpers at
     * the end of the class.
     */
    private ConnectionChangeReceiver mConnectionChangeReceiver;

    public static boolean isTouchable = true;

    /**
     * Launch source read from the "from" extra; it stays null when the activity is started without
     * that extra.
     */
    private MainFromType from;
    private HomeFragment homeFragment;
    /**
     * Set only when the user accepts an update; the progress and interruption handlers test it for
     * null because their events can arrive before any download dialog exists.
     */
    private Dialog mProgressDialog;
    boolean checkAppUpdate = false;
    /**
     * Guard read by the filter in checkForUpgrade; it is true while an update dialog is on screen.
     */
    boolean isUpdateDialogShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place when the base class's onCreate
        // runs.
        super.noActionBar = true;
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//清除FLAG_FULLSCREEN  否则无法显示状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);//设置不全屏显示 清除FLAG_FULLSCREEN，会使布局发生变化
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        // getExtras returns null when the intent carries no extras, hence the null check before
        // reading "from".
        Bundle extra = getIntent().getExtras();
        if (extra != null && extra.containsKey("from")) {
            from = (MainFromType) extra.getSerializable("from");
            if (from != null) {
                MLog.i("MainActivity from: %s", from.name());
                // The unlock page opens here only on the cold-start paths from splash or guide,
                // and only when a lock pattern is both enabled and set; restarts with MAIN or
                // FRON_FROM_BACK skip it.
                if ((from == MainFromType.SPLASH || from == MainFromType.GUIDE)) { //启动页或者引导页
                    if (SettingBean.getInstance().isLockPatternEnable() && SettingBean.getInstance().isLockPatternSet()) {
                        patternBean.gotoUnlockPage();
                    }
                }
            }
        }
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver();
        // Kept in a field because onKeyUp and onBackPressed offer the back key to this fragment
        // before anything else.
        homeFragment = new HomeFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), homeFragment, R.id.main);

        // The flag is cleared before reporting, so the install event goes out once; on every later
        // launch getBoolean returns false and this block is skipped.
        if (ConfigBean.getInstance().getBoolean("sys_after_install")) {

            ConfigBean.getInstance().config("sys_after_install", false);

            //上传安装类事件
            Countly.sharedInstance().install();
        }
        AOPPoint.showInMain(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on the first start.
        NotificationBean.getInstance().cancel();
        // Points the network dialog helper at this activity; unregisterReceiver releases it again.
        ConnectionChangeReceiver.NetworkDialogHelper.getInstance().setActivity(this);
        MIMClient.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Restarts this activity with NEW_TASK and CLEAR_TASK, which empties the back stack so the new
     * instance builds its layout with the current theme or language.
     */
    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // MAIN is neither SPLASH nor GUIDE, so the restarted onCreate does not open the unlock
        // page.
        intent.putExtra("from", MainFromType.MAIN); //重启MainActivity
        startActivity(intent);
        finish();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshThemeEventMc event) {
        goToMainActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshLanguageEventMc event) {
        goToMainActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEventMc event) {
    }

    /**
     * The back key is consumed here without calling super. The home fragment and the back stack
     * take it first, as in onBackPressed; otherwise the app goes to the home screen instead of
     * finishing this activity.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = true;
            // homeFragment.onBackPressed returns true when the fragment handled the key, and
            // popBackStackImmediate returns true only if an entry was popped; either one ends
            // handling here. For example, with one entry on the back stack the entry is popped,
            // and with none the code falls through to the home screen.
            if ((homeFragment != null && homeFragment.onBackPressed()) || getSupportFragmentManager().popBackStackImmediate()) {
                return result;
            }
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            // Marks the app as locked so that the next onResume in McBaseActivity, after the user
            // comes back, starts the unlock activity.
            application.setLock(true);
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Same order as onKeyUp, but an empty back stack lets the default behaviour finish the
        // activity; popBackStack here is queued rather than run immediately.
        if (homeFragment == null || !homeFragment.onBackPressed()) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                fm.popBackStack();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamLoadedFailedEvent event) {
        ToastBean.getInstance().showToast(getString(R.string.mc_hit_get_teams_failed));
    }

    /**
     * Sticky, so the last AuthEvent posted before this activity registered is still delivered;
     * priority 5 puts this subscriber ahead of lower-priority subscribers on the main thread.
     */
    @Subscribe(priority = 5, sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final AuthEvent event) {
        switch (event.getAuthType()) {
            case LOGIN_SUCCESS:
                // Starts the organization check, which later starts ConnectService and possibly
                // the update check.
                initOrganizationIsInit();
                /**
                 * 初始化CallBean单例
                 */
                CallBean.getInstance();
                // ChatBean sends what modules post without a chat open (group-send assistant,
                // red-packet notices), so it is registered from the login on.
                ChatBean.getInstance();
                // Settings are reloaded before checkSettingFirstTime reads the three notification
                // switches from SettingBean.
                SettingBean.getInstance().reloadClientCache();
                checkSettingFirstTime();
                break;
            case LOGIN_FAILED:
                // The loading dialog is passed false while the logout runs.
                showLoading(false);
                LoginBean.getInstance().doLogout(new LoginBean.LogoutListener() {
                    @Override
                    public void onSuccess() {
                        AOPPoint.loginOut();
                        hideLoading();
                        bringAppFrontFromBack();
                        // The message joins the optional code in brackets and the optional text:
                        // code "401" with text "token expired" gives "[401] token expired"; with
                        // both empty the dialog shows an empty message.
                        StringBuilder sb = new StringBuilder();
                        if (!TextUtils.isEmpty(event.getFailedCode())) {
                            sb.append("[" + event.getFailedCode() + "] ");
                        }
                        if (!TextUtils.isEmpty(event.getFailedMsg())) {
                            sb.append(event.getFailedMsg());
                        }
                        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                .setMessage(sb.toString())
                                .setPositiveButton(R.string.reconnect, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Reconnect retries the login through doLoginDelay instead
                                        // of leaving the screen.
                                        LoginBean.getInstance().doLoginDelay();
                                    }
                                })
                                .setNegativeButton(com.melletix.k9.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clears the application data, then runs the LogoutEvent
                                        // handler directly; that handler never reads its argument,
                                        // so null is passed.
                                        ConnectApplication.getInstance().clearData();
                                        onEvent((LogoutEvent) null);
                                    }
                                })
                                .setCancelable(false)
                                .create();
                        if (dialog != null) {
                            // The dialog is wrapped in a McDialogFragment and shown through the
                            // fragment manager, with cancelling off at both the dialog and the
                            // fragment level.
                            McDialogFragment dialogFragment = McDialogFragment.newInstance(dialog);
                            dialogFragment.setCancelable(false);
                            dialogFragment.showDialog(getSupportFragmentManager());
                        }
                    }
                });
                break;
        }

        MLog.d("Login#onEvent " + event.getAuthType().name());
    }

    /**
     * 首次同步消息提醒设置，并在通知被关闭时提示一次
     */
    private void checkSettingFirstTime() {
        application.doInBackground(new Runnable() {
            @Override
            public void run() {
                // Only when the server has no cached settings yet, the three local switches (plain
                // push, voice, vibrate) are uploaded once; the check and the upload run on a
                // background thread.
                if (MIMClient.getManager(SettingManager.class).isFirstCache()) {
                    CacheInfo info = new CacheInfo();
                    info.setPush_plain(SettingBean.getInstance().isNotifyMessageEnable());
                    info.setPush_voice(SettingBean.getInstance().isMessageVoiceEnable());
                    info.setPush_shake(SettingBean.getInstance().isMessageVibrateEnable());
                    MIMClient.getManager(SettingManager.class).syncCache(info);
                }
            }
        });

        // The tip is shown at most once ever: the config flag is set before the dialog appears,
        // whichever button is pressed.
        if (!NotificationBean.isNotificationEnabled(this)
                && !ConfigBean.getInstance().getBoolean("user_show_notification_disable_tips")) {
            ConfigBean.getInstance().config("user_show_notification_disable_tips", true);
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.mc_show_notification_disable_tips)
                    .setPositiveButton(R.string.go_setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppUtil.startInstalledAppDetailsActivity(MainActivity.this);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    private void bringAppFrontFromBack() {
        // Acts only when the app is flagged locked, as onKeyUp does when back sends the app to the
        // home screen.
        if (ConnectApplication.getInstance().isLock()) {
            Intent twoIntent = new Intent(this, MainActivity.class);
            // FRON_FROM_BACK is not SPLASH or GUIDE, so a new instance started by this intent does
            // not open the unlock page from onCreate.
            twoIntent.putExtra("from", MainFromType.FRON_FROM_BACK); //切换到前台
            startActivity(twoIntent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs the new extra; setIntent is not called, so getIntent and the from field keep
        // the values of the first launch.
        MLog.d("MainActivity#onNewIntent " + intent.getSerializableExtra("from"));
    }

    /**
     * Ignores its argument, so callers in this class pass null; it opens LoginActivity and closes
     * this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final LogoutEvent event) {
        hideLoading();
        LoginActivity.intent(this).start();
        finish();
    }

    /**
     * Sticky and delivered on a background thread, so updateHomeInfo runs off the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MdEvent.GetUserInfoEvent event) {
        switch (event.getState()) {
            case Success:
                new SplashAdBean(this).updateHomeInfo();
                // An empty Observable completes at once; it serves only to move the user check
                // onto the main thread and to drop it if the activity is destroyed first.
                Observable observable = Observable.empty();
                observable.observeOn(AndroidSchedulers.mainThread())
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                MapUserInfo userinfo = MapSDK.getCurrentUser();
                                // When the map user's uid differs from the IM username, the
                                // session is treated as replaced by another login; when there is
                                // no current map user, no dialog appears.
                                if (userinfo != null && !TextUtils.equals(userinfo.getUid(), MIMClient.getUsername())) {
                                    showKickedDialog();
                                }
                            }
                        })
                        .subscribe();


                break;
        }
    }

    public void showKickedDialog() {
        showLoading(false);

        // Logs out immediately, and only after the logout succeeds does the dialog appear; its
        // only button leads to the login screen.
        LoginBean.getInstance().doLogoutImmediately(new LoginBean.LogoutListener() {
            @Override
            public void onSuccess() {
                hideLoading();
                bringAppFrontFromBack();
                // Brings the task back to MainActivity before the dialog is added to this
                // activity's fragment manager.
                ConnectApplication.getInstance().goBackToActivity(MainActivity.class);
                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                        .setMessage(KickedReasonUtil.getReason("same account login"))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onEvent((LogoutEvent) null);
                            }
                        })
                        .setCancelable(false)
                        .create();
                if (dialog != null) {
                    McDialogFragment dialogFragment = McDialogFragment.newInstance(dialog);
                    dialogFragment.setCancelable(false);
                    dialogFragment.showDialog(getSupportFragmentManager());
                }
            }
        });
    }

    public void checkForUpgrade() {
        // The request runs on the io scheduler; the filter drops null, failed or empty results,
        // and any result that arrives while an update dialog is already showing.
        MapSDK.provideMapRestClient(this).checkUpdate().subscribeOn(Schedulers.io()).filter(new Predicate<Result<CheckUpdate>>() {
            @Override
            public boolean test(Result<CheckUpdate> result) throws Exception {
                return result != null && result.isSuccess() && result.getData() != null && !isUpdateDialogShow;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new MapObserver<Result<CheckUpdate>>() {
                    @Override
                    public void onSuccess(Result<CheckUpdate> updateResult) throws Exception {
                        showDownloadDialog(updateResult.getData().getLatestVersion());
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        MLog.e(t);
                    }
                });
    }

    private void showDownloadDialog(final VersionInfo versionInfo) {
        // The version info is stored in PluginBean before the check, so it is recorded even when
        // no newer version exists.
        PluginBean.getInstance(this).setNewVersionInfo(versionInfo);
        if (versionInfo != null && versionInfo.hasNewVersion()) {
            checkAppUpdate = false;
            // Cleared when a dialog button is pressed or the dialog is cancelled. Until then checkForUpgrade ignores
            // further results, so dialogs do not stack.
            isUpdateDialogShow = true;
            bringAppFrontFromBack();
            // The tip is the formatted string with the version, followed by the release notes on a
            // new line.
            String tips = String.format(getString(R.string.tips_version_update), versionInfo.getVersion());
            String releaseNote = versionInfo.getReleaseNote();
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .setMessage(tips + "\n" + releaseNote)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            isUpdateDialogShow = false;
                        }
                    })
                    .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isUpdateDialogShow = false;
                            // The file name adds the version, so version "2.3.1" gives
                            // "ExampleApp2.3.1.apk" under URL.CACHE_PATH.
                            String appName = "ExampleApp" + versionInfo.getVersion() + ".apk";
                            final BaseDownloadTask task = MapSDK.getUpdateAppTask(URL.getDownloadUrl(versionInfo.getBundle()), URL.CACHE_PATH, appName);
                            mProgressDialog = DialogUtil.showRadialProgressDialog(activity, versionInfo.getVersion());
                            mProgressDialog.setCanceledOnTouchOutside(false);
                            // A forced update cannot be cancelled; otherwise cancelling the
                            // progress dialog pauses the download task.
                            mProgressDialog.setCancelable(!versionInfo.isForceUpdate());
                            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    task.pause();
                                }
                            });
                            // The dialog is shown before the task starts, so the first progress
                            // event already finds it.
                            mProgressDialog.show();
                            task.start();
                        }
                    })
                    .setCancelable(false);
            // For a forced update no cancel button is added, and the builder is not cancelable, so
            // OK is the only way out.
            if (!versionInfo.isForceUpdate()) {
                builder.setNegativeButton(com.melletix.k9.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isUpdateDialogShow = false;
                    }
                });
            }

            AlertDialog dialog = builder.create();

            if (dialog != null) {
                McDialogFragment dialogFragment = McDialogFragment.newInstance(dialog);
                dialogFragment.setCancelable(false);
                dialogFragment.showDialog(getSupportFragmentManager());
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshAppUpdateProgressEvent event) {
        try {
            // Progress follows a small protocol: Integer.MIN_VALUE means failure, 0 to 100 is a
            // percentage, and any larger value means complete, with the file path in the event.
            if (event.getProgress() == Integer.MIN_VALUE) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                MLog.d("download fail");
            } else if (event.getProgress() <= 100) {
                if (mProgressDialog != null) {
                    // Shows the dialog again if it was hidden, for instance after a cancel, when
                    // further progress arrives.
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                    RadialProgressWidget radialProgressWidget = (RadialProgressWidget) mProgressDialog.findViewById(com.branoro.R.id.radial_view);
                    // Progress 57 sets the radial widget to 57, and invalidate redraws it.
                    radialProgressWidget.setCurrentValue(event.getProgress());
                    radialProgressWidget.invalidate();
                }
            } else {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                MLog.d("download complete");
                MLog.d(event.getPath());
                // Hands the downloaded file at the event's path to the package installer.
                SystemUtil.installApk(activity, event.getPath());
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption interruption) {
        // Dismisses the dialog but keeps the reference, so later progress events can show it
        // again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.RefreshLanguageEvent event) {
        // Restarts this activity in a fresh task, as the other theme and language handlers do.
        goToMainActivity();
        finish();
    }

    /** The notification settings the IM server holds changed (here or on another device). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CacheInfoEvent event) {
        // Settings are reloaded before RecModeChangeEvent is posted, so its subscribers read the
        // new values.
        SettingBean.getInstance().reloadClientCache();
        // mute / do-not-disturb of groups and service accounts may have changed with it
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.branoro.events.RecModeChangeEvent());
    }


    /**
     * 检查组织架构是否已初始化
     */
    private boolean checkOrganizationIsInit() {
        // Returns false when a count is zero and also when the query throws SQLException, which is
        // printed and swallowed.
        boolean isInit = false;
        try {
            long organizationCount = OrganizationUserDao.getInstance().getDao().countOf();
            long organizationUserCount = OrganizationUserDao.getInstance().getDao().countOf();
            isInit = organizationCount > 0 && organizationUserCount > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isInit;
    }

    private void initOrganizationIsInit() {
        // The counts run on the io scheduler, and the map step runs there too, so the further DAO
        // query and privilege read stay off the main thread.
        Flowable.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return checkOrganizationIsInit();
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Function<Boolean, Boolean>() {
                    @Override
                    public Boolean apply(Boolean isInit) throws Exception {

                        // Throws if the privileges info or its contact access is null; the error
                        // consumer then logs it and no service is started.
                        String infoContactAccess = ConnectApplication.getInstance().getPrivilegesInfo().getContact_access().toString();

                        boolean checkUser = false;
                        if (isInit) {
                            //检查组织架构中当前用户是否存在
                            checkUser = OrganizationUserDao.getInstance().queryForId(MapSDK.getUid(), MIMClient.getAppKey()) != null;
                        }

                        // True only when the data is present, the current user's row exists and
                        // the stored contact access equals the configured one; for example, counts
                        // above zero, a found row and equal strings give true, while differing
                        // strings force a sync.
                        return isInit && checkUser && TextUtils.equals(infoContactAccess, OrganizationBean.getInstance().getConfigContactAccess()) ? true : false;
                    }
                })
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isInit) throws Exception {
                        Intent intentService = new Intent(MainActivity.this, ConnectService.class);
                        // With complete data the service runs in default mode and the update check
                        // starts at once; in the other branch no update check starts here, and
                        // only the HideSyncLoadingEvent handler calls checkForUpgrade.
                        if (isInit) {
                            /**
                             * 组织架构已完整
                             */
                            intentService.putExtra(ConnectService.EXTRA_SYNC_MODE, ConnectService.FLAG_DEFAULT);

                            checkForUpgrade();
                        } else {
                            /**
                             * 组织架构不完整，按当前用户是否存在选择同步方式
                             */
                            OrganizationBean.getInstance().showProgressDialog(MainActivity.this, false);
                            String mUid = MapSDK.getUid();
                            // A missing row for the current user selects FLAG_FORCE_SYNC_ORG;
                            // otherwise FLAG_SYNC_ORG.
                            boolean orgDownload = OrganizationUserDao.getInstance().queryForId(mUid, MIMClient.getAppKey()) == null;
                            intentService.putExtra(ConnectService.EXTRA_SYNC_MODE, orgDownload ? ConnectService.FLAG_FORCE_SYNC_ORG : ConnectService.FLAG_SYNC_ORG);
                        }
                        startService(intentService);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Uses the default thread mode; checkForUpgrade subscribes on io and observes on the main
     * thread, so it does not depend on the posting thread.
     */
    @Subscribe
    public void onEvent(UpdateAppEvent event) {
        checkForUpgrade();
    }

    @Subscribe
    public void onEvent(HideSyncLoadingEvent event) {
        checkForUpgrade();
    }

    //注册广播
    private void registerReceiver() {

        mConnectionChangeReceiver = new ConnectionChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Listens only for connectivity changes.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mConnectionChangeReceiver, intentFilter);
    }

    //销毁广播
    private void unregisterReceiver() {
        if (mConnectionChangeReceiver != null) {
            // The dialog helper is released before the receiver is unregistered; the null check
            // skips both steps if registration never happened.
            ConnectionChangeReceiver.NetworkDialogHelper.getInstance().release();
            unregisterReceiver(mConnectionChangeReceiver);
        }
    }

}
