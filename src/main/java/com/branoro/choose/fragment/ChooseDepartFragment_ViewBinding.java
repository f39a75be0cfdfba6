/*
 * Finds the fragment's breadcrumb RecyclerView, list and empty layout in the inflated root and
 * assigns them to its fields. unbind nulls those fields again.
 */
package com.branoro.choose.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class ChooseDepartFragment_ViewBinding<T extends ChooseDepartFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChooseDepartFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Required lookups throw if the id is absent from the layout or the view has the wrong type,
    // so a layout mismatch fails at bind time.
    target.crumbRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'crumbRecyclerView'", RecyclerView.class);
    target.listView = Utils.findRequiredViewAsType(source, com.branoro.R.id.listView, "field 'listView'", ListView.class);
    target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.crumbRecyclerView = null;
    target.listView = null;
    target.empty_layout = null;

    this.target = null;
  }
}
