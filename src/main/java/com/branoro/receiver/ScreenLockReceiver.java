/*
 * Marks the application as locked when the screen turns off. It does the same when a
 * close-system-dialogs broadcast carries one of four reasons: home key, recent apps, lock or
 * assist. The lock flag lives on the CommonApplication instance, and the receiver does nothing
 * once it is already set. Any other action or reason leaves the flag as it is.
 */
package com.branoro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branoro.commonui.CommonApplication;

/**
 * 屏幕锁频的广播接收器
 */

public class ScreenLockReceiver extends BroadcastReceiver {
    /**
     * Extra key read from ACTION_CLOSE_SYSTEM_DIALOGS intents to learn what closed the dialogs.
     */
    public static final String EXTRA_REASON = "reason";
    //Home键
    public static final String REASON_HOME_KEY = "homekey";
    //最近任务列表键
    public static final String REASON_RECENT_APPS = "recentapps";
    //锁频
    public static final String REASON_LOCK = "lock";
    public static final String REASON_ASSIST = "assist";


    @Override
    public void onReceive(Context context, Intent intent) {
        CommonApplication app = (CommonApplication) context.getApplicationContext();
        // Returns before reading the action when the app is already locked, so a set flag is never
        // touched again here.
        if (intent==null || app.isLock())
            return;
        String intentAc = intent.getAction();
        if (intentAc.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
            String reason = intent.getStringExtra(EXTRA_REASON);
            if (REASON_HOME_KEY.equals(reason)) {
                app.setLock(true);
            }else if (REASON_RECENT_APPS.equals(reason)) {
                app.setLock(true);
            }else if (REASON_LOCK.equals(reason)) {
                app.setLock(true);
            }else if (REASON_ASSIST.equals(reason)) {
                app.setLock(true);
            }
        }else if(intentAc.equals(Intent.ACTION_SCREEN_OFF)){
            app.setLock(true);
        }
    }
}
