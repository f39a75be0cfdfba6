/*
 * Binds ContactBookFragment's six view fields to views in its inflated layout and clears them
 * again, in the form ButterKnife generates. The constructor looks up each id in source and casts
 * it to the field type, and it fails if a required view is absent. unbind nulls the fields and the
 * target, so a second unbind throws IllegalStateException.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;
import com.branoro.widget.Sidebar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactBookFragment_ViewBinding<T extends ContactBookFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ContactBookFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The ids come from three R classes (connect, wrap and the base package), matching the
    // @BindView annotations on the fragment.
    target.lv_contacts = Utils.findRequiredViewAsType(source, R.id.lv_contacts, "field 'lv_contacts'", StickyListHeadersListView.class);
    target.sidebar = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.sidebar, "field 'sidebar'", Sidebar.class);
    target.dialog_tv = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.dialog_tv, "field 'dialog_tv'", TextView.class);
    // empty_layout is bound as a plain View, so no cast to a narrower type is checked for it.
    target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
    target.access_layout = Utils.findRequiredViewAsType(source, R.id.access_layout, "field 'access_layout'", LinearLayout.class);
    target.call_frame = Utils.findRequiredViewAsType(source, R.id.call_frame, "field 'call_frame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lv_contacts = null;
    target.sidebar = null;
    target.dialog_tv = null;
    target.empty_layout = null;
    target.access_layout = null;
    target.call_frame = null;

    this.target = null;
  }
}
