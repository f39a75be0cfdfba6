// Stand-in for the Huawei push agent's PushManager: the Huawei push service is a vendor service
// that is not available here; token requests and tag changes only log that.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

public class PushManager {

    private static final String TAG = "HuaweiPushManager";

    public static void requestToken(Context context) {
        Log.w(TAG, "Huawei push is not available; no token");
    }

    public static void setTags(Context context, Map<String, String> tags) {
        Log.w(TAG, "Huawei push is not available; tags not set: " + tags.keySet());
    }

    public static void deleteTags(Context context, List<String> tagKeys) {
        Log.w(TAG, "Huawei push is not available; tags not deleted: " + tagKeys);
    }
}
