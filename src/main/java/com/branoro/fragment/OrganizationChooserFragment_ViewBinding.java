/*
 * Binds the three chooser views onto an OrganizationChooserFragment by looking them up in a source
 * view. The constructor assigns recyclerView, listView and empty_layout, and a required view that
 * is absent makes the lookup throw. unbind nulls the same fields and the target. A second unbind
 * throws IllegalStateException.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class OrganizationChooserFragment_ViewBinding<T extends OrganizationChooserFragment> implements Unbinder {
    protected T target;

    @UiThread
    public OrganizationChooserFragment_ViewBinding(T target, View source) {
        this.target = target;

        // The recycler view id comes from com.branoro.connect.R while the other two come from
        // com.branoro.R, matching the fragment's @BindView annotations.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.listView = Utils.findRequiredViewAsType(source, com.branoro.R.id.listView, "field 'listView'", ListView.class);
        // empty_layout is bound as a plain View, so no type cast is checked.
        target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind fails here because the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.recyclerView = null;
        target.listView = null;
        target.empty_layout = null;

        this.target = null;
    }
}
