/*
 * Carries a single long timestamp, fixed at construction with no setter.
 */
package com.branoro.im.sdk.events;

/**
 * 心跳事件
 */
public class HeartBeatEvent {
    private long now;

    public HeartBeatEvent(long now) {
        this.now = now;
    }

    public long getNow() {
        return this.now;
    }
}
