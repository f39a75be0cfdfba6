/*
 * Looks up AppStoreFragment's refresh list and empty view in the inflated layout and assigns them
 * to the fragment's fields, then nulls them again in unbind.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.connect.R;

public class AppStoreFragment_ViewBinding<T extends com.branoro.fragment.AppStoreFragment> implements Unbinder {
    protected T target;

    @UiThread
    public AppStoreFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Both lookups are required: a missing view, or a refresh view of the wrong class, makes
        // the constructor fail, and the quoted field name is used in that failure message.
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'mRefreshLayout'", PullToRefreshRecyclerView.class);
        target.emptyLayout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'emptyLayout'");
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // Nulling target at the end makes a second unbind throw here instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing the fields stops the fragment from holding views after unbind; showModules
        // checks mRefreshLayout for null for this reason.
        target.mRefreshLayout = null;
        target.emptyLayout = null;

        this.target = null;
    }
}
