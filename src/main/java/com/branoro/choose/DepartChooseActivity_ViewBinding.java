/*
 * Binds the activity's two required views, the selected-node RecyclerView and the OK button, by
 * looking them up in the given source view and assigning them to its package-visible fields.
 * unbind sets both fields to null and throws if it is called a second time.
 */
package com.branoro.choose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class DepartChooseActivity_ViewBinding<T extends DepartChooseActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DepartChooseActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the view is absent or has another type.
    target.selected = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selected'", RecyclerView.class);
    target.btOk = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.ok, "field 'btOk'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.selected = null;
    target.btOk = null;

    this.target = null;
  }
}
