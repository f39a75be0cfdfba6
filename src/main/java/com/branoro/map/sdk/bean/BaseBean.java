/*
 * Base for the singleton beans: it holds the context that subclasses set and a main-looper
 * Handler, and offers helpers that run work or show toasts on the main thread.
 */
package com.branoro.map.sdk.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 对象基类
 */

public class BaseBean {

    protected Context context;

    protected Handler handler = new Handler(Looper.getMainLooper());

    protected void afterInject() {
    }

    /**
     * Runs the task at once when tryLocal is set and the caller is already on the main thread;
     * otherwise it posts the task, so it runs later.
     */
    protected void uiThread(Runnable runnable, boolean tryLocal) {
        if (tryLocal && Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }


    /**
     * 主线程执行
     */
    protected void uiThread(Runnable runnable) {
        handler.post(runnable);
    }

    protected void toast(final int id) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), id, Toast.LENGTH_SHORT).show();
            }
        };
        uiThread(runnable);
    }

    /**
     * Empty messages are skipped; unlike toast(int), which always posts, this one shows at once
     * when called on the main thread.
     */
    protected void toast(final String msg) {
        if (TextUtils.isEmpty(msg)) return;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        };
        uiThread(runnable, true);
    }

}
