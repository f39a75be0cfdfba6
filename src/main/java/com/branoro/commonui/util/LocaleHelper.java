package com.branoro.commonui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * The app's language, chosen by the user and kept in preferences: setLocale stores it and applies
 * it, onAttach applies the stored one to a context before it is used (Application and activities).
 */
public class LocaleHelper {

    private static final String PREF_NAME = "locale_helper";
    private static final String KEY_LANGUAGE = "language";

    public static Context onAttach(Context context) {
        return updateResources(context, getLanguage(context));
    }

    /** The stored language code ("en", "zh", "ja"), or the device's when none is stored. */
    public static String getLanguage(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, Locale.getDefault().getLanguage());
    }

    public static Context setLocale(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).commit();
        // Only the Application's own resources are updated in place: a screen's resources are the
        // shared ones of its language (createConfigurationContext), and later screens reuse them.
        Context appContext = context.getApplicationContext();
        return updateResources(appContext != null ? appContext : context, language);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(configuration);
        }
        return context;
    }
}
