// Stand-in for the Meizu push SDK's PushManager: the Meizu push service is a vendor service that
// is not available here; register only logs that.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        Log.w("MeizuPushManager", "Meizu push is not available; not registered (appId " + appId + ")");
    }
}
