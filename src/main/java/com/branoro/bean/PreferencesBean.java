/*
 * Hands out SharedPreferences files in private mode from the application context: a shared default
 * file, any named file and one file per user id.
 */
package com.branoro.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.branoro.commonui.CommonApplication;

public class PreferencesBean {

    private Context context;

    private PreferencesBean(Context context) {
        this.context = context;
    }

    /**
     * Creates a new wrapper on every call; nothing is cached.
     */
    public static PreferencesBean getInstance() {
        return new PreferencesBean(CommonApplication.getAppContext());
    }

    public SharedPreferences getDefaultPreferences() {
        return getPreferences("com.branoro.connect_preferences");
    }

    public SharedPreferences getPreferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getUserPreferences(String uid) {
        // A uid of 42 maps to the file 42_preferences.
        return context.getSharedPreferences(String.format("%s_preferences", uid), Context.MODE_PRIVATE);
    }

    public String getLastLoginUid() {
        // Returns an empty string when no uid has been stored.
        return getDefaultPreferences().getString("sys_last_login_uid", "");
    }
}
