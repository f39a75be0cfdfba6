package com.branoro.events;

/**
 * Extends McBaseEvent without a type argument and adds its own int count.
 */
public class RefreshHomeUnreadEvent extends McBaseEvent {

    private int count;

    public RefreshHomeUnreadEvent (int count){
        this.count = count;
    }

    /**
     * Compares count only against zero, so a count of -1 also reports true.
     */
    public boolean isHasUnread() {
        return count != 0;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
