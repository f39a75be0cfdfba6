/*
 * Binds and clears the pull-to-refresh list of AppCommentActivity. The constructor assigns
 * mRefreshLayout by id, and unbind nulls it and the stored target, so unbinding twice throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.connect.R;

public class AppCommentActivity_ViewBinding<T extends AppCommentActivity> implements Unbinder {
    protected T target;

    @UiThread
    public AppCommentActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Required lookup: a missing id, or a view that is not a PullToRefreshRecyclerView, throws
        // during binding.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'mRefreshLayout'", PullToRefreshRecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mRefreshLayout = null;

        this.target = null;
    }
}
