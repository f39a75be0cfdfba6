/*
 * Loads two message property sets from raw resources when its single, lazily created instance is
 * built, then picks one per call by the device's current language. English yields the English set,
 * and every other language falls back to the Chinese set.
 */
package com.branoro.map.sdk.util.http;

import android.content.Context;
import android.content.res.Configuration;

import com.branoro.map.R;
import com.branoro.map.sdk.util.PropertiesUtil;

import java.util.Locale;

public class HttpMessage {
    public static HttpMessage mInstance;

    private PropertiesUtil englishProperties;
    private PropertiesUtil chineseProperties;

    private Context mContext;

    /**
     * The context from the first call is kept for the life of the instance, and the context passed
     * in later calls is ignored.
     */
    public static HttpMessage getInstance(Context context) {
        if (mInstance == null)
            mInstance = new HttpMessage(context);
        return mInstance;
    }

    private HttpMessage(Context context) {
        mContext = context;
        englishProperties = PropertiesUtil.readProperties(mContext, R
                .raw.msg_en);
        chineseProperties = PropertiesUtil.readProperties(mContext, R
                .raw.msg_cn);
    }

    public PropertiesUtil getHttpProperties() {
        // Only the language code is compared, so en_US and en_GB both match. The locale is read on
        // every call, so a language change switches sets without reloading.
        if (getCurrentLocale(mContext).getLanguage().equals(
                Locale.ENGLISH.getLanguage()))
            return englishProperties;
        else
            return chineseProperties;
    }

    public static Locale getCurrentLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.locale;
    }
}
