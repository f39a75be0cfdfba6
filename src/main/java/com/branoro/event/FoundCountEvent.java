/*
 * Wraps one int count, given to the constructor and readable or replaceable afterwards.
 */
package com.branoro.event;

public class FoundCountEvent {

    private int count;

    public FoundCountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
