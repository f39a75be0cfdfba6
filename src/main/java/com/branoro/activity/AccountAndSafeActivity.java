/*
 * Shows the account and security settings screen. onCreate binds the views, titles the action bar
 * and hooks the gesture-password row, which opens SettingLockActivity. Each onResume blanks the
 * gesture, face and voice lock labels and then fills only the gesture label from SettingBean, so
 * returning from the lock screen shows the updated state.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.SettingBean;
import com.branoro.connect.R;

/**
 * 账号与安全页面
 */
public class AccountAndSafeActivity extends McBaseActivity {
    @BindView(R.id.setting_gesture_lock)
    TextView setting_gesture_lock;

    @BindView(R.id.setting_face_lock)
    TextView setting_face_lock;

    @BindView(R.id.setting_voice_lock)
    TextView setting_voice_lock;

    @BindView(R.id.setting_gesture_psw)
    View setting_gesture_psw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        ButterKnife.bind(this);
        getCustomActionBar().setTitle(getString(R.string.account_and_safe));
        getCustomActionBar().showBottomLine(true);
        addListener();
    }

    void addListener() {
        setting_gesture_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickGesture();
            }
        });
    }

    void clickGesture() {
        Intent intent = new Intent(context, SettingLockActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing SettingLockActivity in the task and finishes
        // any activities above it instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setting_gesture_lock.setText("");
        setting_face_lock.setText("");
        setting_voice_lock.setText("");

        // Enabled and set shows setting_open_lock, and enabled but unset shows setting_close_lock;
        // when the pattern is disabled the label stays empty.
        if (SettingBean.getInstance().isLockPatternEnable()) {
            if (SettingBean.getInstance().isLockPatternSet()) {
                setting_gesture_lock.setText(R.string.setting_open_lock);
            } else {
                setting_gesture_lock.setText(R.string.setting_close_lock);
            }
        }


    }
}
