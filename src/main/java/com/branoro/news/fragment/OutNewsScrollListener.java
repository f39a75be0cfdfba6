/*
 * Pauses the application's image loading while the news list moves and resumes it once the list is
 * idle, through the application's glidePause and glideResume; per-frame scroll callbacks are not
 * used.
 */
package com.branoro.news.fragment;

import android.widget.AbsListView;

class OutNewsScrollListener implements AbsListView.OnScrollListener {
    final OutNewsFragment fragment;

    OutNewsScrollListener(OutNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
                fragment.application.glideResume();
                break;
            }
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            // Touch scrolling and every other non-idle state, such as a fling, fall through to the
            // pause.
            default: {
                fragment.application.glidePause();
                break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
