/*
 * Assigns ChatAddFragment's chat_add_recycler from the inflated layout when constructed. unbind
 * clears that field and the target, so a second unbind throws IllegalStateException.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class ChatAddFragment_ViewBinding<T extends ChatAddFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChatAddFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Required lookup: a missing id or a view that is not a RecyclerView stops binding with an
    // exception.
    target.chat_add_recycler = Utils.findRequiredViewAsType(source, R.id.chat_add_recycler, "field 'chat_add_recycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.chat_add_recycler = null;

    this.target = null;
  }
}
