/*
 * Base activity that wraps the context with LocaleHelper, shows either a custom action bar or
 * hides the platform one, and stays registered with the default EventBus from its first onStart
 * until onDestroy. onCreate fills the shared fields (context, activity, application,
 * compositeDisposable and both action bars) that the later methods read, and onDestroy disposes or
 * clears them. showLoading and hideLoading share one dialog field and post their work to the UI
 * thread. Subclasses hand Rx subscriptions to addDisposable, which needs onCreate to have run so
 * the container exists.
 */
package com.branoro.commonui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.R;
import com.branoro.commonui.actionbar.CustomActionBar;
import com.branoro.commonui.event.BaseEvent;
import com.branoro.commonui.event.ExitActionEvent;
import com.branoro.commonui.util.DialogUtil;
import com.branoro.commonui.util.DisposableKeeper;
import com.branoro.commonui.util.LocaleHelper;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity 基类，封装了ActionBar、Context、EventBus等操作
 *
 */

public class BaseActivity extends RxAppCompatActivity implements DisposableKeeper {

    /**
     * 是否不显示自定义的ActionBar，默认为false
     */
    @Deprecated
    protected boolean noActionBar = false;

    FragmentManager fragmentManager;
    protected Activity activity;
    protected CommonApplication application;
    public Context context;

    /**
     * 是否需要根据actionbarTextTitle获取actionbarTitle的宽度
     */
    protected boolean needMeasureTitleWidth = false;

    /**
     * Set true in onResume and false only in onStop, so it stays true while the activity is merely
     * paused.
     */
    private boolean mResume = false;

    @Deprecated
    protected CompositeDisposable compositeDisposable;

    /**
     * Subclasses may override this to inflate a different custom action bar layout; onCreate reads
     * it once.
     */
    @LayoutRes
    public int getCustomActionBarLayout() {
        return R.layout.view_common_custom_actionbar;
    }

    private CustomActionBar actionBar;

    private ActionBar sysActionBar;


    /**
     * onCreate reads this only once, so noActionBar must be set before super.onCreate runs to take
     * effect.
     */
    public boolean hasActionbar() {
        return !noActionBar;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources then resolve against whatever context LocaleHelper returns rather than the raw
        // base context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first so that addDisposable, which adds to it without a null check, works from
        // here on.
        compositeDisposable = new CompositeDisposable();
        // This is the base context, not the activity itself; use activity where an Activity is
        // needed.
        context = this.getBaseContext();
        activity = this;
        fragmentManager = this.getSupportFragmentManager();
        sysActionBar = this.getSupportActionBar();
        // Requires the application class to be a CommonApplication, or the cast throws.
        application = (CommonApplication) this.getApplicationContext();
        // Any exception while setting up the action bar is printed and swallowed, so the activity
        // still finishes creating.
        try {
            if (hasActionbar()) {
                actionBar = new CustomActionBar(this, getCustomActionBarLayout());
                // needMeasureTitleWidth is passed on only here, so subclasses must set it before
                // super.onCreate.
                actionBar.setNeedMeasureTitleWidth(needMeasureTitleWidth);
                actionBar.onCreate();
            } else {
                if (sysActionBar != null)
                    sysActionBar.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 注册事件
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            afterRegister();
        }
    }

    /**
     * Hook that runs right after this activity registers with EventBus.
     */
    protected void afterRegister() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResume = true;
        //确保进入app后，清除app的通知
        clearNotification(this);
    }


    private void clearNotification(Context context) {
        // 启动activity时把通知清除
        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // Clears only the notification posted with the package name's hashCode as its id.
        nm.cancel(context.getPackageName().hashCode()); // 取消通知
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mResume = false;
    }

    @Override
    protected void onDestroy() {
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
        context = null;
        activity = null;
        // Cancelling the dialog here keeps its window from outliving the activity.
        if (null != mDialog) {
            mDialog.cancel();
            mDialog = null;
        }
        sysActionBar = null;
        actionBar = null;
        application = null;
        // Pairs with the registration done in onStart.
        EventBus.getDefault().unregister(this);  // 反注册
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without a custom action bar, the menu key is consumed so that no options menu opens.
        if (hasActionbar()) {
            return super.onKeyDown(keyCode, event);
        } else {
            if (keyCode == KeyEvent.KEYCODE_MENU) { // 无ActionBar时屏蔽菜单键
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 使用自定义ActionBar时交由其处理菜单
        if(actionBar != null) {
            actionBar.onCreateOptionsMenu(menu);
            return false;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 使用自定义ActionBar时交由其处理菜单
        if(actionBar != null) {
            actionBar.onPrepareOptionsMenu(menu);
            return false;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_ACTION_BAR && menu != null) {
            // Class and method are looked up by name through reflection so that icons show in the
            // overflow menu. If the lookup or call fails, the error is printed and the menu opens
            // without icons.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return super.onMenuOpened(featureId, menu);
    }

    public CustomActionBar getCustomActionBar() {
        return actionBar;
    }

    @Nullable
    public ActionBar getSysActionBar() {
        return sysActionBar;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(BaseEvent event) {
    }

    /**
     * 收到退出事件时关闭界面
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ExitActionEvent event) {
        // Because the subscription is sticky, an exit event posted earlier also closes activities
        // that register after it.
        this.finish();
    }

    public void onRightTextClick() {
        // ----- do nothings unless the sub class implements this method
    }

    Dialog mDialog;

    /**
     * Defaults to a dialog that back press and outside touches can dismiss.
     */
    public void showLoading() {
        showLoading(true);
    }

    /**
     * For example, showLoading(false) shows a dialog that neither back nor a touch outside can
     * close, so hideLoading must close it.
     */
    public void showLoading(final boolean cancel) {
        // 在子界面中耗时操作时，必须放到UI线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 如果界面已经finish则不显示
                if (!isFinishing()) {
                    // A dialog that is showing is dismissed and replaced so the new cancel flag
                    // applies to a fresh one. A dialog that exists but is hidden is reused.
                    if (null != mDialog) {
                        if (mDialog.isShowing()) {
                            mDialog.dismiss();
                            mDialog = null;
                        }
                    }
                    if (null == mDialog) {
                        mDialog = DialogUtil.showDialog(activity);
                    }
                    // DialogUtil.showDialog may return null, in which case nothing is shown.
                    if (null != mDialog) {
                        if (!mDialog.isShowing()) {
                            mDialog.setCancelable(cancel);// 是否允许返回键关闭dialog
                            // 点击屏幕以外的地方是否允许关闭dialog
                            mDialog.setCanceledOnTouchOutside(cancel);
                            mDialog.show();
                        }
                    }
                }
            }
        });
    }


    public void hideLoading() {
        // 在界面中耗时操作时，必须放到UI线程
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The reference is cleared only when the dialog is showing; a hidden dialog is
                // kept for showLoading to reuse.
                if (null != mDialog) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                }
            }
        });
    }

    @Override
    public void addDisposable(Disposable disposable) {
        // Null disposables are ignored; the rest are disposed together in onDestroy.
        if(disposable != null){
            compositeDisposable.add(disposable);
        }
    }

    public final boolean isResumedState(){
        return mResume;
    }
}
