package com.branoro.utils;

import android.content.Context;
import android.text.TextUtils;

public class CommonUtils {

    /**
     * The name to show for a person: the English name while the app runs in English and one is
     * set, else the Chinese name (or the English one when no Chinese name is set).
     */
    public static String getShowName(Context context, String cn, String en) {
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if (TextUtils.isEmpty(cn) || ("en".equals(language) && !TextUtils.isEmpty(en))) {
            return en;
        }
        return cn;
    }
}
