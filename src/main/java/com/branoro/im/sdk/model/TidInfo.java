/*
 * Carries the tids that confirm received messages, and the getter returns the stored list itself.
 */
package com.branoro.im.sdk.model;

import java.util.List;

/**
 * 收到消息的确认: talk/msg 的 data {"tids":[...]}
 */
public class TidInfo {
    private List<String> tids;

    public List<String> getTids() {
        return tids;
    }

    public void setTids(List<String> tids) {
        this.tids = tids;
    }
}
