package com.branoro.schedule.widget.itemtouch;

import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Swipe helper whose rows stay open on their action area (see Extension): the platform
 * ItemTouchHelper, with callbacks that leave a swiped row where onChildDraw put it.
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

    public ItemTouchHelperExtension(ItemTouchCallback callback) {
        super(callback);
    }

    public abstract static class ItemTouchCallback extends ItemTouchHelper.Callback {
    }

    public abstract static class Callback extends ItemTouchCallback {
    }
}
