/*
 * Holds one boolean flag that starts false and changes only through setMoreMode.
 */
package com.branoro.events;

public class ChatMoreEvent {
    private boolean moreMode;

    public boolean isMoreMode() {
        return moreMode;
    }

    public void setMoreMode(boolean moreMode) {
        this.moreMode = moreMode;
    }

}
