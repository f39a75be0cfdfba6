// Stand-in for com.meicloud.aop.AOPPoint (meicloud AOP tracking library, not served): the app's
// tracking points. It keeps the logged-in user (read by the AppContextProvider stand-ins) and
// logs each point.
package com.meicloud.aop;

import android.app.Activity;
import android.util.Log;

public class AOPPoint {
    private static final String TAG = "AOPPoint";
    private static volatile AOPUserInfo userInfo;

    public static void getUserInfoSuccess(AOPUserInfo info) {
        userInfo = info;
        Log.i(TAG, "user info: " + (info == null ? null : info.uid));
    }

    public static void loginSuccess() {
        Log.i(TAG, "login success");
    }

    public static void loginOut() {
        userInfo = null;
        Log.i(TAG, "logout");
    }

    public static void showInMain(Activity activity) {
        Log.i(TAG, "main shown: " + activity.getClass().getSimpleName());
    }

    /** The user given by getUserInfoSuccess, null before it or after loginOut. */
    public static AOPUserInfo getUserInfo() {
        return userInfo;
    }
}
