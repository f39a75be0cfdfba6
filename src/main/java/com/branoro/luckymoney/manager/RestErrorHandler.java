/*
 * Turns a BaseResponse into a success flag, showing a toast when a call fails. Failure text comes
 * from SignedRestManager's code-to-message map, falling back to a generic server-error string. It
 * is a lazily created singleton holding the application context, so it may be kept beyond any one
 * screen.
 */
package com.branoro.luckymoney.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.bean.BaseResponse;

import java.util.Locale;

public class RestErrorHandler {

    private static String TAG = "LMRestHandlerBean";
    Context context;
    private SignedRestManager manager;
    static RestErrorHandler instance;
    /**
     * Storing the application context keeps this long-lived singleton from holding on to an
     * activity.
     */
    private RestErrorHandler(Context context) {
        this.context = context.getApplicationContext();
        this.manager = SignedRestManager.getInstance(this.context);
    }

    public static RestErrorHandler getInstance(Context context) {
        if (instance == null) {
            instance = new RestErrorHandler(context);
        }
        return instance;
    }

    /**
     * Returns the mapped text for the code, or null when the code has no entry. It returns an
     * empty string only if the lookup itself throws.
     */
    public String getErrorMessage(int errorCode) {
        String message= "";
        try {
            message = manager.getMessages().get(errorCode);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        return message;
    }

    public boolean checkResult(BaseResponse response) {
       return checkResult(response,true);
    }

    /**
     * Only code 1 counts as success. Any other code, and a null response, return false, with a
     * toast unless showToast is false.
     */
    public boolean checkResult(BaseResponse response,boolean showToast) {

        if (response != null) {
            if (response.getCode() == 1) {
                Log.e(TAG, "RestErrorHandlerBean checkResult Success");
                return true;
            } else {
                if (showToast) {
                    String message;
                    if(SystemUtil.getCurrentLocale(context).getLanguage().equals(Locale.ENGLISH.getLanguage())){
                        message = getErrorMessage(response.getCode());
                    }else {
                        message = getErrorMessage(response.getCode());
                    }
                    // Example: code 99 has no map entry, so the lookup gives null and the generic
                    // mc_exception_server text is shown instead.
                    message = TextUtils.isEmpty(message)?context.getString(R.string.mc_exception_server):message;
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
                Log.e(TAG, "RestErrorHandlerBean checkResult Error");
                return false;
            }
        } else {
            if (showToast) {
                Toast.makeText(context, context.getString(R.string.mc_exception_server), Toast.LENGTH_SHORT).show();
            }
            return false;
        }
    }
}
