/*
 * Carries a single int position, set at construction and changeable through its setter.
 */
package com.branoro.event;

public class AudioAutoPlayEvent {
    private int pos;

    public AudioAutoPlayEvent(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
