/*
 * Fetches the current and next splash advertisements, downloads the first media of each into cache
 * files, and records each slot's link and validity window in the ad_pref preferences.
 * updateHomeInfo subscribes on the IO scheduler, retries through Retry and stops when the activity
 * is destroyed. onSuccess calls downloadAndCache for each slot. That method streams the media to
 * the slot's download file and hands it to saveAdMedia, which moves or unzips it into the slot's
 * cache. Preferences for a slot are written only after a successful save, and a slot with no ad is
 * marked with an empty window.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.utils.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.ZipUtils;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.util.MD5Util;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.error.MapRestErrorHandler;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Page;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashAdBean {
    /**
     * Preference keys for the two slots; each slot keeps its own link plus start and expiry times
     * in epoch milliseconds.
     */
    public static final String CURRENT_AD_LINK = "current_ad_link";
    public static final String CURRENT_START_TIME = "current_start_time";
    public static final String CURRENT_EXPIRED_TIME = "current_expired_time";
    public static final String NEXT_AD_LINK = "next_ad_link";
    public static final String NEXT_START_TIME = "next_start_time";
    public static final String NEXT_EXPIRED_TIME = "next_expired_time";

    //当前欢迎页图片
    public static final String CURRENT_AD_PIC_CACHE = "current_splash_ad_pic_cache";
    /**
     * Folder name for unzipped type-2 media; the matching pic key names the type-1 file.
     */
    public static final String CURRENT_AD_H5_CACHE = "current_splash_ad_h5_cache";
    /**
     * File names in the cache directory where raw downloads land before saveAdMedia moves or
     * unzips them; the names differ per slot, so the two slots do not overwrite each other.
     */
    public static final String AD_DOWNLOAD = "splash_ad_download";
    //下一个欢迎页图片
    public static final String NEXT_AD_PIC_CACHE = "next_splash_ad_pic_cache";
    public static final String NEXT_AD_H5_CACHE = "next_splash_ad_h5_cache";
    public static final String AD_DOWNLOAD_NEXT = "splash_ad_download_next";


    public static final String AD_PREF = "ad_pref";
    BaseActivity activity;
    SharedPreferences preferences;
    MapRestErrorHandler errorHandler;
    /**
     * Fixed for each instance, so every download overwrites the previous download of the same
     * slot.
     */
    private File currentDownloadFile;
    private File nextDownloadFile;

    public SplashAdBean(BaseActivity ba) {
        activity = ba;
        preferences = ba.getSharedPreferences(AD_PREF, Context.MODE_PRIVATE);
        errorHandler = MapRestErrorHandler.getInstance(activity);
        currentDownloadFile = new File(FileUtil.getCachePath(activity), AD_DOWNLOAD);
        nextDownloadFile = new File(FileUtil.getCachePath(activity), AD_DOWNLOAD_NEXT);
    }

    public void updateHomeInfo() {
        MapSDK.provideMapRestClient(activity).getStartPage()
                .subscribeOn(Schedulers.io())
                .compose(new Retry<>())
                .compose(activity.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new MapObserver<Result<Page>>() {
                    @Override
                    public void onSuccess(Result<Page> response) throws Exception {
                        Page.Advertisement advertisementCurrent = response.getData().getCurrent();
                        Page.Advertisement advertisementNext = response.getData().getNext();
                        // Only the first media of an ad is used.
                        if (advertisementCurrent != null && advertisementCurrent.getMedias() != null && advertisementCurrent.getMedias().size() > 0) {
                            Page.Media currentMedia = advertisementCurrent.getMedias().get(0);
                            // downloadAndCache blocks until the file is fetched and saved; an
                            // exception here skips the rest of onSuccess, including the next slot.
                            boolean saveSuccess = downloadAndCache(URL.getDownloadUrl(currentMedia.getUrl()), currentDownloadFile, CURRENT_AD_PIC_CACHE, CURRENT_AD_H5_CACHE, currentMedia.getType());
                            if (saveSuccess) {
                                String linkCurrent = advertisementCurrent.getMedias().get(0).getLink();
                                // Date.getTime gives epoch milliseconds for the stored window.
                                long startTimeCurrent = TimeUtil.stringToDate(advertisementCurrent.getStartTime(), null).getTime();
                                long expiredTimeCurrent = TimeUtil.stringToDate(advertisementCurrent.getEndTime(), null).getTime();
                                preferences.edit()
                                        .putString(CURRENT_AD_LINK, linkCurrent)
                                        .putLong(CURRENT_START_TIME, startTimeCurrent)
                                        .putLong(CURRENT_EXPIRED_TIME, expiredTimeCurrent)
                                        .apply();
                            }
                        } else {
                            // A start of Long.MAX_VALUE and an expiry of Long.MIN_VALUE form a
                            // window that no time falls in, which marks the slot empty without
                            // deleting its cached file or link.
                            preferences.edit()
                                    .putLong(CURRENT_START_TIME, Long.MAX_VALUE)
                                    .putLong(CURRENT_EXPIRED_TIME, Long.MIN_VALUE)
                                    .apply();
                        }

                        // Same steps as the current slot, using the next slot's file and keys.
                        if (advertisementNext != null && advertisementNext.getMedias() != null && advertisementNext.getMedias().size() > 0) {
                            Page.Media nextMedia = advertisementNext.getMedias().get(0);
                            boolean saveSuccessAfter = downloadAndCache(URL.getDownloadUrl(nextMedia.getUrl()), nextDownloadFile, NEXT_AD_PIC_CACHE, NEXT_AD_H5_CACHE, nextMedia.getType());
                            if (saveSuccessAfter) {
                                String linkAfter = advertisementNext.getMedias().get(0).getLink();
                                long startTimeAfter = TimeUtil.stringToDate(advertisementNext.getStartTime(), null).getTime();
                                long expiredTimeAfter = TimeUtil.stringToDate(advertisementNext.getEndTime(), null).getTime();
                                preferences.edit()
                                        .putString(NEXT_AD_LINK, linkAfter)
                                        .putLong(NEXT_START_TIME, startTimeAfter)
                                        .putLong(NEXT_EXPIRED_TIME, expiredTimeAfter)
                                        .apply();
                            }
                        } else {
                            preferences.edit()
                                    .putLong(NEXT_START_TIME, Long.MAX_VALUE)
                                    .putLong(NEXT_EXPIRED_TIME, Long.MIN_VALUE)
                                    .apply();
                        }

                    }

                    @Override
                    public boolean showToast(Throwable e) {
                        return false;
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Failures are only logged; the stored preferences keep their previous
                        // values.
                        MLog.e(e);
                    }
                });
    }

    private boolean downloadAndCache(String downloadUrl, File downloadFile, String cacheKey, String cacheKeyH5, int type) throws Exception {
        boolean saveSuccess = false;
        // A separate client for each download, with 60-second read and connect timeouts,
        // independent of the Retrofit clients.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Request.Builder requestBuilder = new Request.Builder().url(downloadUrl);
        Request request = requestBuilder.build();
        Call call = okHttpClient.newCall(request);
        // try-with-resources closes the response and its body even when copying fails.
        try (Response response = call.execute()) {
            // A response that is not successful returns false without touching the download file.
            if (response.isSuccessful()) {
                // Copies in 1024-byte chunks until read returns -1 at end of stream;
                // FileOutputStream truncates any earlier download first.
                byte[] buf = new byte[1024];
                int len;
                try (BufferedInputStream in = new BufferedInputStream(response.body().byteStream());
                     FileOutputStream fileOutputStream = new FileOutputStream(downloadFile)) {

                    while ((len = in.read(buf)) != -1) {
                        fileOutputStream.write(buf, 0, len);
                    }
                }
                // Runs only after the streams are closed, so the file is complete before it is
                // hashed.
                saveSuccess = saveAdMedia(downloadFile, getCacheFile(cacheKey), getCacheFile(cacheKeyH5), type);
            }
        }
        return saveSuccess;
    }

    /**
     * Type 1 is a single file moved into cacheFile, type 2 is a zip unpacked into cacheH5Folder,
     * and any other type returns false. Both handled types return true at once when the MD5 values
     * already match.
     */
    boolean saveAdMedia(File downloadFile, File cacheFile, File cacheH5Folder, int type) {
        String downloadMd5 = MD5Util.getMd5(downloadFile);
        try {
            switch (type) {
                case 1: {
                    String cacheMd5 = MD5Util.getMd5(cacheFile);
                    if (!TextUtils.equals(cacheMd5, downloadMd5)) {
                        // The result of renameTo becomes the result of the save.
                        return downloadFile.renameTo(cacheFile);
                    }
                    return true;
                }
                case 2: {
                    String cacheMd5 = MD5Util.getMd5(cacheH5Folder);
                    if (!TextUtils.equals(cacheMd5, downloadMd5)) {
                        if (!cacheH5Folder.exists()) {
                            // Creates the folder tree before unzipping when it is absent.
                            cacheH5Folder.mkdirs();
                        }
                        ZipUtils.unZipFile(downloadFile, cacheH5Folder);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            // An error inside the switch is logged and reported as a failed save.
            MLog.e(e);
            return false;
        }

        return false;
    }

    public File getCacheFile(String key) {
        // Resolves the key as a file name under the cache path given by FileUtil.
        return new File(FileUtil.getCachePath(activity), key);
    }
}
