package com.branoro.news.fragment;

import io.reactivex.functions.Consumer;

/**
 * Prints the trace and ends the refresh indicator. A failed pull-up gives its page back, so the next
 * pull-up asks for it again. The list and the empty view are left unchanged.
 */
class InNewsErrorConsumer implements Consumer<Throwable> {
    final InNewsFragment fragment;

    InNewsErrorConsumer(InNewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        fragment.lv_innews.onRefreshComplete();
        if (fragment.page > 1)
            fragment.page--;
    }
}
