/*
 * Wraps one received message, which is set through setMessage and stays null until then.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * 消息接收事件
 */
public class MessageReceivedEvent {
    private IMMessage message;  // sdk中统一消息对象

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }
}
