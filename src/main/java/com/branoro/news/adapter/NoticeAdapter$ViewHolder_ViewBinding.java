/*
 * Fills the three text views of a NoticeAdapter.ViewHolder from a notice row and clears them
 * again. The constructor stores each found view on the holder. unbind nulls them and the target,
 * so a second unbind throws IllegalStateException.
 */
package com.branoro.news.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.news.R;

public class NoticeAdapter$ViewHolder_ViewBinding<T extends NoticeAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public NoticeAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Throws IllegalStateException if item_notice_tag is missing from the row or is not a
    // TextView; the quoted field name is used in that message.
    target.item_notice_tag = Utils.findRequiredViewAsType(source, R.id.item_notice_tag, "field 'item_notice_tag'", TextView.class);
    target.item_notice_title = Utils.findRequiredViewAsType(source, R.id.item_notice_title, "field 'item_notice_title'", TextView.class);
    target.item_notice_time = Utils.findRequiredViewAsType(source, R.id.item_notice_time, "field 'item_notice_time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.item_notice_tag = null;
    target.item_notice_title = null;
    target.item_notice_time = null;

    this.target = null;
  }
}
