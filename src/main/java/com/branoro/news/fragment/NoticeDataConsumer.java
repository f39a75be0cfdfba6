/*
 * Applies one page of notices from an RxJava stream to the notice fragment's list, then ends the
 * pull-to-refresh indicator and shows the empty view only when the adapter holds no rows.
 */
package com.branoro.news.fragment;

import android.view.View;

import com.branoro.news.rest.result.NoticeResult;

import io.reactivex.functions.Consumer;

import java.util.List;

class NoticeDataConsumer implements Consumer {
    final NoticeFragment fragment;
    /**
     * Set at construction: true adds the page after existing rows (pull-up), false replaces them
     * (pull-down).
     */
    final boolean append;

    NoticeDataConsumer(NoticeFragment fragment, boolean append) {
        this.fragment = fragment;
        this.append = append;
    }

    @Override
    public void accept(Object value) throws Exception {
        loadNotices((List<NoticeResult>) value);
    }

    /**
     * A null list leaves the adapter untouched but still stops the spinner, so the empty view then
     * follows whatever rows were already there.
     */
    public void loadNotices(List<NoticeResult> list) throws Exception {
        if (list != null) {
            if (append) {
                fragment.adapter.addData(list);
            } else {
                fragment.adapter.setData(list);
            }
            fragment.adapter.notifyDataSetChanged();
        }
        fragment.lv_notice.onRefreshComplete();
        if (fragment.adapter.getCount() > 0) {
            fragment.empty_layout.setVisibility(View.GONE);
        } else {
            fragment.empty_layout.setVisibility(View.VISIBLE);
        }
    }
}
