/*
 * Holds the body as an unparsed string in a public, mutable field.
 */
package com.branoro.im.sdk.events;

/**
 * 消息已读回执 (3/1), body: {"mids":[...]}
 */
public class MessageHasReadEvent {
    public String body;

    public MessageHasReadEvent(String body) {
        this.body = body;
    }
}
