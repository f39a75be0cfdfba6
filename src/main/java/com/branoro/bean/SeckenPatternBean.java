/*
 * Decides whether to show the unlock screen and opens it, relying on PatternBean for isUnLock. The
 * single instance keeps the context it was first built with.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.Intent;

import com.branoro.activity.SettingUnlockActivity;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.type.AuthType;

/**
 * 处理解锁密码
 */
public class SeckenPatternBean extends PatternBean {

    private Context context;
    private static SeckenPatternBean instance;


    private SeckenPatternBean(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The first call's context is kept; contexts passed later are ignored.
     */
    public static SeckenPatternBean getInstance(Context context) {
        if (instance == null) {
            instance = new SeckenPatternBean(context);
        }
        return instance;
    }

    @Override
    public boolean checkAndStartUnlockActivity(Filter targetActivity) {
        AuthType authType = MIMClient.getState();
        // Opens the unlock page only when the target is still locked and the IM state is null or
        // not failed, kicked or disconnected; returns true only when it opened it.
        if (!isUnLock(targetActivity)
                && (authType == null || (authType != AuthType.CONNECT_FAILED
                && authType != AuthType.KICKED && authType != AuthType.DISCONNECT))) {
            gotoUnlockPage();
            return true;
        }
        return false;
    }

    /**
     * 进入解锁界面
     */
    public void gotoUnlockPage() {
        Intent intent = new Intent(context, SettingUnlockActivity.class);
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP closes activities above
        // an existing unlock screen instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
