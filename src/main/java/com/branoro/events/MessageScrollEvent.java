package com.branoro.events;

/**
 * Asks the chat list to scroll: to the top when top is set, else to the latest message that
 * mentions the user, with pos as the fallback position.
 */
public class MessageScrollEvent {
    public boolean top;
    public int pos;

    public MessageScrollEvent(int pos) {
        this.pos = pos;
    }

    public MessageScrollEvent(boolean top) {
        this.top = top;
    }
}
