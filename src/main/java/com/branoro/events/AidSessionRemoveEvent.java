/*
 * Holds one int aid type set when constructed; no range or value check is applied to it.
 */
package com.branoro.events;

public class AidSessionRemoveEvent {
    private int aidType;

    public AidSessionRemoveEvent(int aidType) {
        this.aidType = aidType;
    }

    public int getAidType() {
        return aidType;
    }

    public void setAidType(int aidType) {
        this.aidType = aidType;
    }
}
