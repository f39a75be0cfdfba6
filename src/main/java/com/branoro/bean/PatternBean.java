/*
 * Decides whether a screen may proceed or must first show the pattern unlock screen, and starts
 * that screen when needed. A Filter lets the calling screen exempt itself; otherwise the answer
 * comes from two settings in SettingBean.
 */
package com.branoro.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.branoro.common.sdk.util.URL;

import java.util.List;

public class PatternBean {

    public interface Filter {
        /**
         * Receives the simple class name of the filter object itself.
         */
        boolean apply(String acitivityName);
    }

    private Context context;

    private static PatternBean sInstance;

    PatternBean(Context context) {
        this.context = context;
    }

    /**
     * The context passed on the first call is kept for every later call.
     */
    public static PatternBean getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PatternBean(context);
        }
        return sInstance;
    }

    /**
     * True when a running process named after this package reports foreground importance; a null
     * process list gives false.
     */
    protected boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName)
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isUnLock(Filter filter) {
        // the screen being resumed (the filter) says whether it is exempt, not the first one that made this bean
        String activityName = filter.getClass().getSimpleName();
        if (filter.apply(activityName)) {
            return true;
        }
        boolean isSet = SettingBean.getInstance().isLockPatternEnable();
        boolean isCreate = SettingBean.getInstance().isLockPatternSet();
        // True when no pattern has been set, or when one is set but the lock is disabled. Only a
        // set and enabled pattern gives false: isCreate true and isSet true return false.
        return !isCreate || !(isSet || !isCreate);
    }

    /**
     * Returns true only when it started the unlock screen. NEW_TASK lets the start work from a
     * non-activity context, and CLEAR_TOP closes activities above an existing instance in the
     * task.
     */
    public boolean checkAndStartUnlockActivity(Filter filter) {
        if (isUnLock(filter)) {
            return false;
        }
        Intent intent = new Intent(URL.APP_PACKAGE_NAME + ".SettingUnlockActivity");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        return true;
    }
}
