package com.branoro.huawei;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.branoro.bean.HuaweiPushBean;
import com.branoro.commonui.CommonApplication;

/**
 * Huawei push demo screen (opened from PushMainActivity): requests a token, binds and unbinds the
 * current account as the "account" tag through HuaweiPushBean and shows what was done.
 */
public class HuaweiPushActivity extends Activity {

    private TextView logView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.connect.push.R.layout.activity_push_demo);
        logView = (TextView) findViewById(com.connect.push.R.id.push_log);
        HuaweiPushBean.init(getApplicationContext());
        HuaweiPushBean.getInstance().setHuaweiPushActivity(this);
        log("requestToken");
        findViewById(com.connect.push.R.id.push_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = CommonApplication.getAppContext().getLastUid();
                if (!TextUtils.isEmpty(account)) {
                    HuaweiPushBean.getInstance().bindAccount(account);
                }
                log("setTags account=" + account);
            }
        });
        findViewById(com.connect.push.R.id.push_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = CommonApplication.getAppContext().getLastUid();
                HuaweiPushBean.getInstance().unbindAccount(account);
                log("deleteTags account");
            }
        });
    }

    @Override
    protected void onDestroy() {
        HuaweiPushBean.getInstance().setHuaweiPushActivity(null);
        super.onDestroy();
    }

    private void log(String line) {
        logView.setText(line + "\n" + logView.getText());
    }
}
