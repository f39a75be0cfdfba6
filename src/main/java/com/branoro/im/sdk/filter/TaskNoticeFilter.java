/*
 * Filters task notices whose bus_type is not TASK_UPDATE and whose atIds array does not name the
 * current user. TASK_UPDATE notices pass, as do notices seen while no username is set and bodies
 * that fail to parse.
 */
package com.branoro.im.sdk.filter;

import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 过滤 bus_type != TASK_UPDATE 且 atIds 中不包含当前用户的 taskNotice
 */
public class TaskNoticeFilter implements MsgFilter {

    @Override
    public boolean filter(IMMessage message) {
        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASK_NOTICE) {
            try {
                JSONObject jsonObject = new JSONObject(message.getBody());
                String busType = jsonObject.optString("bus_type");
                // A missing bus_type is read as an empty string, which differs from TASK_UPDATE,
                // so such notices still go on to the mention check.
                if (!TextUtils.equals(busType, "TASK_UPDATE") && !TextUtils.isEmpty(MIMClient.getUsername())) {
                    // getJSONArray throws when atIds is absent or not an array. The catch logs it
                    // and the message passes.
                    JSONArray atIds = jsonObject.getJSONArray("atIds");
                    // Matches each element as a whole against the current username.
                    boolean mentioned = false;
                    for (int i = 0; i < atIds.length(); i++) {
                        if (TextUtils.equals(atIds.optString(i), MIMClient.getUsername())) {
                            mentioned = true;
                            break;
                        }
                    }
                    // An empty atIds array leaves mentioned false, so the notice is filtered.
                    if (!mentioned) {
                        return true;
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        }

        return false;
    }
}
