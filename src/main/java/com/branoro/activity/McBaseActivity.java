/*
 * Base activity for the app's screens that adds pattern-lock handling and event-driven loading
 * dialogs. On each resume, if the application is flagged locked, it starts the unlock activity and
 * clears the flag. It also acts as a PatternBean.Filter over a fixed list of screen classes, and
 * it shows or hides the loading dialog on ShowLoadingDialogEvent.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.branoro.ConnectApplication;
import com.branoro.bean.PatternBean;
import com.branoro.bean.SeckenPatternBean;
import com.branoro.brcode.activity.CaptureActivity;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.connect.R;
import com.branoro.crop.CropImageActivity;
import com.branoro.events.ShowLoadingDialogEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class McBaseActivity extends BaseActivity implements PatternBean.Filter {

    protected ConnectApplication application;
    protected SeckenPatternBean patternBean;
    /**
     * Filled once in the static block; some classes appear twice, and since apply only asks
     * whether any entry matches, the repeats do not change its result.
     */
    private static final List<Class<?>> filterClassName = new ArrayList();

    static {
        filterClassName.add(LoginActivity.class);
        filterClassName.add(SetLockActivity.class);
        filterClassName.add(SettingUnlockActivity.class);
        filterClassName.add(SplashActivity.class);
        filterClassName.add(LoginActivity.class);
        filterClassName.add(SetLockActivity.class);
        filterClassName.add(SettingUnlockActivity.class);
        filterClassName.add(CropImageActivity.class);
        filterClassName.add(CaptureActivity.class);
    }

    /**
     *
     * 是否清除加载成功后的背景图片
     * 默认清除
     */
    protected boolean clearBackgroundWhenLoaded = true;

    @Override
    public int getCustomActionBarLayout() {
        return R.layout.view_custom_actionbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are set right after super.onCreate; subclasses such as MainActivity use them
        // only after their own call to super.onCreate.
        patternBean = SeckenPatternBean.getInstance(this);
        application = ConnectApplication.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The lock flag is cleared after starting the unlock activity, so the next resume does not
        // start it again.
        if (application.isLock()) {
            patternBean.checkAndStartUnlockActivity(this);
            application.setLock(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean apply(String className) {
        // True when className is a substring of a listed class's simple name; for example "Login"
        // matches LoginActivity, and a null or empty name returns false.
        if (!TextUtils.isEmpty(className)) {
            for (Class clazz : filterClassName) {
                if (clazz.getSimpleName().contains(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLoadingDialogEvent event) {
        if (event.isShow()) {
            // Show requests are honoured only while this window has focus, so an activity in the
            // background ignores them; hide requests always run.
            if (hasWindowFocus()) {
                showLoading(event.isCancelable());
            }
        } else {
            hideLoading();
        }
    }
}
