/*
 * Binds OrgSearchActivity's three view fields from a source view and clears them again. The
 * constructor looks up each id and fails with an exception when a required view is missing or of
 * the wrong type; unbind nulls the fields and the target, so a second unbind throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class OrgSearchActivity_ViewBinding<T extends OrgSearchActivity> implements Unbinder {
  protected T target;

  @UiThread
  public OrgSearchActivity_ViewBinding(T target, View source) {
    // The target is kept so unbind can later null the same three fields.
    this.target = target;

    // The id classes must match those in the field annotations. recycle_view comes from
    // com.branoro.connect.R and the other two from com.branoro.R.
    target.recycle_view = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'recycle_view'", RecyclerView.class);
    target.empty_layout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'empty_layout'");
    target.searchView = Utils.findRequiredViewAsType(source, com.branoro.R.id.search, "field 'searchView'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recycle_view = null;
    target.empty_layout = null;
    target.searchView = null;

    this.target = null;
  }
}
