// Stand-in for com.meicloud.util.AppContextProvider (meicloud common library, not served): the
// application context, the logged-in username and the watermark text drawn behind chats. Hands
// on to com.meicloud.app.AppContextProvider.
package com.meicloud.util;

import android.content.Context;

import com.meicloud.aop.AOPPoint;
import com.meicloud.aop.AOPUserInfo;

public class AppContextProvider {

    public static Context getAppContext() {
        return com.meicloud.app.AppContextProvider.getContext();
    }

    /** The logged-in user's uid, "" when nobody is logged in. */
    public static String getUsername() {
        AOPUserInfo info = AOPPoint.getUserInfo();
        return info == null || info.uid == null ? "" : info.uid;
    }

    /** The text drawn behind a chat: the watermark of the logged-in user. */
    public static String getBackgroundText(String sid, String name) {
        return com.meicloud.app.AppContextProvider.getWatermarkText();
    }

    public static String getChatBackground(String sid, String sessionName) {
        return getBackgroundText(sid, sessionName);
    }
}
