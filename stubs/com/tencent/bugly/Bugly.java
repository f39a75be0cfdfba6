// Stand-in for Tencent Bugly: Bugly's crash-report service is a vendor service that is not
// available here, so init only records the settings and logs that reports stay local.
package com.tencent.bugly;

import android.content.Context;
import android.util.Log;

public class Bugly {

    static BuglyStrategy strategy;

    public static synchronized void init(Context context, String appId, boolean debug, BuglyStrategy buglyStrategy) {
        strategy = buglyStrategy;
        Log.w("Bugly", "Bugly crash reporting is not available; crashes are only logged");
    }
}
