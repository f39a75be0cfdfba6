// Stand-in for com.meicloud.app.AppContextProvider (meicloud common library, not served): the
// application context and the watermark text (the logged-in user's name and employee number, as
// AOPPoint.getUserInfoSuccess gave them).
package com.meicloud.app;

import android.content.Context;

import com.meicloud.aop.AOPPoint;
import com.meicloud.aop.AOPUserInfo;

public class AppContextProvider {

    public static Context getContext() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            return (Context) activityThread.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }

    /** "name employeenumber" of the logged-in user, "" when nobody is logged in. */
    public static String getWatermarkText() {
        AOPUserInfo info = AOPPoint.getUserInfo();
        if (info == null) return "";
        StringBuilder sb = new StringBuilder();
        if (info.name != null) sb.append(info.name);
        if (info.employeenumber != null && info.employeenumber.length() > 0) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(info.employeenumber);
        }
        return sb.length() > 0 ? sb.toString() : (info.uid == null ? "" : info.uid);
    }
}
