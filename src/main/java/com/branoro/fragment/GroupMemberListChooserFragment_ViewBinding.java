/*
 * Connects GroupMemberListChooserFragment's fields to views in the inflated layout and clears them
 * again on unbind, using ButterKnife's required-view lookups.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;

public class GroupMemberListChooserFragment_ViewBinding<T extends GroupMemberListChooserFragment> implements Unbinder {
  protected T target;

  @UiThread
  public GroupMemberListChooserFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Required lookups throw if the id is missing from the layout, so a wrong layout fails fast
    // here.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind is rejected rather than silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.listView = null;
    target.empty_layout = null;

    this.target = null;
  }
}
