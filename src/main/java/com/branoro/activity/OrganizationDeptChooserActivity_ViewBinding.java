/*
 * Wires the chooser activity's three view fields from a root view and clears them again on unbind.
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

public class OrganizationDeptChooserActivity_ViewBinding<T extends OrganizationDeptChooserActivity> implements Unbinder {
  protected T target;

  @UiThread
  public OrganizationDeptChooserActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or, for the typed ones, of the wrong class, naming
    // the field in the message; the strip id comes from the wrap R and the other two from the
    // connect R, as in the activity's annotations.
    target.selected = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selected'", RecyclerView.class);
    target.confirm_layout = Utils.findRequiredView(source, com.branoro.connect.R.id.confirm_layout, "field 'confirm_layout'");
    target.btOk = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.ok, "field 'btOk'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.selected = null;
    target.confirm_layout = null;
    target.btOk = null;

    this.target = null;
  }
}
