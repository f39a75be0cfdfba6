package com.melletix.k9.midea;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class ToastUtil {

    /**
     * One Toast is kept for all calls and made with the first caller's application context. Later calls only
     * change its text and duration and show it again.
     */
    private static Toast sToast;

    private ToastUtil() {
    }

    public static void show(Context context, int toastResId, int duration) {
        if (null == sToast) {
            sToast = Toast.makeText(context.getApplicationContext(), toastResId, duration);
        }
        sToast.setDuration(duration);
        sToast.setText(toastResId);
        sToast.show();
    }

    public static void show(Context context, String toastText, int duration) {
        if (null == sToast) {
            sToast = Toast.makeText(context.getApplicationContext(), toastText, duration);
        }
        sToast.setDuration(duration);
        sToast.setText(toastText);
        sToast.show();
    }

}
