/*
 * Looks up the empty_layout view and the refresh_layout list under the source view and stores them
 * in ShareUserListActivity's emptyLayout and refreshLayout fields. Both views must exist, and the
 * second must be a PullToRefreshRecyclerView. unbind nulls both fields and then the target, so
 * calling it twice throws IllegalStateException.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.schedule.R;

public class ShareUserListActivity_ViewBinding<T extends ShareUserListActivity>
    implements Unbinder {
  protected T target;

  @UiThread
  public ShareUserListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.emptyLayout = Utils.findRequiredView(source, R.id.empty_layout, "field 'emptyLayout'");
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refreshLayout'", PullToRefreshRecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emptyLayout = null;
    target.refreshLayout = null;

    this.target = null;
  }
}
