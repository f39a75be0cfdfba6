/*
 * Sets up the global downloader with an OkHttp client and keeps one shared object that runs
 * download tasks one at a time through a serial queue. The static init methods must run before any
 * task is created, since createTask goes through the global downloader. Pausing shuts the queue
 * down and keeps the unstarted tasks in a list, and restoring feeds that list back into a fresh
 * queue in the same order. The queue and the paused list are both made lazily and set to null when
 * emptied, so each method checks them for null first.
 */
package com.branoro.filedownloader;

import android.content.Context;
import android.support.annotation.Nullable;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadSerialQueue;
import com.liulishuo.filedownloader.FileDownloader;
import com.branoro.filedownloader.http.Md5Interceptor;
import com.branoro.filedownloader.http.OkHttpConnection;
import com.branoro.filedownloader.http.SslClients;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class DownloadManager2 {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built object.
     */
    private static volatile DownloadManager2 instance;

    private FileDownloadSerialQueue taskQueue;
    private List<BaseDownloadTask> pausedTasks;

    // 连接超时读取时间
    private static final int READ_TIMEOUT_SECONDS = 30;
    private static final int CONNECT_TIMEOUT_SECONDS = 30;

    public static void init(Context appContext, boolean enableDebug) {
        OkHttpClient.Builder builder = createClientBuilder();
        initDownloader(appContext, builder, enableDebug);
    }

    /**
     * The builder is handed to the connection factory unbuilt and becomes a client only when the
     * first connection is made, so interceptors must be added here, before any download starts.
     */
    public static void initDownloader(Context appContext, OkHttpClient.Builder builder, boolean enableDebug) {
        //添加验证拦截器
        builder.addNetworkInterceptor(new Md5Interceptor(appContext.getApplicationContext()));

        if (enableDebug) {
            builder.addNetworkInterceptor(new StethoInterceptor());
        }
        FileDownloader.init(appContext.getApplicationContext(),
                new com.liulishuo.filedownloader.services.DownloadMgrInitialParams.InitCustomMaker().connectionCreator(new OkHttpConnection.ConnectionFactory(builder)));
    }

    public static OkHttpClient.Builder createClientBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return builder;
    }

    /**
     * 获取实例
     */
    public static DownloadManager2 getInstance() {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    public BaseDownloadTask createTask(String url, String filePath, DownloadListenerBase listener) {
        return FileDownloader.getImpl().create(url).setPath(filePath).setListener(listener);
    }

    public boolean hasQueuedTasks() {
        // A working id of 0 is treated as no task in progress, so this is false for a queue that
        // exists but is idle.
        return taskQueue != null && taskQueue.getWorkingTaskId() != 0;
    }

    public boolean hasPausedTasks() {
        return pausedTasks != null && pausedTasks.size() > 0;
    }

    public void enqueue(BaseDownloadTask task) {
        if (taskQueue == null) {
            taskQueue = new FileDownloadSerialQueue();
        }
        taskQueue.enqueue(task);
    }

    public void clearTasks() {
        if (taskQueue != null) {
            taskQueue.shutdown();
            taskQueue = null;
        }
        if (pausedTasks != null) {
            pausedTasks.clear();
        }
        pausedTasks = null;
    }

    @Nullable
    public List<BaseDownloadTask> pauseAll() {
        if (taskQueue != null) {
            if (pausedTasks != null) {
                // Appending keeps tasks paused earlier ahead of those just taken from the queue,
                // so restorePausedTasks re-enqueues them first.
                List<BaseDownloadTask> taskLeft = taskQueue.shutdown();
                pausedTasks.addAll(taskLeft);
            } else {
                pausedTasks = taskQueue.shutdown();
            }
            taskQueue = null;
            // Returns the manager's own list, not a copy, so later calls to addPausedTask or
            // clearTasks change what the caller holds.
            return pausedTasks;
        }
        return null;
    }

    public void addPausedTask(BaseDownloadTask task) {
        if (pausedTasks == null) {
            pausedTasks = new ArrayList<>();
        }
        pausedTasks.add(task);
    }

    public void restorePausedTasks() {
        if (pausedTasks != null) {
            for (BaseDownloadTask task : pausedTasks) {
                enqueue(task);
            }
            pausedTasks = null;
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        if (taskQueue != null) {
            taskQueue.shutdown();
        }
        FileDownloader.getImpl().pauseAll();
        instance = null;
    }
}
