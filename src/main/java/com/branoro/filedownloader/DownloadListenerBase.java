/*
 * Gives download listeners empty defaults for every callback except completion, which deletes the
 * checksum stored for the task's URL so that a later download of that URL is sent without it.
 */
package com.branoro.filedownloader;

import android.support.annotation.CallSuper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.branoro.filedownloader.http.Md5Interceptor;

public abstract class DownloadListenerBase extends FileDownloadListener {

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    /**
     * Subclasses that override this must call super, or the stored checksum for the URL stays and
     * is sent again on later requests.
     */
    @Override
    @CallSuper
    protected void completed(BaseDownloadTask task) {
        // 下载完成，清理md5
        Md5Interceptor.removeMd5(task.getUrl());
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void error(BaseDownloadTask task, Throwable e) {

    }

    @Override
    protected void warn(BaseDownloadTask task) {

    }
}
