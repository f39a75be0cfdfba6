package com.branoro.glide;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.m;

/**
 * Adapts the ListView-style preloader to RecyclerView by routing scroll events through
 * RecyclerToListViewScrollListener.
 */
public final class RecyclerViewPreloader<T> extends RecyclerView.OnScrollListener {
  private final RecyclerToListViewScrollListener scrollListener;

  public RecyclerViewPreloader(m.a_2<T> preloadModelProvider,
                               m.b_2<T> preloadSizeProvider, int maxPreload) {
    m<T> listViewPreloader = new m<>(preloadModelProvider,
            preloadSizeProvider, maxPreload);
    scrollListener = new RecyclerToListViewScrollListener(listViewPreloader);
  }

  /**
   * Only onScrolled is forwarded; scroll state changes never reach the preloader.
   */
  @Override
  public void onScrolled(RecyclerView view, int dx, int dy) {
    scrollListener.onScrolled(view, dx, dy);
  }
}
