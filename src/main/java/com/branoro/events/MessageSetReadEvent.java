/*
 * Carries one sid string, passed to the constructor and replaceable by setSid.
 */
package com.branoro.events;

public class MessageSetReadEvent {

    private String sid;

    public MessageSetReadEvent(String sid) {
        this.sid = sid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
