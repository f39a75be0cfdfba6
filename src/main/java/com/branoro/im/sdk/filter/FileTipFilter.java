/*
 * Drops duplicate peer-to-peer file-tip notices. The JSON body is flattened to
 * fName|,|taskId|,|sid and written back into the message. The message is filtered when the message
 * store already counts that body.
 */
package com.branoro.im.sdk.filter;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

import org.json.JSONObject;

public class FileTipFilter implements MsgFilter {
    @Override
    public boolean filter(IMMessage message) {
        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP) {
            try {
                JSONObject jsonObject = new JSONObject(message.getBody());
                String sid = jsonObject.optString("sid");
                String taskId = jsonObject.optString("taskId");
                String fName = jsonObject.optString("fName");
                // Example: fName a.txt, taskId 7 and sid s1 give a.txt|,|7|,|s1. A missing key
                // becomes an empty string through optString.
                String body = fName + "|,|" + taskId + "|,|" + sid;
                // The rewritten body stays on the message even when it passes, so later stages see
                // the flat form.
                message.setBody(body);

                return MIMClient.getManager(MessageManager.class).countByBody(body) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
