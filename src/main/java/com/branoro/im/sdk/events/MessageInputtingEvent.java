package com.branoro.im.sdk.events;

/**
 * 对方正在输入 (3/103): the peer of a one-to-one chat is typing.
 */
public class MessageInputtingEvent {
    private final String sid;
    private final String from;

    public MessageInputtingEvent(String sid, String from) {
        this.sid = sid;
        this.from = from;
    }

    public String getSid() {
        return sid;
    }

    public String getFrom() {
        return from;
    }
}
