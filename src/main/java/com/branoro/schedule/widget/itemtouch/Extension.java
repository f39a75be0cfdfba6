package com.branoro.schedule.widget.itemtouch;

/**
 * A row that opens by swiping to show an action area of this width.
 */
public interface Extension {
    float getActionWidth();
}
