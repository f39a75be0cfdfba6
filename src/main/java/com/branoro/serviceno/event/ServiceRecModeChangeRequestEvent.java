/*
 * Requests a change of receive mode for one service account, identified by its numeric id.
 */
package com.branoro.serviceno.event;

public class ServiceRecModeChangeRequestEvent {
    /**
     * 接收模式-正常
     */
    public static final int REC_MODE_NORMAL = 0;
    /**
     * 接收模式-免打扰
     */
    public static final int REC_MODE_MUTE = 1;
    /**
     * 接收模式-辅助
     */
    public static final int REC_MODE_AID = 2;

    private int serviceId;
    /**
     * Expected to be one of the REC_MODE constants, yet neither constructor nor setter checks it,
     * so any int is kept; with the no-argument constructor it stays 0, which equals
     * REC_MODE_NORMAL.
     */
    private int mode;

    public ServiceRecModeChangeRequestEvent() {
    }

    public ServiceRecModeChangeRequestEvent(int serviceId, int mode) {
        this.serviceId = serviceId;
        this.mode = mode;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
