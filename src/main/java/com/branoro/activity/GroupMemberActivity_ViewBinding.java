/*
 * Connects a GroupMemberActivity to seven views under a source view: the member list, side bar,
 * empty and confirm layouts, dialog text, selected-items list and OK button. Each lookup fails if
 * its id is absent. unbind nulls all seven fields and then the target, and throws if called again.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;
import com.branoro.connect.R;
import com.branoro.widget.Sidebar;

public class GroupMemberActivity_ViewBinding<T extends GroupMemberActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GroupMemberActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.group_member_list = Utils.findRequiredViewAsType(source, R.id.group_member_list, "field 'group_member_list'", PullToRefreshStickyListHeadersListView.class);
    // Resource ids come from several generated R classes, so each id must exist in the package
    // named on its line.
    target.sidebar = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.sidebar, "field 'sidebar'", Sidebar.class);
    // findRequiredView returns a plain View with no type check, which is all the View-typed
    // empty_layout and confirm_layout fields need.
    target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
    target.dialog_tv = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.dialog_tv, "field 'dialog_tv'", TextView.class);
    target.selected = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.selected, "field 'selected'", RecyclerView.class);
    target.ok = Utils.findRequiredViewAsType(source, R.id.ok, "field 'ok'", Button.class);
    target.confirm_layout = Utils.findRequiredView(source, R.id.confirm_layout, "field 'confirm_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.group_member_list = null;
    target.sidebar = null;
    target.empty_layout = null;
    target.dialog_tv = null;
    target.selected = null;
    target.ok = null;
    target.confirm_layout = null;

    this.target = null;
  }
}
