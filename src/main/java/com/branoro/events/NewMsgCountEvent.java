/*
 * Wraps an int count of new messages; the constructor and setter accept any int, including
 * negative values.
 */
package com.branoro.events;

public class NewMsgCountEvent {
    private int newMsgCount;

    public int getNewMsgCount() {
        return newMsgCount;
    }

    public void setNewMsgCount(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }

    public NewMsgCountEvent(int newMsgCount) {
        this.newMsgCount = newMsgCount;
    }
}
