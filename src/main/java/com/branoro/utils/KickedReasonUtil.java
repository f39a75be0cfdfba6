/*
 * Maps a kicked-reason code to a localized message, returning the code itself for any code it does
 * not recognize.
 */
package com.branoro.utils;

import com.branoro.commonui.CommonApplication;
import com.branoro.wrap.R;

public class KickedReasonUtil {

    public static final String code_same_account_login = "same account login";  // 帐号在其他设备登录，当前被踢下线
    public static final String code_account_exception  = "account exception";   // 提示账号异常

    /**
     * Matching is exact and case-sensitive because a String switch compares with equals; code must
     * be non-null, since switching on a null String throws NullPointerException.
     */
    public static String getReason(String code) {
        String reason = code;
        switch (code) {
            case code_same_account_login:
                reason = CommonApplication.getAppContext().getString(R.string.mc_hit_same_account_login);
                break;
            case code_account_exception:
                reason = CommonApplication.getAppContext().getString(R.string.mc_hit_account_exception);
                break;
            default:
                break;
        }
        return reason;
    }
}
