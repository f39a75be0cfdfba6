package com.branoro.common.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;

import java.io.File;

/**
 * App-wide constants set once at start: version, package name, the platform server's root URL and
 * the storage paths (cache, modules, cordova www).
 */
public class URL {

    public static String APP_VERSION = "";
    public static int APP_BUILD = 0;
    public static String APP_PACKAGE_NAME = "";
    public static boolean IS_RELEASE = true;

    /** Root of the platform (MAM) REST server, ending with "/". */
    public static String ROOT_URL = "";

    public static String PACKAGE_PATH = "";
    public static String CACHE_PATH = "";
    public static String CHAT_SEND_TEMP_FILE = "";
    public static String WWW_PATH = "";
    public static String CORDOVA_PATH = "";
    /** Relative to the external storage root (the gallery export folder). */
    public static String DOWNLOAD_FILES_PATH = "Download";

    public static void init(Context context, boolean isRelease) {
        IS_RELEASE = isRelease;
        APP_PACKAGE_NAME = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(APP_PACKAGE_NAME, 0);
            APP_VERSION = info.versionName;
            APP_BUILD = info.versionCode;
        } catch (Exception e) {
            MLog.e(e);
        }
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        PACKAGE_PATH = base.getAbsolutePath();
        CACHE_PATH = PACKAGE_PATH + "/cache";
        CHAT_SEND_TEMP_FILE = CACHE_PATH + "/chat";
        WWW_PATH = PACKAGE_PATH + "/www";
        CORDOVA_PATH = WWW_PATH + "/cordova";
        DOWNLOAD_FILES_PATH = "Download/" + APP_PACKAGE_NAME;
        new File(CACHE_PATH).mkdirs();
        new File(CHAT_SEND_TEMP_FILE).mkdirs();
    }

    public static void initUrl(String rootUrl) {
        if (TextUtils.isEmpty(rootUrl)) return;
        ROOT_URL = rootUrl.endsWith("/") ? rootUrl : rootUrl + "/";
    }

    /**
     * A server path (e.g. an icon or bundle) as a full URL under ROOT_URL; a full URL stays as it is.
     */
    public static String getDownloadUrl(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) return path;
        return ROOT_URL + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** Folder an H5 module is unzipped to, ending with "/". */
    public static String getModulePath(String identifier) {
        return WWW_PATH + "/" + identifier + "/";
    }

    public static String getModuleZipPath(String identifier, String version) {
        return PACKAGE_PATH + "/modules/" + identifier + "_" + version + ".zip";
    }

    public static String getModuleNativePath(String identifier, String version) {
        return PACKAGE_PATH + "/modules/" + identifier + "_" + version + ".apk";
    }

    /** The start page of an installed H5 module. */
    public static String getSDFile(String identifier) {
        return "file://" + getModulePath(identifier) + "index.html";
    }
}
