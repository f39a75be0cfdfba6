/*
 * Binds and unbinds the four row views of ContactCreateFragment. The constructor looks up each id
 * in the inflated view and stores it in the matching field. unbind clears those fields and then
 * the target.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class ContactCreateFragment_ViewBinding<T extends ContactCreateFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ContactCreateFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredView fails with an error naming the field when the layout lacks that id, so a
    // missing row is caught at bind time.
    target.contact_common_ll = Utils.findRequiredView(source, R.id.contact_common_ll, "field 'contact_common_ll'");
    target.contact_computer_ll = Utils.findRequiredView(source, R.id.contact_computer_ll, "field 'contact_computer_ll'");
    target.contact_group_ll = Utils.findRequiredView(source, R.id.contact_group_ll, "field 'contact_group_ll'");
    target.contact_group_ll_line = Utils.findRequiredView(source, R.id.contact_group_ll_line, "field 'contact_group_ll_line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one has set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contact_common_ll = null;
    target.contact_computer_ll = null;
    target.contact_group_ll = null;
    target.contact_group_ll_line = null;

    this.target = null;
  }
}
