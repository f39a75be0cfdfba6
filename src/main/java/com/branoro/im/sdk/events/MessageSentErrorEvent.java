/*
 * Reports a failed send with an int error code, a description and the message it concerns, all set
 * through setters.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.IMMessage;

/**
 * 发送消息失败事件
 */
public class MessageSentErrorEvent {
    /**
     * Primitive int, so it reads 0 until setCode runs.
     */
    private int code;  // 错误码
    private String msg;  // 错误描述
    private IMMessage message;  // 对应消息

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }

}
