/*
 * Pairs the raw, unparsed JSON body with a timestamp; both fields are public and stay mutable.
 */
package com.branoro.im.sdk.events;

/**
 * 消息撤回通知 (3/2), body: {"mids":[...]}
 */
public class MessageRecallEvent {
    public String body;
    public long timestamp;

    public MessageRecallEvent(String body, long timestamp) {
        this.body = body;
        this.timestamp = timestamp;
    }
}
