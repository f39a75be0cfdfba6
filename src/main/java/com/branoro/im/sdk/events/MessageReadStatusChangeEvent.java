/*
 * Wraps the message whose read state changed. The message is fixed at construction and has no
 * setter.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * 消息已读未读状态通知事件
 */
public class MessageReadStatusChangeEvent {
    // 消息内容
    private IMMessage item;

    public MessageReadStatusChangeEvent(IMMessage item) {
        super();
        this.item = item;
    }

    public IMMessage getItem() {
        return item;
    }
}
