/*
 * Shows a log of push actions for this screen. onCreate initialises XiaoMiPushBean with the app id
 * and key from resources, registers this activity so the bean can call refreshLogInfo, and writes
 * a first line. The bind and unbind buttons read the last uid from CommonApplication and pass it
 * on only when it is non-empty, but log the attempt either way. onDestroy removes the
 * registration.
 */
package com.branoro.xiaomi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.branoro.bean.XiaoMiPushBean;
import com.branoro.commonui.CommonApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Xiaomi push demo screen (opened from PushMainActivity): registers, binds and unbinds the
 * current account through XiaoMiPushBean and shows what was done. XiaoMiPushBean's handler calls
 * refreshLogInfo while this screen is open.
 */
public class XiaoMiPushActivity extends Activity {

    /**
     * Static, so the lines outlive each activity instance and keep growing for the whole process;
     * each new line goes first.
     */
    private static final List<String> logList = new ArrayList<>();

    private TextView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.connect.push.R.layout.activity_push_demo);
        logView = (TextView) findViewById(com.connect.push.R.id.push_log);
        XiaoMiPushBean.init(getApplicationContext(), getString(com.branoro.connect.R.string.xiaomi_appId),
                getString(com.branoro.connect.R.string.xiaomi_appKey));
        // The bean holds this activity until onDestroy sets it back to null.
        XiaoMiPushBean.getInstance().setXiaoMiPushActivity(this);
        log("registerPush");
        findViewById(com.connect.push.R.id.push_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = CommonApplication.getAppContext().getLastUid();
                if (!TextUtils.isEmpty(account)) {
                    XiaoMiPushBean.getInstance().bindAccount(account);
                }
                // Logged even when nothing was bound, and a missing uid then shows as "null" or as
                // nothing after the prefix.
                log("setUserAccount " + account);
            }
        });
        findViewById(com.connect.push.R.id.push_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = CommonApplication.getAppContext().getLastUid();
                if (!TextUtils.isEmpty(account)) {
                    XiaoMiPushBean.getInstance().unbindAccount(account);
                }
                log("unsetUserAccount " + account);
            }
        });
        refreshLogInfo();
    }

    @Override
    protected void onDestroy() {
        // Cleared before destruction so the bean no longer calls refreshLogInfo on a finished
        // activity.
        XiaoMiPushBean.getInstance().setXiaoMiPushActivity(null);
        super.onDestroy();
    }

    private void log(String line) {
        logList.add(0, line);
        refreshLogInfo();
    }

    /**
     * Shows the log, newest line first.
     */
    public void refreshLogInfo() {
        // refreshLogInfo is public and called from outside, so it may run before findViewById has
        // set logView.
        if (logView != null) {
            logView.setText(TextUtils.join("\n", logList));
        }
    }
}
