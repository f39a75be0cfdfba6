/*
 * Asks the user to draw the stored gesture pattern to unlock, allowing five wrong attempts. A
 * drawn pattern of at least three cells is turned into a string, MD5-hashed and compared with the
 * stored value; a match finishes the screen. When started with the plugin extra, the outcome goes
 * back to the caller as RESULT_OK with a "lock" extra of FLAG_SUCCESS, FLAG_CANCEL or FLAG_ERROR,
 * and only cancel is offered. Otherwise forgot-password and other-login buttons are shown, and
 * both log out and restart at the login screen.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.LoginBean;
import com.branoro.bean.SettingBean;
import com.branoro.bean.ToastBean;
import com.branoro.commonui.util.MD5Util;
import com.branoro.connect.R;
import com.branoro.widget.lock.LockPatternView;
import com.branoro.widget.lock.PatternUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class SettingUnlockActivity extends McBaseActivity implements View.OnClickListener {
    /**
     * Values of the "lock" result extra; the result code is RESULT_OK in every case, so callers
     * must read the extra.
     */
    public static final String FLAG_SUCCESS = "1";
    public static final String FLAG_CANCEL = "-1";
    public static final String FLAG_ERROR = "0";
    @BindView(R.id.unlock_head)
    ImageView mHeadIV;
    @BindView(R.id.unlock_tips)
    TextView mLockTipsTV;
    @BindView(R.id.lock_view)
    LockPatternView mLockView;
    @BindView(R.id.unlock_cancel)
    TextView mLockCancel;
    @BindView(R.id.forget_password)
    TextView forget_password;
    @BindView(R.id.other_login)
    TextView other_login;
    /**
     * Remaining attempts; each wrong pattern of three or more cells takes one.
     */
    private int mTime = 5;
    /**
     * Set from the EXTRA_FROM_COMMON_PLUGING intent extra; a missing extra means false.
     */
    boolean mFromPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before any content is set, so it comes before super.onCreate
        // and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_unlock);
        ButterKnife.bind(this);
        // Read before afterViews, which uses it to choose the visible buttons.
        mFromPlugin = getIntent().getBooleanExtra("EXTRA_FROM_COMMON_PLUGING", false);
        afterViews();
        forget_password.setOnClickListener(this);
        other_login.setOnClickListener(this);
        mLockCancel.setOnClickListener(this);
    }

    protected void afterViews() {
        mLockView.setTactileFeedbackEnabled(false);
        mLockView.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // Clears the Wrong state left from the previous attempt as soon as a new stroke
                // begins.
                mLockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Patterns shorter than three cells are rejected without using up an attempt.
                if (pattern != null && pattern.size() >= 3) {
                    String strOld = SettingBean.getInstance().getLockPattern();
                    String strNew = PatternUtils.patternToString(pattern);
                    // Only the MD5 of the pattern string is stored, so the new pattern is hashed
                    // before comparing; an empty stored value never matches and counts as a wrong
                    // attempt.
                    if (!TextUtils.isEmpty(strOld) && !TextUtils.isEmpty(strNew)
                            && strOld.equals(MD5Util.getMd5(strNew))) {
                        // Outside plugin mode no result is set and the screen just closes.
                        if (mFromPlugin) {
                            Intent intent = new Intent();
                            intent.putExtra("lock", SettingUnlockActivity.FLAG_SUCCESS);
                            setResult(Activity.RESULT_OK, intent);
                        }
                        finish();
                    } else {
                        mLockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                        showErrorView();
                    }
                } else {
                    ToastBean.getInstance().showToast(com.branoro.wrap.R.string.lock_set_pwd_error);
                    mLockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    // Cleared after a delay so the Wrong display stays visible briefly.
                    clearPattern(mLockView);
                }
            }

        });
        mLockCancel.setVisibility(mFromPlugin ? View.VISIBLE : View.GONE);
        forget_password.setVisibility(mFromPlugin ? View.GONE : View.VISIBLE);
        other_login.setVisibility(mFromPlugin ? View.GONE : View.VISIBLE);
    }

    /**
     * Waits 500 ms on the io scheduler, then clears on the main thread; the subscription is
     * registered through addDisposable.
     */
    void clearPattern(final LockPatternView lockView) {
        addDisposable(Flowable.timer(500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        lockView.clearPattern();
                    }
                }));
    }

    private void showErrorView() {
        // For example, starting at 5, the first miss leaves 4 and shows 4 in the tip; the fifth
        // leaves 0 and ends the attempts.
        mTime--;
        if (mTime <= 0) {
            if(mFromPlugin){
                // Plugin callers get FLAG_ERROR, and the verify flag is set in SettingBean before
                // finishing.
                SettingBean.getInstance().setVerifyPwdPattern(true);
                Intent intent = new Intent();
                intent.putExtra("lock", FLAG_ERROR);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }else {
                // Non-cancelable dialog; its only button turns the lock off and goes to the login
                // screen through clickOtherLogin.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(com.branoro.wrap.R.string.lock_tip_error);
                builder.setMessage(com.branoro.wrap.R.string.lock_tip_pattern_error_msg);
                builder.setCancelable(false);
                builder.setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        SettingBean.getInstance().setLockPatternSet(false);
                        SettingBean.getInstance().setLockPatternEnable(false);
                        clickOtherLogin();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // Returns so the tip text and the drawn pattern are left as they are behind the
                // dialog.
                return;
            }
        }
        mLockTipsTV.setTextColor(Color.RED);
        // The string resource's placeholder is filled with the remaining count as text.
        mLockTipsTV.setText(String.format(getString(com.branoro.wrap.R.string.lock_input_error_msg), mTime + ""));
        clearPattern(mLockView);
    }

    void clickForgetPassword() {
        // Read before logout so the login screen can be prefilled with the last account.
        String lastUid = application.getLastUid();
        LoginBean.getInstance().doLogout(null);
        SettingBean.getInstance().setLockPatternSet(false);
        SettingBean.getInstance().setLockPatternEnable(false);
        // Unlike clickOtherLogin, this also erases the stored pattern hash.
        SettingBean.getInstance().setLockPattern("");
        // These flags start login in a fresh task, removing this screen and everything behind it.
        LoginActivity.intent(context).putUser(lastUid).putPassword(null)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .start();
        finish();
    }

    void clickOtherLogin() {
        LoginBean.getInstance().doLogout(null);
        SettingBean.getInstance().setLockPatternSet(false);
        SettingBean.getInstance().setLockPatternEnable(false);
        // A single space is passed as the user, not the last uid.
        LoginActivity.intent(context).putUser(" ").putPassword(null)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |  Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .start();
        finish();
    }


    /**
     * Does nothing outside plugin mode, so back cannot leave the lock screen there.
     */
    void clickCancel() {
        if (mFromPlugin) {
            Intent intent = new Intent();
            intent.putExtra("lock", FLAG_CANCEL);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        clickCancel();
    }
    
    @Override
    public void onClick(View view) {
    	switch (view.getId()) {
		case R.id.forget_password:
			clickForgetPassword();
			break;
		case R.id.other_login:
			// With no break, execution continues into clickCancel, which acts only in plugin mode,
			// where the other_login row is GONE.
			clickOtherLogin();
		case R.id.unlock_cancel:
			clickCancel();
			break;
		}
    }
}
