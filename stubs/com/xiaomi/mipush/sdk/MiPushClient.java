// Stand-in for the Xiaomi push SDK's MiPushClient: the Xiaomi push service is a vendor service
// that is not available here; registering and account binding only log that.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {

    private static final String TAG = "MiPushClient";

    public static void registerPush(Context context, String appId, String appKey) {
        Log.w(TAG, "Xiaomi push is not available; not registered (appId " + appId + ")");
    }

    public static void setUserAccount(Context context, String userAccount, String category) {
        Log.w(TAG, "Xiaomi push is not available; account not bound");
    }

    public static void unsetUserAccount(Context context, String userAccount, String category) {
        Log.w(TAG, "Xiaomi push is not available; account not unbound");
    }

    public static void unregisterPush(Context context) {
        Log.w(TAG, "Xiaomi push is not available; nothing to unregister");
    }
}
