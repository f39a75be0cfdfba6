/*
 * Static helpers that open dialer and app-settings screens, work out which process the code runs
 * in, and check runtime permissions. getProcess builds on getProcessName to classify the current
 * process against the package name. getPermissionsAskMsg builds on the storage, phone and location
 * checks to report the status of each in one localized string.
 */
package com.branoro.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.ProcessType;
import com.branoro.wrap.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class AppUtil {
    /**
     * 通话
     */
    public static void doCallAction(String phoneNumber, Context context) {
        // A null or empty number does nothing. ACTION_DIAL only opens the dialer with the number
        // filled in; it does not place the call.
        if (!TextUtils.isEmpty(phoneNumber)) {
            Uri uri = Uri.parse("tel:" + phoneNumber);
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            // NEW_TASK allows this to be started from a non-Activity context such as the
            // application.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 应用详细页.权限设置
     */
    public static void startInstalledAppDetailsActivity(Activity context) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and
        // the recent tasks once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static String getProcessName() {
        // From API 28 the framework reports the name directly. Older releases read the first line
        // of /proc/<pid>/cmdline, where trim also drops trailing NUL characters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        String processName = null;
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline")));
            processName = in.readLine().trim();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return processName;
    }

    public static ProcessType getProcess(Context context) {
        String processName = getProcessName();
        String packageName = context.getPackageName();

        ProcessType processType = ProcessType.OTHER;

        // Names are compared exactly. With package com.example.app, the name com.example.app gives
        // MAIN and com.example.app:tools gives TOOLS, while a null name or any other suffix gives
        // OTHER.
        if (!TextUtils.isEmpty(processName)) {
            if (TextUtils.equals(processName, packageName)) {
                processType = ProcessType.MAIN;
            } else if (TextUtils.equals(processName, packageName + ":tools")) {
                processType = ProcessType.TOOLS;
            }
        }

        // The name is stored on the result even when it is null or the type is OTHER.
        processType.setProcessName(processName);

        return processType;
    }

    public static boolean hasPermission(Context context) {
        // True only when all three groups are granted, and evaluation stops at the first one
        // missing. Camera is not part of this check.
        return hasStoragePermission(context)
                && hasReadPhonePermission(context)
                && hasLocationPermission(context);
    }

    /**
     * PermissionChecker also counts a permission denied through app ops as not granted, so
     * comparing with PERMISSION_GRANTED turns every kind of denial into false.
     */
    public static boolean hasStoragePermission(Context context) {
        return (PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasReadPhonePermission(Context context) {
        return (PermissionChecker.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean hasLocationPermission(Context context) {
        // Both coarse and fine location must be granted.
        return ((PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED));
    }

    public static boolean hasCameraPermission(Context context) {
        return (PermissionChecker.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    public static String getPermissionsAskMsg() {
        // Uses the application context, so it can be called without an Activity. The three
        // arguments fill the format string in the order storage, phone, location, each as the
        // success or failed text.
        Context context = CommonApplication.getAppContext();
        String successStr = context.getString(R.string.mc_permissions_success);
        String faildStr = context.getString(R.string.mc_permissions_failed);
        String permissionsAskMsg = context.getString(R.string.mc_permissions_ask
                , hasStoragePermission(context) ? successStr : faildStr
                , hasReadPhonePermission(context) ? successStr : faildStr
                , hasLocationPermission(context) ? successStr : faildStr);
        return permissionsAskMsg;
    }
}
