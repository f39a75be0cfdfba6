/*
 * Drives outside-news paging from pull-to-refresh gestures: pull-down resets to page 1 and
 * replaces the list, and pull-up advances one page and appends.
 */
package com.branoro.news.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class OutNewsRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final OutNewsFragment fragment;

    OutNewsRefreshListener(OutNewsFragment fragment) {
        this.fragment = fragment;
    }

    /* 刷新数据 */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.page = 1;
        fragment.loadData(false);
    }

    /* 加载更多 */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Incremented before the request; OutNewsErrorConsumer undoes it on failure, so a retry
        // asks for the same page.
        fragment.page++;
        fragment.loadData(true);
    }
}
