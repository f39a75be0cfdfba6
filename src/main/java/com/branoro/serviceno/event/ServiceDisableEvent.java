/*
 * Carries the ServiceInfo of a service account that has become invalid; it only holds the
 * reference, which the setter may replace after construction.
 */
package com.branoro.serviceno.event;

import com.branoro.serviceno.info.ServiceInfo;

/**
 * 公众号失效事件
 */

public class ServiceDisableEvent {
    private ServiceInfo serviceInfo;

    public ServiceDisableEvent(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }
}
