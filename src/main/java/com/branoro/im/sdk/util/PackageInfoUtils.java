/*
 * Reads the host app's version code, version name and label from PackageManager using its own
 * package name. Also checks connectivity through ConnectivityManager with MIMClient's context. A
 * failed package lookup leaves 0 or an empty string, and any error in the connectivity check gives
 * false.
 */
package com.branoro.im.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.branoro.im.sdk.MIMClient;

public class PackageInfoUtils {
    /**
     * 得到程序的版本号
     *
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            String pkName = context.getPackageName();
            // NameNotFoundException is swallowed, so 0 means the lookup failed.
            versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * 得到程序的版本号对外名称
     *
     * @return 当前应用的版本号
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            String pkName = context.getPackageName();
            versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    public static String getAppName(Context context) {
        String name = "";
        try {
            String pkName = context.getPackageName();
            name = context.getPackageManager().getPackageInfo(pkName, 0).applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return name;
    }

    public static boolean isNetworkAvailable() {
        boolean isNetworkAvailable = false;
        try {
            // The context comes from the client rather than a parameter; if it is null, the
            // exception is caught and the result is false.
            Context context = MIMClient.getContext();
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            //如果仅仅是用来判断网络连接
            NetworkInfo info = cm.getActiveNetworkInfo();
            // An active network must also report isAvailable, and no active network leaves the
            // result false.
            if (info != null && info.isAvailable()) {
                isNetworkAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkAvailable;
    }
}
