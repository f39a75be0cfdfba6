package com.branoro.event;

/**
 * Sticky: the sum of the workbench modules' task counts, shown as the workbench tab badge.
 */
public class RefreshAppBadgeEvent {

    private int count;

    public RefreshAppBadgeEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
