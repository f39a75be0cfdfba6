/*
 * Bundles a body string, a sender flag and an atAppIds string, all set together by the
 * constructor, each replaceable by its own setter.
 */
package com.branoro.events;

public class VideoConferenceReceiveEvent {

    private String body;
    private boolean sender;
    /**
     * Holds a single string rather than the arrays ChatAtEvent uses; this class does not split or
     * parse it.
     */
    private String atAppIds;

    public VideoConferenceReceiveEvent(String body, boolean sender, String atAppIds) {
        this.body = body;
        this.sender = sender;
        this.atAppIds = atAppIds;
    }

    public String getAtAppIds() {
        return atAppIds;
    }

    public void setAtAppIds(String atAppIds) {
        this.atAppIds = atAppIds;
    }

    public boolean isSender() {
        return sender;
    }

    public void setSender(boolean sender) {
        this.sender = sender;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
