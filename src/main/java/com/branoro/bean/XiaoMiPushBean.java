/*
 * Wraps the Xiaomi MiPush SDK behind a lazily created singleton. init must run first: it stores
 * the context and app credentials, registers for push only in the app's main process, and sends
 * SDK logs to Logcat tagged with the package name. It also creates the PushHandler once.
 * bindAccount and unbindAccount set or clear the user account on the stored context, and unbinding
 * also unregisters from push. PushHandler asks an attached XiaoMiPushActivity to refresh its log
 * view on each message.
 */
package com.branoro.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.branoro.xiaomi.XiaoMiPushActivity;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class XiaoMiPushBean {


    private XiaoMiPushActivity activity = null;
    private PushHandler handler = null;
    private String appId;
    private String appKey;
    private static XiaoMiPushBean instance;
    private Context context;

    public static XiaoMiPushBean getInstance() {
        if (instance == null) {
            instance = new XiaoMiPushBean();
        }
        return instance;
    }

    private XiaoMiPushBean() {
    }

    private void initPush(Context context, String appId, String appKey) {
        this.context = context;
        this.appId = appId;
        this.appKey = appKey;
        // Registration is skipped in any other process of the app, but the logger below is still
        // installed there.
        if (isMainProcess()) {
            MiPushClient.registerPush(context, this.appId, this.appKey);
        }
        Logger.setLogger(context, new LoggerInterface() {

            @Override
            public void setTag(String log) {
            }

            @Override
            public void log(String log, Throwable tr) {
                Log.d(context.getPackageName(), log, tr);
            }

            @Override
            public void log(String log) {
                Log.d(context.getPackageName(), log);
            }
        });
        // The handler is created only on the first init, so it keeps the first context it was
        // given.
        if (handler == null) {
            handler = new PushHandler(context);
        }
    }

    /**
     * 绑定账号
     *
     * @param userName 用户名
     */
    public void bindAccount(String userName) {
        MiPushClient.setUserAccount(context, userName, null);
    }


    /**
     * 解绑
     *
     * @param userName 用户名
     */
    public void unbindAccount(String userName) {
        MiPushClient.unsetUserAccount(context, userName, null);
        // After this, push stays off until init registers again.
        MiPushClient.unregisterPush(context);
    }

    /**
     * 初始化小米推送
     */
    public static void init(Context context, String appId, String appKey) {
        getInstance().initPush(context, appId, appKey);
    }

    public void setXiaoMiPushActivity(XiaoMiPushActivity activity) {
        this.activity = activity;
    }

    public PushHandler getHandler() {
        return handler;
    }


    /**
     * 判断是否是主进程
     */
    private boolean isMainProcess() {
        // The main process is the running process whose pid matches this one and whose name equals
        // the package name. No match returns false.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * This is an inner class so it can read the outer activity field. Handler's no-argument
     * constructor uses the current thread's Looper, so init must run on a thread that has one.
     */
    public class PushHandler extends Handler {
        private Context context;

        public PushHandler(Context context) {
            this.context = context;
        }


        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a String or null; any other type throws ClassCastException here.
            final String content = (String) msg.obj;
            if (activity != null) {
                activity.refreshLogInfo();
            }
            if (!TextUtils.isEmpty(content)) {
            }
        }
    }
}
