/*
 * Binds GroupFragment's pull-to-refresh list, empty layout and empty text to views by id when it
 * is constructed, and nulls them on unbind; a missing required id makes the lookup throw during
 * construction.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView;
import com.branoro.R;

public class GroupFragment_ViewBinding<T extends GroupFragment>
        implements Unbinder {
    protected T target;

    @UiThread
    public GroupFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'",
                PullToRefreshExpandableStickyListHeadersListView.class);
        target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
        target.empty_tv = Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'empty_tv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Calling unbind twice throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // After this, code that still reaches the fragment finds null fields rather than views
        // from the destroyed layout.
        target.pullToRefreshListView = null;
        target.empty_layout = null;
        target.empty_tv = null;

        this.target = null;
    }
}
