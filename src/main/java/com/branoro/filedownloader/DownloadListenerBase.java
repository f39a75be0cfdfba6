package com.branoro.filedownloader;

import android.support.annotation.CallSuper;

import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.l;
import com.branoro.filedownloader.http.Md5Interceptor;

public abstract class DownloadListenerBase extends l {

    @Override
    protected void pending(a_2 task, int soFarBytes, int totalBytes) {

    }

    @Override
    @CallSuper
    protected void completed(a_2 task) {
        // 下载完成，清理md5
        Md5Interceptor.removeMd5(task.m());
    }

    @Override
    protected void progress(a_2 task, int soFarBytes, int totalBytes) {

    }

    @Override
    protected void paused(a_2 task, int soFarBytes, int totalBytes) {

    }

    @Override
    public void error(a_2 task, Throwable e) {

    }

    @Override
    protected void warn(a_2 task) {

    }
}
