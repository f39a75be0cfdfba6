/*
 * Pull-down resets to page 1, reloading both the recommendation list and the banner pages; pull-up
 * advances one page and appends list rows only.
 */
package com.branoro.news.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class RecommendRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final RecommendFragment fragment;

    RecommendRefreshListener(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    /* 刷新数据 */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.page = 1;
        fragment.loadRecommend(false);//加载推荐表数据
        // The banner is refreshed only on pull-down, since paging adds list rows and never banner
        // items.
        fragment.loadPages();//页面组件
    }

    /* 加载更多 */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.page++;
        fragment.loadRecommend(true);//加载推荐表数据
    }
}
