package com.branoro.news.fragment;

import io.reactivex.functions.Consumer;

/**
 * Only prints the trace. The list, the refresh indicator and the empty view are left unchanged.
 */
class InNewsErrorConsumer implements Consumer<Throwable> {
    final InNewsFragment fragment;

    InNewsErrorConsumer(InNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }
}
