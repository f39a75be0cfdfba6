/*
 * Shows short toasts from any thread by posting them to the UI thread through the application
 * object. getInstance builds a new instance on every call, each holding the application context.
 */
package com.branoro.bean;

import android.content.Context;
import android.widget.Toast;

import com.branoro.commonui.CommonApplication;

public class ToastBean {

    private ToastBean(Context context) {
        this.context = context;
    }


    private Context context;

    public static ToastBean getInstance() {
        return new ToastBean(CommonApplication.getAppContext());
    }

    public void showToast(final String msg) {
        CommonApplication.getAppContext().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Takes a string resource id rather than text; the lookup happens when the toast runs on the
     * UI thread.
     */
    public void showToast(final int str) {

        CommonApplication.getAppContext().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
            }
        });

    }

}
