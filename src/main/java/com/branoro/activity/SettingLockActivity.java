/*
 * Drives the settings screen that turns the gesture lock on and off. Checking the switch does one
 * of two things: it re-enables a pattern already confirmed on this screen, or it asks for the
 * account password. After the password it either sets the two SettingBean flags or opens the
 * pattern-drawing screen when no pattern is stored. A Success GestureTrainEvent ticks the switch
 * without asking again; needDialog lets that one programmatic setChecked pass through switchButton
 * untouched. Unchecking hides the reset row and clears both flags, and the reset row opens the
 * pattern screen only while the lock counts as opened.
 */
package com.branoro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.ConfigBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.event.MdEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingLockActivity extends McBaseActivity implements View.OnClickListener {

    /**
     * The lock switch; every state change, from a tap on it or on its row, goes through
     * switchButton.
     */
    @BindView(R.id.setting_lock_switch)
    CheckBox mLockSB;
    /**
     * Separator shown and hidden together with mResetView by resetViewEnable.
     */
    @BindView(R.id.setting_lock_bottom_line)
    View mLineView;
    @BindView(R.id.setting_lock_reset_ll)
    View mResetView;
    /**
     * Whole row around the switch; tapping it toggles mLockSB.
     */
    @BindView(R.id.setting_lock_ll)
    View setting_lock_ll;

    /**
     * While false, the next checked change is swallowed by switchButton, so a programmatic tick
     * neither writes settings nor opens the password dialog.
     */
    private boolean needDialog = true;
    /**
     * Set once the lock has been opened during this screen's life, or was already open on entry;
     * later re-checks then skip the password dialog.
     */
    private boolean isCurrentOperation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_lock);
        ButterKnife.bind(this);
        // Runs after ButterKnife has filled the bound views it relies on and before the click
        // listeners are set.
        afterViews();
        setting_lock_ll.setOnClickListener(this);
        mResetView.setOnClickListener(this);
    }

    void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.setting_lock_set));
        getCustomActionBar().showBottomLine(true);
        // Both flags must be true; a stored pattern alone does not count as opened.
        if (isGestureOpened()) {
            needDialog = false;
            // The change listener is attached only further down, so this tick does not reach
            // switchButton.
            mLockSB.setChecked(true);
            resetViewEnable(true);
            needDialog = true;
            // Opening the screen with the lock already on counts as a confirmed operation, so
            // unchecking and re-checking needs no password.
            isCurrentOperation = true;
        } else {
            resetViewEnable(false);
        }
        // Attached after the initial state is applied, so only later changes write settings.
        mLockSB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switchButton(isChecked);
            }
        });
    }

    private void resetViewEnable(boolean enable) {
        if (enable) {
            mLineView.setVisibility(View.VISIBLE);
            mResetView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the layout height unchanged when the lock is off.
            mLineView.setVisibility(View.INVISIBLE);
            mResetView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When checked there are three cases: a swallowed programmatic tick (needDialog false), a
     * quick re-enable after an earlier confirmation, or a first enable that asks for the password.
     * For example, after onEvent sets needDialog false and ticks the box, this method only resets
     * needDialog to true.
     */
    private void switchButton(boolean isChecked) {
        if (isChecked) {
            if (!needDialog) {
                // Restores the default so the user's next tap is handled normally.
                needDialog = true;
            } else if (isCurrentOperation) {
                // Re-enabling relies on the pattern already stored; both flags are written because
                // isGestureOpened checks both.
                SettingBean.getInstance().setLockPatternSet(true);
                SettingBean.getInstance().setLockPatternEnable(true);
                resetViewEnable(true);
            } else {
                // The switch stays checked while the dialog is open; its buttons uncheck it on
                // cancel or failure.
                confirmPassword();
            }
        } else {
            resetViewEnable(false);
            // Flags are cleared only when both are set; otherwise unchecking just hides the reset
            // row.
            if (isGestureOpened()) {
                SettingBean.getInstance().setLockPatternSet(false);
                SettingBean.getInstance().setLockPatternEnable(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_lock_reset_ll:
                // The reset row is INVISIBLE when the lock is off, but the click still checks the
                // stored flags.
                if (isGestureOpened()) {
                    // Implicit intent whose action is the app package name plus
                    // ".SetLockActivity"; CLEAR_TOP closes activities above an existing instance
                    // in the task.
                    Intent intent = new Intent(URL.APP_PACKAGE_NAME + ".SetLockActivity");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    ToastBean.getInstance().showToast(R.string.gesture_verify_try_tips);
                }
                break;
            case R.id.setting_lock_ll:
                // Goes through setChecked so the row behaves exactly like tapping the switch,
                // including the password dialog.
                mLockSB.setChecked(!mLockSB.isChecked());
                break;
            default:
                break;
        }
    }

    private boolean isGestureOpened() {
        // Opened means a pattern was set and is enabled; either flag false reads as off.
        return SettingBean.getInstance().isLockPatternSet()
                && SettingBean.getInstance().isLockPatternEnable();
    }

    /**
     * Delivered on the main thread so the views can be touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.GestureTrainEvent gestureEvent) {
        // Only a Success status changes anything; a null event or any other status is ignored.
        if (gestureEvent != null && gestureEvent.getStatus() == MdEvent.Status.Success) {
            // If the switch is unchecked, setChecked(true) fires switchButton, which sees
            // needDialog false and only resets it. If it is already checked, no change fires, so
            // the next line restores needDialog.
            needDialog = false;
            mLockSB.setChecked(true);
            needDialog = true;
            // Called directly because the swallowed switchButton call does not show the reset row.
            resetViewEnable(true);
            // From now on, unchecking and re-checking skips the password.
            isCurrentOperation = true;
        }
    }

    /**
     * 二次确认身份
     */
    private void confirmPassword() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Layout and strings come from the com.branoro.wrap resources; input_password is the field
        // read on OK.
        View view = inflater.inflate(com.branoro.wrap.R.layout.view_plugin_dialog, null, false);
        final EditText passwordInput = (EditText) view.findViewById(com.branoro.wrap.R.id.input_password);
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(com.branoro.wrap.R.string.midea_plugin_auth_password);
        alertDialog.setView(view);
        // Non-cancelable here and on the fragment below, so only the two buttons can close the
        // dialog and the switch always ends in a defined state.
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(com.melletix.k9.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Unchecking fires switchButton(false), which hides the reset row and
                        // clears the flags only if both are set.
                        mLockSB.setChecked(false);
                    }
                });

        alertDialog.setPositiveButton(com.melletix.k9.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty MapSDK uid is treated as a failed check without comparing the
                        // password.
                        if (!TextUtils.isEmpty(MapSDK.getUid())) {
                            String password = passwordInput.getEditableText().toString().trim();
                            // The account password stored under the "user_password" key is
                            // decrypted and compared as a plain string with the trimmed input.
                            String authorityPassword = ConfigBean.getInstance().get("user_password");
                            String pwd = AlgorithmUtil.MdCipher.decryptString(authorityPassword);
                            // A null decryption result fails the check, as does any mismatch; the
                            // switch is unchecked again.
                            if ((pwd == null) || !password.equals(pwd)) {
                                ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_auth_fail);
                                mLockSB.setChecked(false);
                            } else {
                                // 验证通过
                                if (!TextUtils.isEmpty(SettingBean.getInstance().getLockPattern())) {
                                    // A pattern is already stored, so enabling just sets both
                                    // flags and marks the operation as confirmed.
                                    SettingBean.getInstance().setLockPatternSet(true);
                                    SettingBean.getInstance().setLockPatternEnable(true);
                                    resetViewEnable(true);
                                    isCurrentOperation = true;
                                } else {
                                    // No pattern is stored yet, so the switch stays checked and no
                                    // flags are written here; a later Success GestureTrainEvent
                                    // marks the lock as open in onEvent.
                                    Intent intent = new Intent(SettingLockActivity.this.context, SetLockActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } else {
                            ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_auth_fail);
                            mLockSB.setChecked(false);
                        }
                    }
                });
        McDialogFragment dialogFragment = McDialogFragment.newInstance(alertDialog.create());
        dialogFragment.setCancelable(false);
        dialogFragment.showDialog(getSupportFragmentManager());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting, menu);
        // The menu is inflated before returning the base class result.
        return super.onCreateOptionsMenu(menu);
    }
}
