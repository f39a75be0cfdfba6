package com.branoro.news.fragment;

import io.reactivex.functions.Consumer;

class RecommendErrorConsumer implements Consumer {
    final RecommendFragment fragment;

    RecommendErrorConsumer(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object value) throws Exception {
        logError((Throwable) value);
    }

    /**
     * Prints the stack trace and ends the refresh indicator. A failed pull-up gives its page back,
     * so the next pull-up asks for it again. The list and empty view stay unchanged.
     */
    public void logError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        fragment.lv_recommend.onRefreshComplete();
        if (fragment.page > 1) {
            fragment.page--;
        }
    }
}
