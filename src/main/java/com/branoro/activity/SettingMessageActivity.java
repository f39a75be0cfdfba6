/*
 * Shows and edits the new-message notification settings held by SettingBean. afterViews reads the
 * current values into five switches before registering one shared listener, so the initial ticks
 * write nothing back. onCheckedChanged then maps each switch id to its setter. Content display and
 * do-not-disturb are written on a background task, while sound, vibration and the master notify
 * switch are written on the calling thread.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.ConnectApplication;
import com.branoro.bean.SettingBean;
import com.branoro.connect.R;
import com.branoro.im.sdk.model.CacheInfo;

public class SettingMessageActivity extends McBaseActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.setting_message_new_sb)
    CheckBox mNewSB;
    @BindView(R.id.setting_message_show_sb)
    CheckBox mShowMsgSB;
    @BindView(R.id.setting_message_harass_sb)
    CheckBox mHarassSB;
    @BindView(R.id.setting_message_voice_sb)
    CheckBox mVoiceSB;
    @BindView(R.id.setting_message_vibration_sb)
    CheckBox mVibrationSB;
    /**
     * Panel of per-notification options, hidden while the master new-message switch is off.
     */
    @BindView(R.id.setting_message_notice_content_ll)
    View mDynamicView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_message);
        ButterKnife.bind(this);
        afterViews();
    }

    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.setting_new_msg));
        getCustomActionBar().showBottomLine(true);
        // May be null; the else branch then supplies defaults.
        CacheInfo cache = SettingBean.getInstance().getClientCache();
        if (cache != null) {
            // A null push_plain value reads as unchecked.
            mShowMsgSB.setChecked(cache.getPush_plain() != null && cache.getPush_plain());
            mHarassSB.setChecked(cache.isSetMuteStartEndTime());
        } else {
            // Without a client cache, both switches start checked.
            mShowMsgSB.setChecked(true);
            mHarassSB.setChecked(true);
        }
        mVoiceSB.setChecked(SettingBean.getInstance().isMessageVoiceEnableByCacheInfo());
        mVibrationSB.setChecked(SettingBean.getInstance().isMessageVibrateEnableByCacheInfo());
        // The master switch value also decides whether mDynamicView starts visible.
        boolean enable = SettingBean.getInstance().isNotifyMessageEnableByCacheInfo();
        mNewSB.setChecked(enable);
        // Listeners are registered after every initial setChecked, so loading the screen does not
        // call the setters.
        mNewSB.setOnCheckedChangeListener(this);
        mShowMsgSB.setOnCheckedChangeListener(this);
        mHarassSB.setOnCheckedChangeListener(this);
        mVoiceSB.setOnCheckedChangeListener(this);
        mVibrationSB.setOnCheckedChangeListener(this);
        enableResetView(enable);
    }

    private void enableResetView(boolean enable) {
        if (enable) {
            mDynamicView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the panel's space in the layout.
            mDynamicView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean checked) {
        switch (buttonView.getId()) {
            case R.id.setting_message_show_sb://显示内容
                // Handed to doInBackground, so the setting may be written after this method has
                // returned.
                ConnectApplication.getInstance().doInBackground(new Runnable() {// 放后台运行
                    @Override
                    public void run() {
                        SettingBean.getInstance().setMessagePlain(checked);
                    }
                });
                break;
            case R.id.setting_message_harass_sb://免打扰
                ConnectApplication.getInstance().doInBackground(new Runnable() {// 放后台运行
                    @Override
                    public void run() {
                        if (checked) {
                            // Checking uses the no-argument setMuteTime; unchecking passes (0, 0)
                            // as start and end.
                            SettingBean.getInstance().setMuteTime();
                        } else {
                            SettingBean.getInstance().setMuteTime(0, 0);
                        }
                    }
                });
                break;
            case R.id.setting_message_voice_sb://声音
                SettingBean.getInstance().setMessageVoice(checked);
                break;
            case R.id.setting_message_vibration_sb://震动
                SettingBean.getInstance().setMessageVibrate(checked);
                break;
            case R.id.setting_message_new_sb:// 新消息通知
                // Turning notifications off also hides the detail panel; its switches keep their
                // values.
                SettingBean.getInstance().setMessageNotify(checked);
                enableResetView(checked);
                break;
            default:
                break;
        }
    }
}
