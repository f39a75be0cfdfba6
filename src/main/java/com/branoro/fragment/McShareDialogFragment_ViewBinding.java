/*
 * Binds the share dialog's recycler view and cancel button by id when it is constructed, and nulls
 * both on unbind. A missing or mistyped view makes the constructor throw. A second unbind throws
 * because the first one already cleared target.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class McShareDialogFragment_ViewBinding<T extends McShareDialogFragment> implements Unbinder {
  protected T target;

  @UiThread
  public McShareDialogFragment_ViewBinding(T target, View view) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    target.cancelBtn = Utils.findRequiredViewAsType(view, R.id.cancel_btn, "field 'cancelBtn'", Button.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.cancelBtn = null;

    this.target = null;
  }
}
