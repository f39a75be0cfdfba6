/*
 * Shows short toasts from any thread through one shared instance that holds the application
 * context. A call on the main thread shows the toast at once, and a call from any other thread
 * hands it to the application's runOnUIThread.
 */
package com.branoro.serviceno.bean;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.branoro.commonui.CommonApplication;

public class ToastManager {
    private static ToastManager instance;
    Context context;
    private ToastManager(Context context) {
        this.context = context;
    }

    public static ToastManager getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the singleton does not keep an activity alive.
            instance = new ToastManager(context.getApplicationContext());
        }
        return instance;
    }

    public void showToast(final String str) {
        // Null or empty text shows nothing.
        if (!TextUtils.isEmpty(str)) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
            }else{
                CommonApplication.getAppContext().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Unlike showToast, the resource id is used without any check.
     */
    public void showToastRes(final int resId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }else{
            CommonApplication.getAppContext().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
