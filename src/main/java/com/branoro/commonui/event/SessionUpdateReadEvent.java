package com.branoro.commonui.event;

/** The session with this sid has been read. */
public class SessionUpdateReadEvent {
    private final String sid;

    public SessionUpdateReadEvent(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }
}
