/*
 * Quotes text so that regex metacharacters match literally, and treats null as an empty string.
 */
package com.branoro.im.sdk.utils;

import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * 转义为正则字面量, 如 split 的分隔符
     */
    public static String escape(String text) {
        return Pattern.quote(text == null ? "" : text);
    }
}
