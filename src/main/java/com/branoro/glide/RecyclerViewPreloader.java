/*
 * Drives Glide's ListPreloader from a RecyclerView. The constructor builds the preloader from the
 * model and size providers and wraps it in RecyclerToListViewScrollListener, and each onScrolled
 * call is handed to that wrapper, which converts positions for the preloader. Scroll-state changes
 * are not forwarded.
 */
package com.branoro.glide;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;

public final class RecyclerViewPreloader<T> extends RecyclerView.OnScrollListener {
  private final RecyclerToListViewScrollListener scrollListener;

  public RecyclerViewPreloader(ListPreloader.PreloadModelProvider<T> preloadModelProvider,
                               ListPreloader.PreloadSizeProvider<T> preloadSizeProvider, int maxPreload) {
    ListPreloader<T> listViewPreloader = new ListPreloader<>(preloadModelProvider,
            preloadSizeProvider, maxPreload);
    scrollListener = new RecyclerToListViewScrollListener(listViewPreloader);
  }

  @Override
  public void onScrolled(RecyclerView view, int dx, int dy) {
    scrollListener.onScrolled(view, dx, dy);
  }
}
