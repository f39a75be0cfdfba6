/*
 * Takes one page of news results on the main thread, loads it into the fragment's adapter, then
 * ends the pull-to-refresh indicator and shows the empty view only while the adapter has no rows.
 */
package com.branoro.news.fragment;

import android.view.View;

import com.branoro.news.rest.result.NewsResult;

import io.reactivex.functions.Consumer;

import java.util.List;

class InNewsDataConsumer implements Consumer<List<NewsResult>> {
    final InNewsFragment fragment;
    /**
     * True for pull-up pages, which are added after the current rows; false replaces the whole
     * list.
     */
    final boolean append;

    InNewsDataConsumer(InNewsFragment fragment, boolean append) {
        this.fragment = fragment;
        this.append = append;
    }

    @Override
    public void accept(List<NewsResult> newsResults) throws Exception {
        // A null list leaves the rows as they were, but the indicator is still closed and the
        // empty view still rechecked.
        if (newsResults != null) {
            if (append)
                fragment.adapter.addData(newsResults);
            else
                fragment.adapter.setData(newsResults);
            fragment.adapter.notifyDataSetChanged();
        }
        fragment.lv_innews.onRefreshComplete();
        if (fragment.adapter.getCount() <= 0) {
            fragment.empty_layout.setVisibility(View.VISIBLE);
        } else {
            fragment.empty_layout.setVisibility(View.GONE);
        }
    }
}
