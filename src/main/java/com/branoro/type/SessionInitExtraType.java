/*
 * Two extra strings, with a test for whether a given extra is one of them.
 */
package com.branoro.type;

import android.text.TextUtils;

public class SessionInitExtraType {
    public static final String CREATE = "create";
    public static final String CLEAR = "clear";

    public static boolean inLocalExtra(String extra) {
        // TextUtils.equals accepts null, so a null extra returns false instead of throwing.
        return TextUtils.equals(CREATE, extra) || TextUtils.equals(CLEAR, extra);
    }
}
