/*
 * Binds the chooser's horizontal selection strip and OK button as required views under the given
 * root, and nulls both on unbind; a second unbind throws IllegalStateException.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class ContactBookChooserActivity_ViewBinding<T extends ContactBookChooserActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ContactBookChooserActivity_ViewBinding(T target, View source) {
    this.target = target;

    // selected uses the wrap R class imported here, while ok uses the connect R class.
    target.selected = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selected'", RecyclerView.class);
    target.ok = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.ok, "field 'ok'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.selected = null;
    target.ok = null;

    this.target = null;
  }
}
