/*
 * Binds RosterChooseFragment's list and empty view from its inflated layout, throwing if either id
 * is missing; unbind nulls both fields and the target, so a second unbind throws.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;

public class RosterChooseFragment_ViewBinding<T extends RosterChooseFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RosterChooseFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Releasing the views keeps the fragment from holding its destroyed layout.
    target.listView = null;
    target.empty_layout = null;

    this.target = null;
  }
}
