/*
 * Receives the banner's recommendation list from an RxJava stream and hands it to the fragment for
 * rendering.
 */
package com.branoro.news.fragment;

import com.branoro.news.rest.result.RecommendResult;

import io.reactivex.functions.Consumer;

import java.util.List;

class RecommendListConsumer implements Consumer {
    final RecommendFragment fragment;

    RecommendListConsumer(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object value) throws Exception {
        showRecommendBanner((List) value);
    }

    public void showRecommendBanner(List<RecommendResult> list) throws Exception {
        // A null or empty list leaves the current banner as it is.
        if (list != null && list.size() > 0) {
            fragment.renderBanner(list);
        }
    }
}
