/*
 * Fills ServiceGroupActivity's annotated views and strings from a root view and clears the views
 * again. ButterKnife.bind(this) in the activity's onCreate builds it.
 */
package com.branoro.serviceno;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.serviceno.widget.PullToRefreshExpandableStickyListHeadersListView;
import com.branoro.serviceno.widget.Sidebar;

public class ServiceGroupActivity_ViewBinding<T extends ServiceGroupActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ServiceGroupActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or of the wrong type, naming the field in
    // the message.
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshExpandableStickyListHeadersListView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.sidebar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sidebar'", Sidebar.class);
    target.dialog_tv = Utils.findRequiredViewAsType(source, R.id.dialog_tv, "field 'dialog_tv'", TextView.class);

    // Strings are resolved once, here, and unbind leaves them set.
    Resources res = source.getResources();
    target.service_group_footer = res.getString(R.string.service_group_footer);
    target.message_unsubscribe = res.getString(R.string.message_unsubscribe);
    target.service_list = res.getString(R.string.service_list);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pullToRefreshListView = null;
    target.empty_layout = null;
    target.sidebar = null;
    target.dialog_tv = null;

    this.target = null;
  }
}
