/*
 * Sets up a multi-process Android app and serves as the shared context that the IM, organisation
 * and common UI modules call into. onCreate records which process it is in and installs crash and
 * RxJava error handlers. In the main process it then installs the default EventBus, opens the
 * encrypted database of the last user and starts the IM client; the tools process only binds the
 * web AIDL service. Login moves through EventBus events: AuthEvent LOGIN_SUCCESS configures MapSDK
 * and requests user info, and GetUserInfoEvent success stores the credentials, posts
 * ReGetTeamsEvent and a sticky McLoginEvent. The interface methods read shared state (isLogin,
 * privilegesInfo, mailConfig, the thread pool), and clearData resets the credentials, the pool and
 * isLogin on logout.
 */
package com.branoro;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.melletix.k9.K9;
import com.google.gson.Gson;
import com.meicloud.aop.AOPPoint;
import com.meicloud.aop.AOPUserInfo;
import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.bean.BuglyBean;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ContactBean;
import com.branoro.bean.GroupBean;
import com.branoro.bean.LinkBean;
import com.branoro.bean.LoginBean;
import com.branoro.bean.MapBean;
import com.branoro.bean.McPushBean;
import com.branoro.bean.OrganizationBean;
import com.branoro.bean.PushBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.SyncImBean;
import com.branoro.bean.ToastBean;
import com.branoro.brcode.BarcodeManager;
import com.branoro.common.sdk.ICommonContext;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.commonui.AppManager;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.event.GetUserListEvent;
import com.branoro.commonui.event.MeetingAddEvent;
import com.branoro.commonui.model.UserInfo;
import com.branoro.commonui.type.ProcessType;
import com.branoro.commonui.util.LocaleHelper;
import com.branoro.database.McDatabaseHelper;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.eventbus.ConnectEventBusIndex;
import com.branoro.events.AccessChangeEvent;
import com.branoro.events.McLoginEvent;
import com.branoro.events.ReGetTeamsEvent;
import com.branoro.events.VideoConferenceReceiveEvent;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.FileDAO;
import com.branoro.im.sdk.decorate.IMOptionCallBack;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.TeamLoadedEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.PrivilegesInfo;
import com.branoro.im.sdk.model.ServerInfo;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.rest.result.MailConfig;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.mideacountlysdk.Countly;
import com.branoro.model.Conference;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.AppUtil;
import com.branoro.utils.FontSizeHelper;
import com.branoro.utils.GroupUtil;
import com.branoro.utils.SyncUtil;
import com.branoro.web.WebAidlManger;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.PlatformConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sqlcipher.database.SQLiteDatabase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static instance is assigned at the start of onCreate, so getInstance() returns null until
 * the Application has been created.
 */
public class ConnectApplication extends CommonApplication implements IOrgContext, ICommonContext {
    private static ConnectApplication instance = null;
    /**
     * Guards setLock so that syncAccount runs at most once; nothing in this class sets it back to
     * false.
     */
    private boolean isSyncAccount = false;
    /**
     * timestamp is the time the app came to the foreground on a Login or Main screen, and duration
     * is how long that foreground spell lasted. For example, foreground at 1000 ms and background
     * at 61000 ms gives a duration of 60000, which is sent as "60000" with the next startUp
     * report; the first report sends "0".
     */
    private long timestamp = 0;
    private long duration = 0;
    /**
     * Starts true and becomes false once any LoginActivity is created, so GetUserInfoEvent reports
     * a manual login instead of an automatic startup.
     */
    private boolean isAutoLogin = true;

    public static ConnectApplication getInstance() {
        return instance;
    }

    private boolean isLogin = false;
    private ProcessType process;
    private String packageName;
    private String base_appkey;
    private static ExecutorService cachedThreadPool;
    private static Object threadPoolLock = new Object();
    private PrivilegesInfo privilegesInfo;
    /**
     * Minimum gap of 10 seconds between two group fetches triggered by ReGetTeamsEvent.
     */
    private static final long PULL_INTERVAL = 10 * 1000;
    private String weixin_appid, weixin_appsecret;
    private String qq_appid, qq_appsecret;
    private boolean isLock;
    /**
     * Created in onCreate on the main looper, so runOnUIThread and cancelRunOnUIThread work only
     * after onCreate has run.
     */
    private volatile Handler applicationHandler;

    /**
     * The pool is created lazily under threadPoolLock. After clearData() shuts it down and sets it to
     * null, the next call builds a new pool.
     */
    private static ExecutorService getCachedThreadPool() {
        synchronized (threadPoolLock) {
            if (null == cachedThreadPool) {
                cachedThreadPool = Executors.newCachedThreadPool();
            }
            return cachedThreadPool;
        }
    }

    @Override
    public void onCreate() {
        long start = System.currentTimeMillis();
        // instance, process and packageName are set before super.onCreate(), so they already hold
        // values when the base class and the rest of this method run.
        instance = this;
        process = AppUtil.getProcess(this);
        packageName = this.getPackageName();
        super.onCreate();
        // Installed before any SDK is started, so crashes during the rest of startup also pass
        // through the chained handler.
        setCrashHandler();
        // RxJava errors that cannot be delivered go to this handler and are reported instead of
        // reaching the default crash path.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                reportThrowable(throwable);
            }

            public void reportThrowable(Throwable throwable) throws Exception {
                // When an activity is on the stack, the throwable is wrapped with the top
                // activity's local class name as its message, for example "LastActivity is
                // :activity.MainActivity", and the original stays as its cause.
                if (AppManager.getActivityStack().size() > 0) {
                    Activity activity = AppManager.getActivityStack().lastElement();
                    String className = activity.getLocalClassName();
                    throwable = new Throwable("LastActivity is :" + className,throwable);
                }
                MLog.e(throwable);
                CrashReport.postCatchedException(throwable);
            }
        });
        base_appkey = getString(com.branoro.wrap.R.string.base_appkey);
        applicationHandler = new Handler(instance.getMainLooper());
        enabledStrictMode();
        // The last argument is true when the package name ends in test, uat, poc or exdemo, so a
        // package ending in ".uat" selects it and the plain release package does not.
        MapSDK.attach(this, base_appkey, packageName.endsWith("test") || packageName.endsWith("uat") || packageName.endsWith("poc") || packageName.endsWith("exdemo"));
        BuglyBean.builder().context(this).key(getString(com.branoro.connect.R.string.bugly_key)).processName(process.getProcessName()).packageName(packageName).debug(false).buildApkTime("2017-09-13 10:15:02").buildApkUser("builduser").init();
        // Process types other than MAIN and TOOLS get only the common steps before and after this
        // switch.
        switch (process) {
            case MAIN:

                // Vendor push is set up only when the xiaomi_appId resource is not empty; the same
                // check guards the push binding after IM login.
                if (!TextUtils.isEmpty(getString(com.branoro.connect.R.string.xiaomi_appId))) {
                    McPushBean.builder().context(this).rootUrl(getString(com.branoro.connect.R.string.base_im_push)).authorization(getString(com.branoro.wrap.R.string.base_appkey), getString(com.branoro.connect.R.string.base_secret)).miPshInfo(getString(com.branoro.connect.R.string.xiaomi_appId), getString(com.branoro.connect.R.string.xiaomi_appKey)).build();
                }

                // installDefaultEventBus must run before anything calls EventBus.getDefault(),
                // because EventBus throws if the default instance already exists; after that,
                // getDefault() returns the indexed bus.
                org.greenrobot.eventbus.EventBus.builder().addIndex(new ConnectEventBusIndex()).installDefaultEventBus();
                org.greenrobot.eventbus.EventBus.getDefault().register(this);
                // The SQLCipher native libraries must be loaded before McDatabaseHelper opens the
                // encrypted database.
                SQLiteDatabase.loadLibs(this);
                // Opening the last user's database at startup keeps local data readable before the
                // new login completes; on a first launch no uid is stored and nothing is opened.
                String lastUid = ConfigBean.getInstance().get("sys_last_login_uid");
                if (!TextUtils.isEmpty(lastUid)) {
                    McDatabaseHelper.init(this, lastUid);
                }
                K9.newInstance().onCreate(this);
                // The IM client asks for its username through getLastUid, and its error reports go
                // to the crash reporter through reportException.
                MIMClient.init(this, base_appkey, getString(com.branoro.connect.R.string.sid_delimiter), false, new IMOptionCallBack() {
                    @Override
                    public void report(Exception e) {
                        reportException(e);
                    }

                    @Override
                    public String getUsername() {
                        return getLastUid();
                    }
                });
                // An empty Observable completes at once on an io thread, so doOnTerminate runs
                // this block a single time in the background, which keeps barcode, share-platform
                // and analytics setup off the main thread.
                Observable.empty().subscribeOn(Schedulers.io()).doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        BarcodeManager.init(ConnectApplication.instance);
                        // The out edition is chosen when the package name contains
                        // "com.branoro.connect.out".
                        BarcodeManager.setOutEdition(packageName.contains("com.branoro.connect.out"));
                        weixin_appid = getString(com.branoro.connect.R.string.weixin_appid);
                        weixin_appsecret = getString(com.branoro.connect.R.string.weixin_appsecret);
                        qq_appid = getString(com.branoro.connect.R.string.qq_appid);
                        qq_appsecret = getString(com.branoro.connect.R.string.qq_appsecret);
                        PlatformConfig.setWeixin(weixin_appid, weixin_appsecret);
                        PlatformConfig.setQQZone(qq_appid, qq_appsecret);
                        Countly.sharedInstance().init(ConnectApplication.this, getString(com.branoro.connect.R.string.countly_url), base_appkey);
                    }
                }).subscribe();
                WebAidlManger.bindService(this);
                break;
            case TOOLS:
                WebAidlManger.bindService(this);
                break;
        }
        ButterKnife.setDebug(false);
        // Lifecycle callbacks are registered in every process, and they track foreground time and
        // close the tools process.
        registerActivityLifecycle();
        loadSo();
        MLog.d("ConnectApplication#onCreate >>> processName: %s time: %d", process.getProcessName(), System.currentTimeMillis() - start);
        FontSizeHelper.init();
    }

    private String mailConfig;
    private MapUserInfo mapUserInfo;

    private void enabledStrictMode() {
    }

    public String getMailConfig() {
        return mailConfig;
    }

    public void setMailConfig(String mailConfig) {
        this.mailConfig = mailConfig;
    }

    @Override
    public String getLastUid() {
        // Prefers the uid held by MapSDK and falls back to the uid saved at the last successful
        // login, so it still returns the previous user before a login completes.
        String uid = MapSDK.getUid();
        return TextUtils.isEmpty(uid) ? ConfigBean.getInstance().get("sys_last_login_uid") : uid;
    }

    @Override
    public String getLastName() {
        return ConfigBean.getInstance().get("sys_last_login_name");
    }

    /**
     * As a sticky subscriber it also receives a GetUserInfoEvent posted before registration; it
     * runs on a background thread, so the database and config writes below stay off the main
     * thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MdEvent.GetUserInfoEvent event) {
        switch (event.getState()) {
            case Success:
                MapUserInfo userInfo = MapSDK.getCurrentUser();
                // The uid is set in MapSDK before McDatabaseHelper.init so that later getUid calls
                // and the database refer to the same user.
                MapSDK.setUid(userInfo.getUid());
                McDatabaseHelper.init(this, userInfo.getUid());
                MIMClient.updateUsername(userInfo.getUsername());
                setCurrentUser(userInfo);
                // MapSDK and the saved config receive the MdCipher-encrypted password, while the
                // AOP user info further down gets the raw MIMClient password.
                String password = AlgorithmUtil.MdCipher.encryptString(MIMClient.getPassword());
                MapSDK.setPassword(password);
                String ssoToken = MapSDK.getSsoToken();
                String accessToken = MapSDK.getAccessToken();

                // initUser(account, dept, role, name, post, deptNumber)
                Countly.sharedInstance().initUser(userInfo.getUid(), userInfo.getDeptName(), MapSDK.getRolesTag(), userInfo.getName(), userInfo.getPositionName(), userInfo.getDeptCode());
                // Analytics is sent only when a BaseActivity in the resumed state is on top; a
                // login that completes while the app is in the background sends neither a startup
                // nor a login report.
                if (AppManager.getActivityStack().size() > 0 && AppManager.getCurrentActivity() instanceof BaseActivity && ((BaseActivity) AppManager.getCurrentActivity()).isResumedState()) {
                    if (isAutoLogin) {
                        MLog.i("Countly:自动登录，上报启动数据");
                        Countly.sharedInstance().startUp();
                    } else {
                        MLog.i("Countly:手动登录，上报登录数据");
                        Countly.sharedInstance().loginSuccess();
                    }
                }
                // These keys are read back at the next start: sys_last_login_uid opens the
                // database in onCreate and feeds getLastUid, and sys_last_login_name feeds
                // getLastName.
                ConfigBean configBean = ConfigBean.getInstance();
                configBean.config("sys_last_login_uid", MapSDK.getUid());
                configBean.config("sys_last_login_name", userInfo.getName());
                configBean.config("user_password", password);
                configBean.config("user_ssotoken", ssoToken);
                configBean.config("user_accesstoken", accessToken);
                CrashReport.setUserId(MapSDK.getUid());
                AOPUserInfo aopUserInfo = new AOPUserInfo();
                aopUserInfo.accessToken = accessToken;
                aopUserInfo.uid = MapSDK.getUid();
                aopUserInfo.name = userInfo.getName();
                aopUserInfo.password = MIMClient.getPassword();
                MapUserInfo.UserExtras extras = userInfo.getExtras(MapUserInfo.UserExtras.class);
                // Extras can be absent, in which case the employee number and position are left
                // unset in the AOP info.
                if (extras != null) {
                    aopUserInfo.employeenumber = extras.getEmployeeNumber();
                    aopUserInfo.positionName = extras.getPositionName();
                }
                AOPPoint.getUserInfoSuccess(aopUserInfo);

                //获取当前用户的群组信息
                EventBus.getDefault().post(new ReGetTeamsEvent());
                // Posted as sticky so that screens which subscribe after this point still receive
                // the login result.
                EventBus.getDefault().postSticky(McLoginEvent.success());
                MLog.d("Application#GetUserInfoEvent success:" + userInfo.toString());
                break;
            case Fail:
                // A failed user-info request posts a sticky failure and reports the failed login;
                // none of the stored credentials change.
                EventBus.getDefault().postSticky(McLoginEvent.fail());
                Countly.sharedInstance().loginFail();
                break;
        }
    }

    /**
     * Holds the one conference prompt on screen; a newer invitation dismisses the old prompt
     * before building its own.
     */
    AlertDialog dialog;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final VideoConferenceReceiveEvent event) {
        final String body = event.getBody();
        String atAppIds = event.getAtAppIds();
        // The prompt appears only when the current uid occurs in the atAppIds string; other
        // invitations are ignored.
        if (atAppIds.contains(MapSDK.getUid())) {
            View view = LayoutInflater.from(this).inflate(com.branoro.connect.R.layout.view_confenece_enter_dialog, null);
            TextView ignore = (TextView) view.findViewById(com.branoro.connect.R.id.conference_ignore);
            TextView enter = (TextView) view.findViewById(com.branoro.connect.R.id.conference_enter);
            TextView tip = (TextView) view.findViewById(com.branoro.connect.R.id.conference_tip);
            ImageView conference_head = (ImageView) view.findViewById(com.branoro.connect.R.id.conference_head);
            try {
                // The host's avatar and name are filled in only when status is 0 and result holds
                // a conference with a host; otherwise, and also after a JSONException, the dialog
                // still shows with the layout's default text.
                JSONObject jsonObject = new JSONObject(body);
                int statue = jsonObject.optInt("status");
                if (statue == 0) {
                    Gson gson = new Gson();
                    Conference conference = gson.fromJson(jsonObject.optString("result"), Conference.class);
                    if (conference != null && !TextUtils.isEmpty(conference.getHost())) {
                        GlideUtil.createContactHead(this, conference_head, conference.getHost());
                        tip.setText(String.format(getString(com.branoro.connect.R.string.mc_chat_video_conference_tips1), GroupUtil.getCn(this, conference.getHost())));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // It is built on the current activity because a dialog window needs an activity token,
            // not the Application context.
            dialog = new AlertDialog.Builder(getCurrentActivity(), com.branoro.connect.R.style.AppUpdateDialog).setTitle((CharSequence) null).setView(view).setCancelable(true).create();
            if (null != dialog) {
                dialog.show();
            }
            // The listeners read the dialog field when clicked, so each one closes the dialog that
            // is current at that moment.
            ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            enter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The raw event body, not the parsed conference, is passed on to join the
                    // meeting.
                    joinMeeting(body);
                }
            });
        }
    }

    /**
     * 新建会议之后自动进会
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MeetingAddEvent event) {
        // Only temporary meetings are joined automatically, one second after the event; new
        // Handler() binds to the main looper because this subscriber runs in MAIN mode.
        if (event.isTemp()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    joinMeeting(event.getExtraJson());
                }
            }, 1000);
        }
    }

    public void joinMeeting(String body) {
    }

    @Override
    public void clearData() {
        // Only session credentials are removed; sys_last_login_uid and sys_last_login_name stay,
        // so getLastUid and getLastName still answer after logout.
        ConfigBean.getInstance().clear("user_password",
                "user_sessionkey", "user_cookie", "user_ssotoken",
                "user_accesstoken");
        // shutdown lets tasks already queued finish, and setting the field to null makes the next
        // doInBackground build a fresh pool.
        synchronized (threadPoolLock) {
            if (null != cachedThreadPool) {
                cachedThreadPool.shutdown();
                cachedThreadPool = null;
            }
        }
        isLogin = false;
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(TeamLoadedEvent event) {
        List<TeamInfo> teamInfos = event.getTeamInfos();
        for (TeamInfo info : teamInfos) {
            GroupBean.getInstance(instance).refreshTeamHeader(info.getTeam_id());
        }
    }

    @Subscribe(priority = 3, sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(AuthEvent event) {
        IMUserInfo imUserInfo;
        ServerInfo serverInfo;
        switch (event.getAuthType()) {
            case LOGIN_SUCCESS:
                try {
                    // isLogin is set first, so it stays true even if a later step in this block
                    // throws.
                    isLogin = true;
                    imUserInfo = MIMClient.getIMUserInfo();
                    serverInfo = MIMClient.getServerInfo();
                    MLog.i(serverInfo);
                    // privilegesInfo is kept for getPrivilegesInfo and getContactAccessList, which
                    // depend on this branch having run.
                    privilegesInfo = imUserInfo.getPrivileges();
                    // The database, map server URL, contact server, secret key, access token and
                    // app access are all set from the IM login result before getUserInfo() is
                    // called.
                    McDatabaseHelper.init(this, MapSDK.getUid());
                    MapSDK.init(serverInfo.getMapServer().getUrl());
                    ContactBean.init(serverInfo.getUserServer());
                    MapSDK.setSecretKey(imUserInfo.getSecretKey());
                    MapSDK.setAccessToken(imUserInfo.getAccessToken());
                    MapSDK.setAppAccess(new Gson().toJson(imUserInfo.getPrivileges().getApp_access()));
                    MapSDK.getUserInfo();
                    // 清理回收文件
                    try {
                        FileDAO.clearSq();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This first group fetch after login calls the manager directly and is not
                    // subject to the ReGetTeamsEvent throttle.
                    MIMClient.getManager(GroupChatManager.class).getGroups(MapSDK.getUid(), "");
                    PushBean.getInstance().rootUrl(getString(com.branoro.connect.R.string.base_im_push)).authorization(getString(com.branoro.wrap.R.string.base_appkey), getString(com.branoro.connect.R.string.base_master_secret)).bindRequest();
                    if (!TextUtils.isEmpty(getString(com.branoro.connect.R.string.xiaomi_appId))) {
                        McPushBean.builder().bindRequest(MapSDK.getUid());
                    }

                    // One-shot location whose coordinates go to analytics as strings; a failure is
                    // ignored.
                    MapBean.getInstance(getApplicationContext()).location(new MapBean.LocationOnceCallBack() {
                        @Override
                        public void onResult(AMapLocation location) {
                            Countly.sharedInstance().setLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                        }

                        @Override
                        public void onFail() {

                        }
                    });

                    // Posted after the privileges and app access are set, so subscribers read the
                    // new access data.
                    EventBus.getDefault().post(new AccessChangeEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    AOPPoint.loginSuccess();
                }
                break;
            case LOGIN_FAILED:
                isLogin = false;
                // Clears the map server URL after a failed IM login.
                MapSDK.init(null);
                break;
            case KICKED:
                // hasKicked stays true unless a MainActivity that is not finishing is found; that
                // activity shows the kicked dialog, and otherwise the app logs out at once.
                boolean hasKicked = true;
                isLogin = false;
                mailConfig = null;
                for (Activity activity : AppManager.getActivityStack()) {
                    if (activity instanceof MainActivity && !activity.isFinishing()) {
                        hasKicked = false;
                        ((MainActivity) activity).showKickedDialog();
                        break;
                    }
                }
                if (hasKicked) {
                    LoginBean.getInstance().doLogoutImmediately(null);
                }
                break;
        }
    }

    /**
     * Starts at -1 so the first ReGetTeamsEvent always passes the interval check.
     */
    private long lastPullTeamsData = -1;

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ReGetTeamsEvent event) {
        long now = System.currentTimeMillis();
        // With last set to 100000 ms, an event at 105000 gives 5000 and is skipped, while one at
        // 111000 gives 11000 and fetches. The timestamp is updated even when no uid is available.
        if (now - lastPullTeamsData > PULL_INTERVAL) {//需要更新
            MLog.d("do ReGetTeamsEvent on " + now + " last:" + lastPullTeamsData);
            lastPullTeamsData = now;
            String lastUid = getLastUid();
            if (!TextUtils.isEmpty(lastUid)) {
                MIMClient.getManager(GroupChatManager.class).getGroups(lastUid, "");
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Removes the subscriptions registered in onCreate.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is applied to the base context in place before any resources are read, so the
        // Application keeps resources of its own that LocaleHelper.setLocale updates at each switch.
        LocaleHelper.onAttach(base);
        super.attachBaseContext(base);
    }

    public void setCurrentUser(MapUserInfo mapUserInfo) {
        this.mapUserInfo = mapUserInfo;
    }

    public boolean hasLoginUsers() {
        // True once the IM client holds user info, whatever the value of the isLogin flag.
        return MIMClient.getIMUserInfo() != null;
    }

    @Override
    public boolean isLogin() {
        return isLogin;
    }

    @Override
    public String getServerPackageName() {
        return packageName;
    }

    @Override
    public UserInfo getUserByUid(String uid) {
        UserInfo userInfo = null;
        // A null appkey is passed to the lookup; when no organisation user matches, the method
        // returns null rather than an empty UserInfo.
        OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(uid, null);
        if (user != null) {
            userInfo = new UserInfo();
            userInfo.setUid(uid);
            userInfo.setCn(user.getCn());
            userInfo.setDepartmentName(user.getDepartmentname());
            userInfo.setPositionName(user.getPositionname());
        }
        return userInfo;
    }

    @Override
    public JSONObject createH5Extra(Map<String, String> extras) {
        //创建native端传给h5的数据
        return PluginBean.getInstance(this).createExtra(extras);
    }

    /**
     * 获取群成员uidlist
     *
     * @param teamId
     * @return
     */
    @Override
    public List<String> getGroupMembers(String teamId) {
        GroupBean groupBean = GroupBean.getInstance(instance);
        List<String> members = new ArrayList<>();
        try {
            // The result holds member accounts in the order the group store returns them; a
            // SQLException leaves the list empty.
            List<Member> imMembers = groupBean.getMembersByTeamId(teamId);
            for (Member imMember : imMembers) {
                members.add(imMember.getAccount());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return members;
    }

    @Override
    public List<UserInfo> getMembersById(String teamId) {
        // Answers from the local group store when it has members. Otherwise it returns an empty
        // list at once and fetches the members asynchronously, and the result arrives later as a
        // GetUserListEvent with at least one user.
        GroupBean groupBean = GroupBean.getInstance(instance);
        List<UserInfo> members = new ArrayList<>();
        List<Member> imMembers = null;
        try {
            imMembers = groupBean.getMembersByTeamId(teamId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (null != imMembers && imMembers.size() > 0) {
            members.addAll(convertToUserInfo(imMembers));
        } else {
            SyncImBean.getTeamMember(teamId, MapSDK.getUid(), "", new SyncImBean.Callback<GetTeamMembersEvent>() {
                @Override
                public void call(GetTeamMembersEvent values) {
                    handleTeamMembers(values);
                }

                public void handleTeamMembers(GetTeamMembersEvent values) {
                    if (values.getResult() == ResultType.SUCCESS && values.getMemberList() != null) {
                        List<UserInfo> userInfos = convertToUserInfo(values.getMemberList().getMemberlist());
                        if (null != userInfos && userInfos.size() > 0) {
                            EventBus.getDefault().post(new GetUserListEvent(userInfos));
                        }
                    }
                }
            });
        }
        return members;
    }

    /**
     * Maps member accounts to organisation users in a single lookup. Members with no organisation
     * record are left out, and only uid, cn and position are filled in, not the department.
     */
    private List<UserInfo> convertToUserInfo(List<Member> imMembers) {
        List<String> ids = new ArrayList<>();
        List<UserInfo> userInfos = new ArrayList<>();
        List<OrganizationUser> users = null;
        if (imMembers != null && imMembers.size() > 0) {
            for (Member imMember : imMembers) {
                ids.add(imMember.getAccount());
            }
            users = OrganizationBean.getInstance().getUsersByIds(ids.toArray(new String[ids.size()]));
        }
        if (users != null && users.size() > 0) {
            for (OrganizationUser user : users) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUid(user.getUid());
                userInfo.setCn(user.getCn());
                userInfo.setPositionName(user.getPositionname());
                userInfos.add(userInfo);
            }
        }
        return userInfos;
    }

    @Override
    public void glidePause() {
        GlideUtil.pause();
    }

    @Override
    public void glideResume() {
        GlideUtil.resume();
    }

    @Override
    public void loadHeadImage(ImageView view, String id, String cn) {
        GlideUtil.createContactHead(view.getContext(), view, id);
    }

    @Override
    public void loadUrlImage(ImageView view, String url, int defaultRes) {
        try {
            // Errors thrown while starting the Glide load, for example for a destroyed activity,
            // are logged instead of propagating to the caller.
            Glide.with(view.getContext()).load(url).placeholder(defaultRes).into(view);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    public UserInfo getMcUser() {
        // Returns an empty UserInfo when MapSDK is not logged in or reading the user throws; the
        // mobile number fills both the telephone and the mobile fields.
        UserInfo userInfo = new UserInfo();
        try {
            if (MapSDK.isLogin()) {
                MapUserInfo currentUser = MapSDK.getCurrentUser();
                userInfo.setUid(currentUser.getUid());
                userInfo.setMail(currentUser.getEmail());
                userInfo.setUserIcon(currentUser.getAvatar());
                userInfo.setPositionName(currentUser.getPositionName());
                userInfo.setCn(currentUser.getName());
                userInfo.setDepartmentName(currentUser.getDeptName());
                userInfo.setTelephonenumber(currentUser.getMobile());
                userInfo.setGender(currentUser.getSex());
                userInfo.setMobile(currentUser.getMobile());
                if (!TextUtils.isEmpty(MapSDK.getUid())) {
                    userInfo.setAccessToken(MapSDK.getAccessToken());
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return userInfo;
    }

    /**
     * 根据uid 获取名字
     *
     * @param uid
     * @return
     */
    @Override
    public String getNickName(String uid) {
        return getNickName(uid, null);
    }

    /**
     * 根据uid 获取名字，查不到时返回不在组织内的提示
     *
     * @param uid
     * @return
     */
    @Override
    public String getNickName(String uid, String appkey) {
        // Falls back to the mc_not_in_org string when no organisation user is found. The
        // one-argument overload passes null as appkey.
        String cn = getString(com.branoro.connect.R.string.mc_not_in_org);
        OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(uid, appkey);
        if (user != null) {
            cn = user.getCn();
        }
        return cn;
    }

    /**
     * 获取当前版本的 base appkey
     *
     * @return
     */
    @Override
    public String getBaseAppKey() {
        return base_appkey;
    }

    @Override
    public boolean isLock() {
        // The app counts as locked when the flag is set, when no activity is on the stack, or when
        // the top BaseActivity is not resumed, so an app in the background is treated as locked.
        return isLock || AppManager.getActivityStack().isEmpty() || (getCurrentActivity() instanceof BaseActivity && !((BaseActivity) getCurrentActivity()).isResumedState());
    }

    @Override
    public void setLock(boolean lock) {
        isLock = lock;
        // Only the first lock while logged in starts the account sync; later locks skip it because
        // isSyncAccount is already true.
        if (isLock && isLogin() && !isSyncAccount) {
            isSyncAccount = true;
            syncAccount();
        }
    }

    private void syncAccount() {
        // Without the GET_ACCOUNTS permission nothing runs, and because isSyncAccount is already
        // set, the sync is not attempted again in this process.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // 添加同步账户
                        SyncUtil.createSyncAccount(getBaseContext());
                    } catch (Exception e) {
                        MLog.e(e);
                    }
                    return null;
                }
            }.execute();
        }
    }

    @Override
    public String getAccessToken() {
        return MapSDK.getAccessToken();
    }

    @NonNull
    @Override
    public String getUid() {
        return MapSDK.getUid();
    }

    private void registerActivityLifecycle() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // activityCount is the number of started activities minus the number of stopped ones;
            // it reaches 0 when the app leaves the foreground.
            private int activityCount = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Class simple names are compared, so any activity whose simple name is
                // LoginActivity marks the session as a manual login.
                if (TextUtils.equals(activity.getClass().getSimpleName(), LoginActivity.class.getSimpleName())) {
                    isAutoLogin = false;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCount++;
                Log.d("USER_ACTION", "Activity Count:" + activityCount + "--Current Activity:" + activity.getClass().getSimpleName());
                // Only the transition from 0 to 1 started activities reports a startup, and only
                // when that first screen is a Login or Main activity; the duration of the previous
                // foreground spell goes with it.
                if (activityCount == 1) {
                    if (activity instanceof LoginActivity || activity instanceof MainActivity) {
                        // Countly---进入前台的首个界面为登录界面或主界面时上报启动
                        Countly.sharedInstance().startUp(String.valueOf(duration));
                        timestamp = System.currentTimeMillis();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                // timestamp is non-zero only after a startup has been reported, so the background
                // report and the duration are skipped until then.
                if (activityCount == 0 && timestamp != 0L) {
                    Countly.sharedInstance().background();
                    duration = System.currentTimeMillis() - timestamp;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // In the tools process, destroying the last activity on the stack asks the main
                // process to restart its web service, unbinds, and exits the tools process; the
                // main process ignores this callback.
                switch (process) {
                    case TOOLS:
                        if (AppManager.getActivityStack().empty()) {
                            try {
                                WebAidlManger.getInterface().getIApplication().restartMainProgressWebService();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            WebAidlManger.unbindService(ConnectApplication.this);
                            System.exit(0);
                        }
                        break;
                }
            }
        });
    }

    private void setCrashHandler() {
        // The previous default handler still runs first, so its reporting and logging happen
        // before the one-second pause and AppManager.exit().
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (null != defaultHandler) {
                    defaultHandler.uncaughtException(t, e);
                }

                // 退出程序
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                AppManager.exit();
            }
        });
    }

    public Observable<String> getMailConfigDisposable() {
        // A cached config is returned as a single item. Otherwise it is fetched on an io thread
        // with retries, and a failed result shows a toast on the main thread and ends the stream
        // with no item. A successful result is stored as a string through setMailConfig and then
        // emitted.
        if (TextUtils.isEmpty(getMailConfig())) {
            return MapSDK.provideMapRestClient(this).getEmailConfig().subscribeOn(Schedulers.io()).compose(new Retry<Result<MailConfig>>()).observeOn(AndroidSchedulers.mainThread()).filter(new Predicate<Result<MailConfig>>() {
                @Override
                public boolean test(Result<MailConfig> mailConfigResult) throws Exception {
                    if (mailConfigResult == null || !mailConfigResult.isSuccess()) {
                        ToastBean.getInstance().showToast("获取邮箱配置失败");
                        return false;
                    }
                    return true;
                }
            }).map(new Function<Result<MailConfig>, String>() {
                @Override
                public String apply(Result<MailConfig> mailConfigResult) throws Exception {
                    setMailConfig(mailConfigResult.getData().toString());
                    return getMailConfig();
                }
            });
        }
        return Observable.just(getMailConfig());
    }


    public PrivilegesInfo getPrivilegesInfo() {
        return privilegesInfo;
    }

    @Override
    public LinkBean regLinkBean(FragmentActivity activity) {
        LinkBean linkBean = LinkBean.newInstance(activity);
        linkBean.register();
        return linkBean;
    }

    @Override
    public void unRegLinkBean(Object linkBean) {
        try {
            if (null != linkBean && linkBean instanceof LinkBean) {
                ((LinkBean) linkBean).unregister();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    @Override
    public void runOnUIThread(Runnable runnable, long delay) {
        // A delay of 0 posts to the main looper's queue; any other delay uses postDelayed on the
        // same handler.
        if (delay == 0) {
            applicationHandler.post(runnable);
        } else {
            applicationHandler.postDelayed(runnable, delay);
        }
    }

    @Override
    public void cancelRunOnUIThread(Runnable runnable) {
        // Removes pending posts of this runnable that have not started; one that is already
        // running is not stopped.
        applicationHandler.removeCallbacks(runnable);
    }

    @Override
    public void doInBackground(final Runnable runnable) {
        // The lock is held while submitting, so clearData cannot shut down and clear the pool
        // between getting it and calling execute.
        synchronized (threadPoolLock) {
            getCachedThreadPool().execute(runnable);
        }
    }

    @Override
    public void doInBackground(final Runnable runnable, final long delay) {
        if (delay == 0) {
            doInBackground(runnable);
        } else {
            // new Handler() needs a Looper on the calling thread; after the delay the runnable is
            // submitted to the pool under the same lock.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (threadPoolLock) {
                        getCachedThreadPool().execute(runnable);
                    }
                }
            }, delay);
        }
    }

    @NonNull
    @Override
    public String getOrgServerUrl() {
        // The resource is also a Retrofit base URL (ContactBean), which ends in '/'; callers
        // append "/organization/..." to this one.
        String url = getString(com.branoro.connect.R.string.base_im_contact_url);
        // Strips one trailing slash, so "a/b/" becomes "a/b" and "a/b" stays as it is.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    @NonNull
    @Override
    public String getContactAccessList() {
        // Reads the privileges stored by the LOGIN_SUCCESS branch, so it should be called only
        // after an IM login.
        MLog.d(privilegesInfo.getContact_access().toString());
        return privilegesInfo.getContact_access().toString();
    }

    /**
     * 上报异常信息
     * instance.reportException(e);
     *
     * @param e
     */
    @Override
    public void reportException(Exception e) {
        CrashReport.postCatchedException(e);
    }

    @Override
    public String getLanguage() {
        // Returns the saved sys_language value, which can be null if none was saved; "zh_CN" from
        // Locale.SIMPLIFIED_CHINESE is used only when reading the config throws.
        String language = null;
        try {
            language = ConfigBean.getInstance().get("sys_language");
        } catch (Exception e) {
            MLog.e(e);
            language = Locale.SIMPLIFIED_CHINESE.toString();
        }
        return language;
    }

    @Override
    public int getServiceRecMode(int serviceAid) {
        // Returns 2 when the service aid is in the settings set checked by inSNAid, and 0
        // otherwise.
        return SettingBean.getInstance().inSNAid(serviceAid) ? 2 : 0;
    }

    @NonNull
    @Override
    public Activity getCurrentActivity() {
        return AppManager.getCurrentActivity();
    }

    @Override
    public void goBackToActivity(@NonNull Class<?> clazz) {
        AppManager.goBackToActivity(clazz);
    }

    @Override
    public void reportError(Exception exception) {
        reportException(exception);
    }

    private void loadSo() {
        // The native library is loaded on a separate thread only when the API level is above 17;
        // on older devices it is not loaded here.
        if (Build.VERSION.SDK_INT > 17) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    System.loadLibrary("native-lib");
                }
            }).start();
        }
    }
}
