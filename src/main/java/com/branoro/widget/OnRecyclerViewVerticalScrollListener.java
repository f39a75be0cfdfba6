package com.branoro.widget;

import android.support.v7.widget.RecyclerView;

/**
 * Reports vertical scrolling of a RecyclerView: the direction of each scroll, and onLoadMore
 * once the list cannot scroll further down.
 */
public abstract class OnRecyclerViewVerticalScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy < 0) {
            onScrolledUp();
        } else if (dy > 0) {
            onScrolledDown();
            if (!recyclerView.canScrollVertically(1)) {
                onLoadMore();
            }
        }
    }

    public void onScrolledUp() {
    }

    public void onScrolledDown() {
    }

    public void onLoadMore() {
    }
}
