/*
 * Carries one boolean flag, set by the constructor and exposed through isEnable and setEnable.
 */
package com.branoro.event;

public class NotifyEnableEvent {

    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public NotifyEnableEvent(boolean enable) {
        this.enable = enable;
    }
}
