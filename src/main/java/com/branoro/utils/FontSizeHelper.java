/*
 * Holds the chat font-size choice, persisted in ConfigBean under "user_font_size", along with each
 * choice's size converted from pixels to whole sp. init must run before getChatFontSize; otherwise
 * fontSizeCache is unset and 0 is returned. setCurFontSize needs no recompute because init fills
 * every constant.
 */
package com.branoro.utils;

import android.content.Context;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;

import com.branoro.ConnectApplication;
import com.branoro.bean.ConfigBean;
import com.branoro.connect.R;

public class FontSizeHelper {
    private static FontSize currentSize = FontSize.NORMAL;

    public enum FontSize {
        NORMAL(R.dimen.mc_chat_fontsize_normal, R.string.mc_chat_fontsize_normal),
        BIG(R.dimen.mc_chat_fontsize_big, R.string.mc_chat_fontsize_big),
        HUGE(R.dimen.mc_chat_fontsize_huge, R.string.mc_chat_fontsize_huge),
        ;

        public int fontSizeRes;
        public int fontSizeTagRes;
        float fontSizeCache;

        FontSize(@DimenRes int fontSizeRes, @StringRes int fontSizeTagRes) {
            this.fontSizeRes = fontSizeRes;
            this.fontSizeTagRes = fontSizeTagRes;
        }
    }


    public static void init() {
        // valueOf throws IllegalArgumentException if the stored name matches no constant.
        currentSize = FontSize.valueOf(ConfigBean.getInstance().get("user_font_size", FontSize.NORMAL.name()));
        for (FontSize fontSize : FontSize.values()) {
            fontSize.fontSizeCache = px2sp(ConnectApplication.getInstance(), ConnectApplication.getInstance().getResources()
                    .getDimension(fontSize.fontSizeRes));
        }
    }

    public static void setCurFontSize(FontSize size) {
        currentSize = size;
        ConfigBean.getInstance().config("user_font_size", size.name());
    }

    public static float getChatFontSize() {
        return currentSize.fontSizeCache;
    }

    public static FontSize getCurFontSize() {
        return currentSize;
    }

    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to nearest: at scaledDensity 3.0, 48 px gives 16,
        // and 47 px gives 15.67 + 0.5, cast to 16.
        return (int) (pxValue / fontScale + 0.5f);
    }

}
