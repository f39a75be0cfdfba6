package com.branoro.events;

/**
 * Shows or hides the main screen's bottom tab bar (H5 "showBottomBar" / "hideBottomBar").
 */
public class BottomBarEvent {
    public boolean show;

    public BottomBarEvent(boolean show) {
        this.show = show;
    }
}
