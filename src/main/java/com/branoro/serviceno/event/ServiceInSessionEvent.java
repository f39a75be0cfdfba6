package com.branoro.serviceno.event;

/**
 * 标示会话在活动状态: the service chat of sid is open; read is true when a push was shown in it.
 */
public class ServiceInSessionEvent {
    public int sid;
    public boolean read;

    public ServiceInSessionEvent(int sid) {
        this.sid = sid;
    }

    public ServiceInSessionEvent(int sid, boolean read) {
        this.sid = sid;
        this.read = read;
    }
}
