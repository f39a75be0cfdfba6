/*
 * Applies one page of recommendations from an RxJava stream to the fragment's adapter, appending
 * or replacing according to a flag fixed at construction, then ends the pull-to-refresh indicator
 * and sets the empty view.
 */
package com.branoro.news.fragment;

import android.view.View;

import com.branoro.news.rest.result.RecommendResult;

import io.reactivex.functions.Consumer;

import java.util.List;

class RecommendDataConsumer implements Consumer {
    final RecommendFragment fragment;
    final boolean append;

    RecommendDataConsumer(RecommendFragment fragment, boolean append) {
        this.fragment = fragment;
        this.append = append;
    }

    @Override
    public void accept(Object value) throws Exception {
        loadRecommend((List<RecommendResult>) value);
    }

    public void loadRecommend(List<RecommendResult> list) throws Exception {
        if (list != null) {
            if (append) {
                fragment.adapter.addData(list);
            } else {
                fragment.adapter.setData(list);
            }
            fragment.adapter.notifyDataSetChanged();
        }
        fragment.lv_recommend.onRefreshComplete();
        // Unlike the notice and news consumers, the empty view depends on whether the list is
        // null, not on the adapter count: an empty list hides it, and a null list shows it even if
        // earlier rows remain.
        if (list == null) {
            fragment.empty_layout.setVisibility(View.VISIBLE);
        } else {
            fragment.empty_layout.setVisibility(View.GONE);
        }
    }

}
