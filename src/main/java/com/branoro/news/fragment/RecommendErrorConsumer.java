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
     * Only prints the stack trace; the list, refresh indicator and empty view stay unchanged.
     */
    public void logError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }
}
