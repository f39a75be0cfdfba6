/*
 * Maps the two pull gestures onto the fragment's paging: pulling down reloads page 1 and replaces
 * the rows, while pulling up requests the next page and appends it.
 */
package com.branoro.news.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class InNewsRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final InNewsFragment fragment;

    InNewsRefreshListener(InNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.page = 1;
        fragment.loadData(false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.page++;
        fragment.loadData(true);
    }
}
