package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServicePushInfo;

/**
 * 服务号消息到达: a push of service account sid was received.
 */
public class ServiceRecPushEvent {
    public int sid;
    public ServicePushInfo pushInfo;

    public ServiceRecPushEvent(int sid, ServicePushInfo pushInfo) {
        this.sid = sid;
        this.pushInfo = pushInfo;
    }
}
