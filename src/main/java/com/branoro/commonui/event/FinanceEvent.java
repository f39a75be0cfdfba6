/*
 * Turns the Bundle stored under the Intent's "result" extra into a JSON string with an isSuccess
 * flag. When check_pass is true, the picture bytes are Base64-encoded into "imgUrl". Otherwise,
 * including when the Bundle is missing, it returns a failure "message" and an "errCode".
 */
package com.branoro.commonui.event;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Funciton：理财通SDK的相关消息事件
 */
public class FinanceEvent {

    /**
     * 处理拉取人脸认证结果
     *
     * @param intent
     * @return 结果的JSON字符串
     */
    public static String handleResult(Intent intent) {
        // getBundleExtra returns null when the Intent has no "result" extra; that case falls to
        // the final branch, which always reports errCode "-1000".
        Bundle bundle = intent.getBundleExtra("result");
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            String keyArrString = "";
            for (String string : keys) {
                keyArrString += string + ",";
            }
            String mMove = bundle.getString("mMove");
            String mRezion = bundle.getString("mRezion");
            // Bundle.getBoolean returns false for a missing key, so a Bundle without check_pass is
            // reported as a failure.
            boolean check_result = bundle.getBoolean("check_pass");
            byte[] pic_result = bundle.getByteArray("pic_result");
            if (!TextUtils.isEmpty(mMove)) {
            }
            if (!TextUtils.isEmpty(mRezion)) {
            }
            if (check_result) {// 成功
                // The encoded picture itself is stored under imgUrl. Base64.DEFAULT wraps the
                // output with line breaks.
                String imgUrl = Base64.encodeToString(pic_result, Base64.DEFAULT);
                JSONObject result = new JSONObject();
                try {
                    result.put("isSuccess", true);
                    result.put("imgUrl", imgUrl);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                return result.toString();
            } else {// 失败
                JSONObject result = new JSONObject();
                try {
                    result.put("isSuccess", false);
                    result.put("message", "检测失败");
                    // Only null falls back to "-1000". An empty mRezion passes through as errCode
                    // "".
                    result.put("errCode", mRezion == null ? "-1000" : mRezion);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                return result.toString();
            }
        } else {
            JSONObject result = new JSONObject();
            try {
                result.put("isSuccess", false);
                result.put("message", "检测失败");
                result.put("errCode", "-1000");
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return result.toString();
        }
    }
}
