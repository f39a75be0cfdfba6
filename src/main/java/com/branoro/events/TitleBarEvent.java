package com.branoro.events;

/**
 * Shows or hides the title bar of the found (web) tab.
 */
public class TitleBarEvent {
    public boolean show;

    public TitleBarEvent(boolean show) {
        this.show = show;
    }
}
