/*
 * Carries one IMMessage given to the constructor; the setter can later replace it with another
 * message or null.
 */
package com.branoro.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * 消息编辑引用创建事件
 */
public class ReplyCreateEvent {
    private IMMessage message;

    public ReplyCreateEvent(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }
}
