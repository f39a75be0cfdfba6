/*
 * Signals an add, delete or refresh of the subscription list, optionally naming the service
 * account by a string id.
 */
package com.branoro.serviceno.event;

/**
 * 公众号发生变更事件
 */

public class ServiceSubscribeChangeEvent {

    private String serviceId;
    public boolean needChatFinish = true;
    private Action action;


    /**
     * Action has no setter, so it is fixed here; serviceId stays null until setServiceId is
     * called.
     */
    public ServiceSubscribeChangeEvent(Action action) {
        this.action = action;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public Action getAction() {
        return action;
    }

    public enum Action {ADD, DELETE, REFRESH}
}
