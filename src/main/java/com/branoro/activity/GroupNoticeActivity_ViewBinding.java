/*
 * Connects a GroupNoticeActivity to its pull-to-refresh list view found under a source view,
 * failing if that id is absent or not of that type, and releases it again on unbind.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.connect.R;

public class GroupNoticeActivity_ViewBinding<T extends GroupNoticeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GroupNoticeActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.group_recycler = Utils.findRequiredViewAsType(source, R.id.group_recycler, "field 'group_recycler'", PullToRefreshRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.group_recycler = null;

    this.target = null;
  }
}
