/*
 * Filters chat-file messages that the local user sent and whose body contains the exact text
 * "online":1. Each check counts only if the one before it held.
 */
package com.branoro.im.sdk.filter;

import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

/**
 * 类描述：过滤本方发送的在线文件消息
 * <p>
 */
public class OnlineFileSenderFilter implements MsgFilter {
    @Override
    public boolean filter(IMMessage message) {
        boolean isNotify;
        try {
            isNotify = message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE;
            // This is a plain substring test, so a body written as "online": 1 with a space does
            // not match.
            isNotify = isNotify && message.getBody().contains("\"online\":1");
            isNotify = isNotify && message.isSender();
        } catch (Exception e) {
            isNotify = false;
            e.printStackTrace();
        }
        return isNotify;
    }
}
