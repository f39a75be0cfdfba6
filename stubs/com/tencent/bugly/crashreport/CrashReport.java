// Stand-in for Tencent Bugly's CrashReport: no crash-report service is available here, so caught
// exceptions are written to the log; the user id is kept; testJavaCrash still crashes the app.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.BuglyStrategy;

import java.util.Map;

public class CrashReport {

    private static String userId;

    public static class UserStrategy extends BuglyStrategy {
        public UserStrategy(Context context) {
        }
    }

    public static class CrashHandleCallback {
        public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static void postCatchedException(Throwable t) {
        Log.e("CrashReport", "caught exception (user " + userId + ")", t);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }

    public static void testJavaCrash() {
        throw new RuntimeException("Test Java crash requested through CrashReport.testJavaCrash()");
    }
}
