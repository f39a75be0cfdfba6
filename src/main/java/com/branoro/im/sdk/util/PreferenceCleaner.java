/*
 * Clears every key in the app-private shared preferences file named im_pref, writing
 * asynchronously through apply() on the client's context.
 */
package com.branoro.im.sdk.util;

import android.content.Context;

import com.branoro.im.sdk.MIMClient;

/**
 * 清除sharedPreference
 */
@Deprecated
public class PreferenceCleaner {
    public static void clearPreferences() {
        MIMClient.getContext()
            .getSharedPreferences("im_pref", Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply();
    }
}
