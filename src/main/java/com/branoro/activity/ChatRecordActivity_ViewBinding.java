/*
 * Assigns ChatRecordActivity's tab layout, pager, refresh layout and search view from the inflated
 * layout, and nulls them in unbind. Here R is com.branoro.wrap.R, while the pager and search ids
 * come from other R classes; these must match the activity's BindView annotations.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.wrap.R;

public class ChatRecordActivity_ViewBinding<T extends ChatRecordActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChatRecordActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.view_pager, "field 'viewPager'", HackyViewPager.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    // The search field is a plain View, so no type is checked for it.
    target.searchView = Utils.findRequiredView(source, com.branoro.R.id.search, "field 'searchView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabLayout = null;
    target.viewPager = null;
    target.refreshLayout = null;
    target.searchView = null;

    this.target = null;
  }
}
