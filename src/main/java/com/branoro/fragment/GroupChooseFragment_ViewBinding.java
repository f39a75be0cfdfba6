/*
 * Wires GroupChooseFragment's list view and empty layout to views from the inflated layout by id,
 * and clears those fields again in unbind.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;

public class GroupChooseFragment_ViewBinding<T extends GroupChooseFragment>
        implements Unbinder {
    protected T target;

    @UiThread
    public GroupChooseFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'",
                ListView.class);
        // The empty layout is looked up as a plain View, so no type check applies to it, while the
        // list must really be a ListView or the lookup throws.
        target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.listView = null;
        target.empty_layout = null;

        this.target = null;
    }
}
