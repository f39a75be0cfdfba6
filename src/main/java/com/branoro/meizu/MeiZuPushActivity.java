package com.branoro.meizu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.branoro.bean.MeiZuPushBean;

/**
 * Meizu push demo screen (opened from PushMainActivity): shows the texts MeiZuPushReceiver relays
 * through getHandler while this screen is open.
 */
public class MeiZuPushActivity extends Activity {

    private TextView logView;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null && logView != null) {
                logView.setText(msg.obj + "\n" + logView.getText());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.connect.push.R.layout.activity_push_demo);
        logView = (TextView) findViewById(com.connect.push.R.id.push_log);
        // Meizu has no account binding here: the bind buttons are not used.
        findViewById(com.connect.push.R.id.push_bind).setVisibility(View.GONE);
        findViewById(com.connect.push.R.id.push_unbind).setVisibility(View.GONE);
        MeiZuPushBean.getInstance().setMeizuPushActivity(this);
    }

    @Override
    protected void onDestroy() {
        MeiZuPushBean.getInstance().setMeizuPushActivity(null);
        super.onDestroy();
    }

    public Handler getHandler() {
        return handler;
    }
}
