package com.branoro.serviceno.event;

/**
 * Posted after a service account's receive mode has been changed and stored.
 */
public class ServiceRecModeChangeEvent {
    public int serviceId;
    public int mode;

    public ServiceRecModeChangeEvent() {
    }

    public ServiceRecModeChangeEvent(int serviceId, int mode) {
        this.serviceId = serviceId;
        this.mode = mode;
    }
}
