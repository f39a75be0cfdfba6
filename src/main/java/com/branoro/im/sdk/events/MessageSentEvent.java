/*
 * Wraps the message that was sent successfully. It is set through setMessage and stays null until
 * then.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * 发送消息成功事件
 */
public class MessageSentEvent {

    // 消息内容
    private IMMessage message;

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

}
