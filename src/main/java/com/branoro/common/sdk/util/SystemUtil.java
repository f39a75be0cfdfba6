package com.branoro.common.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import java.util.Locale;

/**
 * Language, version and keyboard helpers. The keyboard ones are map.sdk.util.SystemUtil's.
 */
public class SystemUtil {

    /** The locale the context's resources use (the one LocaleHelper set). */
    public static Locale getCurrentLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    public static boolean isCnLanguage(Context context) {
        return Locale.CHINESE.getLanguage().equals(getCurrentLocale(context).getLanguage());
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The current time in ms that call messages are stamped and checked with (this device's clock:
     * no outside time server is reached).
     */
    public static long getWebsiteDatetime() {
        return System.currentTimeMillis();
    }

    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) return false;
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) return false;
        }
        return true;
    }

    public static void hideSoftInput(Activity activity) {
        com.branoro.map.sdk.util.SystemUtil.hideSoftInput(activity);
    }

    public static void showSoftInput(Context context, View view) {
        com.branoro.map.sdk.util.SystemUtil.showSoftInput(context, view);
    }
}
