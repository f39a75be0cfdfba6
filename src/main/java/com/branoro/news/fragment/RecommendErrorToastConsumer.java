/*
 * Handles a failed banner request by printing the error, showing a short toast and swapping the
 * list's banner header for a fresh MyViewPager.
 */
package com.branoro.news.fragment;

import android.widget.Toast;

import com.branoro.news.widget.MyViewPager;

import io.reactivex.functions.Consumer;

class RecommendErrorToastConsumer implements Consumer {
    final RecommendFragment fragment;

    RecommendErrorToastConsumer(RecommendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object value) throws Exception {
        showServerError((Throwable) value);
    }

    public void showServerError(Throwable throwable) throws Exception {
        if (throwable != null) {
            throwable.printStackTrace();
        }
        Toast.makeText(fragment.mContext, "服务器异常", Toast.LENGTH_SHORT).show();
        // Removing the previous banner first keeps the list to one banner header after repeated
        // failures.
        if (fragment.banner != null) {
            fragment.lv_recommend.getRefreshableView().removeHeaderView(fragment.banner);
        }
        // The new pager replaces fragment.banner, so the auto-scroll runnable then steps this new
        // instance.
        fragment.banner = new MyViewPager(fragment.mContext);
        fragment.lv_recommend.getRefreshableView().addHeaderView(fragment.banner);
    }
}
