/*
 * Attaches a ServiceHistoryActivity's pull-to-refresh list and empty view from a given layout, and
 * clears them again on unbind. The layout must already exist when this is built, because both
 * lookups are required and fail when the id is absent.
 */
package com.branoro.serviceno;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

public class ServiceHistoryActivity_ViewBinding<T extends ServiceHistoryActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ServiceHistoryActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshRecyclerView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pullToRefreshListView = null;
    target.empty_layout = null;

    this.target = null;
  }
}
