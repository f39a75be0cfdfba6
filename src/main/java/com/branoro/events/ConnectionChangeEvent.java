/*
 * Carries one int type; the class gives no meaning to particular values and checks none.
 */
package com.branoro.events;

public class ConnectionChangeEvent {
    private int type;

    public ConnectionChangeEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
