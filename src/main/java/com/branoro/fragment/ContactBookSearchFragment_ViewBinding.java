/*
 * Binds ContactBookSearchFragment's six view fields to views in its inflated layout and clears
 * them again, in the form ButterKnife generates. The constructor looks up and casts each required
 * view, and it fails if one is missing. unbind nulls every field and the target, so calling it
 * twice throws IllegalStateException.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;
import com.branoro.widget.Sidebar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactBookSearchFragment_ViewBinding<T extends ContactBookSearchFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ContactBookSearchFragment_ViewBinding(T target, View source) {
    this.target = target;

    // searchView and empty_layout use the base package R imported here, lv_contacts the connect R,
    // and the rest the wrap R.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search, "field 'searchView'", EditText.class);
    target.cancel = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.btn_cancel, "field 'cancel'", TextView.class);
    // Bound as a plain View, so no narrower type is checked.
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.lv_contacts = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.lv_contacts, "field 'lv_contacts'", StickyListHeadersListView.class);
    target.sidebar = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.sidebar, "field 'sidebar'", Sidebar.class);
    target.dialog_tv = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.dialog_tv, "field 'dialog_tv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchView = null;
    target.cancel = null;
    target.empty_layout = null;
    target.lv_contacts = null;
    target.sidebar = null;
    target.dialog_tv = null;

    this.target = null;
  }
}
