/*
 * Binds CommonSearchActivity's search box and cancel button from the inflated layout and clears
 * both in unbind.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;

/**
 * Here R is com.branoro.R and the cancel id comes from com.branoro.wrap.R, matching the activity's
 * annotations.
 */
public class CommonSearchActivity_ViewBinding<T extends CommonSearchActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CommonSearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so a layout lacking
    // either widget fails at bind time.
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", EditText.class);
    target.cancel = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.cancel, "field 'cancel'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.search = null;
    target.cancel = null;

    this.target = null;
  }
}
