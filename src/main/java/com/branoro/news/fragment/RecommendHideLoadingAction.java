/*
 * Calls the fragment's hideLoading whenever the stream that holds it runs this Action.
 */
package com.branoro.news.fragment;

import io.reactivex.functions.Action;

class RecommendHideLoadingAction implements Action {
    final RecommendFragment fragment;

    RecommendHideLoadingAction(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() throws Exception {
        fragment.hideLoading();
    }
}
