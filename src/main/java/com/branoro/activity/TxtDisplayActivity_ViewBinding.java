/*
 * Attaches TxtDisplayActivity's two text views from the inflated layout when the activity binds,
 * throwing through findRequiredViewAsType if either is missing or of another type. unbind clears
 * both fields and the target.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

/**
 * Binds TxtDisplayActivity's two view fields. The content id comes from com.branoro.wrap.R,
 * tv_reload from com.branoro.connect.R.
 */
public class TxtDisplayActivity_ViewBinding<T extends TxtDisplayActivity> implements Unbinder {
  protected T target;

  @UiThread
  public TxtDisplayActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.tvReload = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.tv_reload, "field 'tvReload'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.content = null;
    target.tvReload = null;

    this.target = null;
  }
}
