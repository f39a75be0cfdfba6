/*
 * Wraps one IMMessage passed to the constructor; setMessage can swap it, and no null check is
 * made.
 */
package com.branoro.events;

import com.branoro.im.sdk.model.IMMessage;

public class SessionSendingEvent {

    private IMMessage message;

    public SessionSendingEvent(IMMessage message) {
        this.message = message;
    }

    public IMMessage getMessage() {
        return message;
    }

    public void setMessage(IMMessage message) {
        this.message = message;
    }
}
