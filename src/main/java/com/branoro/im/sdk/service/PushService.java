/*
 * Keeps a background service around the long connection. On creation it keeps Wi-Fi on during
 * sleep, registers receivers for connectivity and screen changes, sets a daily wake-up alarm that
 * restarts this service, and starts a two-second timer that drives MIMClient's receipt, reconnect
 * and callback-retry work. onDestroy undoes each step, writing back the Wi-Fi sleep policy that
 * setWifiDormancy saved. onStartCommand only chooses the restart mode, and binding is refused.
 */
package com.branoro.im.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.CallbackManager;
import com.branoro.im.sdk.manager.TidManager;
import com.branoro.im.sdk.receiver.ConnectReceiver;
import com.branoro.im.sdk.receiver.ScreenReceiver;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PushService extends Service {

    private static final String TAG = "PushService";

    /**
     * String key for the saved Wi-Fi sleep policy in the package-named preferences, not the int
     * Settings.System constant of the same name.
     */
    private static final String WIFI_SLEEP_POLICY_DEFAULT = "wifi_sleep_policy_default";

    //建立长连接
    public static final String ACTION_CONNECT = "action_connect";
    //释放长连接，清空长连接缓存
    public static final String ACTION_RELEASE_SOCKET = "action_release_socket";
    //手机屏幕变为前台
    public static final String ACTION_RECEIVER_SCREEN_ON = "action_receiver_screen_on";
    //手机屏幕变为后台
    public static final String ACTION_RECEIVER_SCREEN_OFF = "action_receiver_screen_off";
    //手机网络链接上Wi-Fi
    public static final String ACTION_RECEIVER_NETWORK_CONNECTED = "action_receiver_network_connected";
    //手机网络切换到数据网络
    public static final String ACTION_RECEIVER_NETWORK_DISCONNECTED = "action_receiver_network_disconnected";
    //发送消息
    public static final String ACTION_SEND_MSG = "action_send_msg";
    //Attachments data. In special behavior to deliver the data
    public static final String SEND_DATA = "send_data";
    //同步账号数据
    public static final String ACTION_SYNC_ACCOUNT = "action_sync_account";

    private ConnectReceiver mConnectReceiver;//数据网络变化广播
    private ScreenReceiver mScreenReceiver;//屏保广播

    //定时任务广播
    public static final String ACTION_RECEIVER_ALARM = "com.branoro.im.sdk.service.PushService";
    //闹钟周期
    private static final long PERIOD = TimeUnit.HOURS.toMillis(24);
    //闹钟ID
    private static final int ALARM_ID = 0x1003;

    //定时器
    private Timer mTimer;
    /**
     * Both timer fields are null whenever no timer is running.
     */
    private TimerTask mTimerTask;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so it records the policy as found, which restoreWifiDormancy later writes
        // back.
        setWifiDormancy();
        initReceiver();
        createAlarm();
        createTimer();
    }

    /**
     * 注册广播
     */
    private void initReceiver() {
        //监听连接状态变化
        mConnectReceiver = new ConnectReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered at runtime, so this receiver lives only as long as the service and is removed
        // in onDestroy.
        registerReceiver(mConnectReceiver, intentFilter1);

        //监听屏幕状态变化
        mScreenReceiver = new ScreenReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter2.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenReceiver, intentFilter2);
    }

    /**
     * 销毁广播
     */
    private void unregisterReceivers() {
        // Both calls share one try, so if the first throws (for example IllegalArgumentException
        // for a receiver that is not registered) the second is skipped; catching lets onDestroy go
        // on to the rest of its cleanup.
        try {
            if (mConnectReceiver != null) {
                unregisterReceiver(mConnectReceiver);
            }
            if (mScreenReceiver != null) {
                unregisterReceiver(mScreenReceiver);
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
    }


    /**
     * 启动闹钟
     */
    private void createAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // With the current time as first trigger, the alarm fires almost at once and then about
        // every 24 hours, waking the device; each delivery starts this service with
        // ACTION_RECEIVER_ALARM.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), PERIOD, buildPendingIntent());
    }

    //清除闹钟
    private void cancelAlarm() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The alarm is found because buildPendingIntent rebuilds an equal intent: same component,
        // same action and the same request code ALARM_ID.
        am.cancel(buildPendingIntent());
    }

    /**
     * 闹钟发送的意图设置
     */
    private PendingIntent buildPendingIntent() {
        Intent intent = new Intent(getBaseContext(), PushService.class);
        intent.setAction(ACTION_RECEIVER_ALARM);
        return PendingIntent.getService(this, ALARM_ID, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * 启动定时器,长连接状态监测
     */
    private void createTimer() {
        // Cancelling first means a repeated call never leaves an earlier Timer thread running.
        cancelTimer();

        //回执、重连
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The three steps run in this order on each tick, on the Timer's background thread
                // rather than the main thread.
                MIMClient.getManager(TidManager.class).receipt();
                MIMClient.reconnect();
                //处理回调重试
                MIMClient.getManager(CallbackManager.class).handleCache();
            }
        };
        // Starts at once and repeats with a fixed 2000 ms delay, so a slow run pushes later ones
        // back; an exception escaping run ends the Timer thread and all later ticks.
        mTimer.schedule(mTimerTask, 0, 2000);
    }

    private void cancelTimer() {
        try {
            if (mTimerTask != null) {
                // Nulling the fields makes a second call, such as createTimer followed by
                // onDestroy, do nothing.
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                Log.d(TAG, "PushService#onStartCommand " + action);
                // No work is dispatched here; a declared action gets START_NOT_STICKY, so a killed
                // process is not restarted for that intent.
                switch (action) {
                    //已知的动作不需要重新投递
                    case ACTION_CONNECT:
                    case ACTION_SEND_MSG:
                    case ACTION_RELEASE_SOCKET:
                    case ACTION_RECEIVER_SCREEN_ON:
                    case ACTION_RECEIVER_SCREEN_OFF:
                    case ACTION_RECEIVER_NETWORK_CONNECTED:
                    case ACTION_RECEIVER_NETWORK_DISCONNECTED:
                    case ACTION_RECEIVER_ALARM:
                    case ACTION_SYNC_ACCOUNT:
                        return Service.START_NOT_STICKY;
                    default:
                        break;
                }
            }
        }
        // Reached for a null intent, an empty action or an unknown action; the system then
        // restarts the service and delivers this intent again if the process is killed.
        return Service.START_REDELIVER_INTENT;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 将 Wi-Fi 休眠策略设为永不休眠，并保存原有设置以便服务销毁时恢复
     */
    private void setWifiDormancy() {
        if (Build.VERSION.SDK_INT >= 17) {
            int value = Settings.Global.getInt(getContentResolver(),
                    Settings.Global.WIFI_SLEEP_POLICY,
                    Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
            // The preference file is named after the package. This branch uses the global table.
            SharedPreferences settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Saved on every creation, so if an earlier run set NEVER and did not restore it,
            // NEVER is what gets saved.
            editor.putInt(WIFI_SLEEP_POLICY_DEFAULT, value);
            editor.apply();

            // No write when the policy is already NEVER; if writing Settings.Global is refused,
            // the SecurityException is only logged and startup continues.
            if (Settings.System.WIFI_SLEEP_POLICY_NEVER != value) {
                try {
                    Settings.Global.putInt(getContentResolver(),
                            Settings.Global.WIFI_SLEEP_POLICY,
                            Settings.System.WIFI_SLEEP_POLICY_NEVER);
                } catch (SecurityException e) {
                    MLog.e(e.getMessage());
                }
            }
        } else {
            int value = Settings.System.getInt(getContentResolver(),
                    Settings.System.WIFI_SLEEP_POLICY,
                    Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
            SharedPreferences settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(WIFI_SLEEP_POLICY_DEFAULT, value);
            editor.apply();

            // Unlike the branch above, a failure in this write is not caught.
            if (Settings.System.WIFI_SLEEP_POLICY_NEVER != value) {
                Settings.System.putInt(getContentResolver(),
                        Settings.System.WIFI_SLEEP_POLICY,
                        Settings.System.WIFI_SLEEP_POLICY_NEVER);
            }
        }
    }

    /**
     * Falls back to the platform default policy when no value was saved.
     */
    public void restoreWifiDormancy() {
        SharedPreferences settings = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= 17) {
            int value = settings.getInt(WIFI_SLEEP_POLICY_DEFAULT,
                    Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
            try {
                Settings.Global.putInt(getContentResolver(),
                        Settings.Global.WIFI_SLEEP_POLICY, value);
            } catch (SecurityException e) {
                MLog.e(e.getMessage());
            }
        } else {
            int value = settings.getInt(WIFI_SLEEP_POLICY_DEFAULT,
                    Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
            Settings.System.putInt(getContentResolver(),
                    Settings.System.WIFI_SLEEP_POLICY, value);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        restoreWifiDormancy();
        cancelAlarm();
        cancelTimer();
    }

    @Override
    public void onLowMemory() {
        // This and the overrides below add nothing to Service's default behaviour.
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        super.dump(fd, writer, args);
    }
}
