package com.branoro.widget.itemtouch;

/**
 * A view holder told when ItemTouchHelper picks it up and when it lets it go.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
