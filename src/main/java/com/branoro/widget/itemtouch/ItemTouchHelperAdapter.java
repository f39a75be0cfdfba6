package com.branoro.widget.itemtouch;

/**
 * An adapter whose items SimpleItemTouchHelperCallback can move by drag and remove by swipe.
 */
public interface ItemTouchHelperAdapter {

    /**
     * @return whether the item was moved
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
