/*
 * Adapts RecyclerView scroll callbacks to the AbsListView.OnScrollListener interface, so a
 * list-oriented listener can observe a RecyclerView. Scroll-state changes are mapped to the
 * matching list constants and passed on at once. onScrolled computes the first visible position,
 * the visible count and the total count, and forwards them only when one of them differs from the
 * values last sent. The three last-sent fields are the only state kept between calls, and both
 * callbacks pass a null view to the listener.
 */
package com.branoro.glide;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

/**
 * A {@link android.support.v7.widget.RecyclerView.OnScrollListener} that converts {@link android.support.v7.widget.RecyclerView} scroll events to send to
 * an {@link android.widget.AbsListView.OnScrollListener}.
 */
public final class RecyclerToListViewScrollListener extends RecyclerView.OnScrollListener {

  /**
   * Sent for any RecyclerView state outside the three mapped ones; it equals none of the
   * AbsListView constants.
   */
  public static final int UNKNOWN_SCROLL_STATE = Integer.MIN_VALUE;

  private final AbsListView.OnScrollListener listener;
  /**
   * These start at -1 so that the first onScrolled call forwards, because -1 differs from any
   * non-negative item count.
   */
  private int lastFirstVisibleItem = -1;
  private int lastVisibleItemCount = -1;
  private int lastTotalItemCount = -1;

  public RecyclerToListViewScrollListener(AbsListView.OnScrollListener listener) {
    this.listener = listener;
  }

  @Override
  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    int listViewScrollState;
    switch (newState) {
      case RecyclerView.SCROLL_STATE_IDLE:
        listViewScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        break;
      case RecyclerView.SCROLL_STATE_DRAGGING:
        listViewScrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
        break;
      case RecyclerView.SCROLL_STATE_SETTLING:
        listViewScrollState = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
        break;
      default:
        listViewScrollState = UNKNOWN_SCROLL_STATE;
        break;
    }
    listener.onScrollStateChanged(null /* view */, listViewScrollState);
  }

  @Override
  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    // Assumes a LinearLayoutManager, since any other layout manager fails this cast; the adapter
    // read below must also be set.
    LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
    // Number of positions from first to last inclusive, e.g. 3 and 10 give 8; abs keeps it
    // non-negative, and no visible position gives 0.
    int visibleItemCount = firstVisibleItem == RecyclerView.NO_POSITION ? 0
        : Math.abs(firstVisibleItem - layoutManager.findLastVisibleItemPosition()) + 1;
    int totalItemCount = recyclerView.getAdapter().getItemCount();

    // Scroll ticks that leave all three values unchanged are dropped, so the listener hears about
    // each distinct window of items once.
    if (firstVisibleItem != lastFirstVisibleItem
        || visibleItemCount != lastVisibleItemCount
        || totalItemCount != lastTotalItemCount) {
      listener.onScroll(
          null /* view */, firstVisibleItem, visibleItemCount, totalItemCount);

      lastFirstVisibleItem = firstVisibleItem;
      lastVisibleItemCount = visibleItemCount;
      lastTotalItemCount = totalItemCount;
    }
  }
}
