/*
 * Drives the application's glidePause and glideResume calls from the list's scroll state.
 */
package com.branoro.news.fragment;

import android.widget.AbsListView;

class InNewsScrollListener implements AbsListView.OnScrollListener {
    final InNewsFragment fragment;

    InNewsScrollListener(InNewsFragment fragment) {
        this.fragment = fragment;
    }

    // pause image loading while the list scrolls
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only SCROLL_STATE_IDLE resumes; touch scrolling and flinging both pause.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                fragment.application.glideResume();
                break;
            default:
                fragment.application.glidePause();
                break;
        }
    }

    /**
     * Scroll positions are not needed, so this stays empty.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
