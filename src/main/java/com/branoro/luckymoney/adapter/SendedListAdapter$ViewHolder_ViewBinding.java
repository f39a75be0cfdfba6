/*
 * Connects a sent-list row holder to its four text views: type, total amount, time and result.
 * Each view is found by a resource ID with the same name as its field. unbind clears all four
 * fields and the target, so the holder no longer refers to the row's views.
 */
package com.branoro.luckymoney.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class SendedListAdapter$ViewHolder_ViewBinding<T extends SendedListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public SendedListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A missing or wrongly typed view throws here, so all four IDs must exist in the row layout.
    target.tv_send_redpackage_type = Utils.findRequiredViewAsType(source, R.id.tv_send_redpackage_type, "field 'tv_send_redpackage_type'", TextView.class);
    target.tv_sendredpackage_count = Utils.findRequiredViewAsType(source, R.id.tv_sendredpackage_count, "field 'tv_sendredpackage_count'", TextView.class);
    target.tv_sendredpackage_time = Utils.findRequiredViewAsType(source, R.id.tv_sendredpackage_time, "field 'tv_sendredpackage_time'", TextView.class);
    target.tv_sendredpackage_result = Utils.findRequiredViewAsType(source, R.id.tv_sendredpackage_result, "field 'tv_sendredpackage_result'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_send_redpackage_type = null;
    target.tv_sendredpackage_count = null;
    target.tv_sendredpackage_time = null;
    target.tv_sendredpackage_result = null;

    this.target = null;
  }
}
