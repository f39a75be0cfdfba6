/*
 * Looks up CallRecordFragment's refresh list and empty layout in the inflated view and assigns
 * them to the fragment's fields. unbind clears both fields and the stored target.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.wrap.R;

public class CallRecordFragment_ViewBinding<T extends com.branoro.fragment.CallRecordFragment> implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind. Its null state is what unbind uses to detect a
     * repeated call.
     */
    protected T target;

    @UiThread
    public CallRecordFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The refresh layout id comes from com.branoro.wrap.R and the empty layout id from
        // com.branoro.R. The empty layout must be a LinearLayout, or binding fails.
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", PullToRefreshRecyclerView.class);
        target.emptyLayout = Utils.findRequiredViewAsType(source, com.branoro.R.id.empty_layout, "field 'emptyLayout'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws here, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // After unbind, the fragment's refreshLayout and emptyLayout are null, so code that runs
        // later, such as showRecords calling onRefreshComplete, would find them unset.
        target.refreshLayout = null;
        target.emptyLayout = null;

        this.target = null;
    }
}
