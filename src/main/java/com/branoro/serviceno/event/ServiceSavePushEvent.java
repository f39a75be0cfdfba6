/*
 * Carries a push record to be saved together with the numeric id, name and icon of its service
 * account, passed as separate values instead of a ServiceInfo object; the no-argument constructor
 * leaves the record and strings null and sid at 0 until setters fill them.
 */
package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServicePushInfo;

public class ServiceSavePushEvent {
    private ServicePushInfo pushInfo;
    private int sid;
    private String name;
    private String icon;

    public ServiceSavePushEvent() {
    }

    public ServiceSavePushEvent(ServicePushInfo pushInfo, int sid, String name, String icon) {
        this.pushInfo = pushInfo;
        this.sid = sid;
        this.name = name;
        this.icon = icon;
    }

    public ServicePushInfo getPushInfo() {
        return pushInfo;
    }

    public void setPushInfo(ServicePushInfo pushInfo) {
        this.pushInfo = pushInfo;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
