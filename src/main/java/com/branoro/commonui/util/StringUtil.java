package com.branoro.commonui.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.Locale;

/** Text helpers of the common UI. */
public class StringUtil {

    /** The index letter of a pinyin or name: its first letter upper-cased, "#" when not A-Z. */
    public static String getLetter(String letters) {
        if (TextUtils.isEmpty(letters)) return "#";
        String first = letters.substring(0, 1).toUpperCase(Locale.ENGLISH);
        return first.matches("[A-Z]") ? first : "#";
    }

    /** At most length characters of str. */
    public static String sub(String str, int length) {
        if (str == null || str.length() <= length) return str;
        return str.substring(0, length);
    }

    /** An amount with two decimals, e.g. 1.5 gives "1.50". */
    public static String formatDecimal(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /** A duration in seconds as text, e.g. 3725 gives "1h2m5s". */
    public static String formatDuring(long seconds) {
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (hours > 0) sb.append(hours).append('h');
        if (hours > 0 || minutes > 0) sb.append(minutes).append('m');
        sb.append(secs).append('s');
        return sb.toString();
    }

    public static String listToString(String[] list, char separator) {
        if (list == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(list[i]);
        }
        return sb.toString();
    }

    /** URL-decoded (UTF-8) text; the text as it is when it doesn't decode. */
    public static String decodeUtf8(String str) {
        if (TextUtils.isEmpty(str)) return str;
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }

    /** text with every (case-insensitive) occurrence of keyword in the colour colorRes. */
    public static SpannableString setKeywordColor(Context context, String text, String keyword, int colorRes) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (text == null || TextUtils.isEmpty(keyword)) return spannable;
        int color = ContextCompat.getColor(context, colorRes);
        String lowerText = text.toLowerCase(Locale.ROOT);
        String lowerKey = keyword.toLowerCase(Locale.ROOT);
        int index = lowerText.indexOf(lowerKey);
        while (index >= 0) {
            spannable.setSpan(new ForegroundColorSpan(color), index, index + keyword.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerKey, index + keyword.length());
        }
        return spannable;
    }
}
