/*
 * Binds the five cycle text views of RepeatCycleActivity by id, requiring each to be a TextView,
 * and clears them again on unbind. Construction and unbind are meant to run once each, in that
 * order.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;

public class RepeatCycleActivity_ViewBinding<T extends RepeatCycleActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RepeatCycleActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Any missing id, or a view that is not a TextView, makes the helper throw with the quoted
    // field name, so every field is non-null once the constructor returns.
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_day = Utils.findRequiredViewAsType(source, R.id.tv_day, "field 'tv_day'", TextView.class);
    target.tv_week = Utils.findRequiredViewAsType(source, R.id.tv_week, "field 'tv_week'", TextView.class);
    target.tv_month = Utils.findRequiredViewAsType(source, R.id.tv_month, "field 'tv_month'", TextView.class);
    target.tv_custom = Utils.findRequiredViewAsType(source, R.id.tv_custom, "field 'tv_custom'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because target is nulled only at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tv_time = null;
    target.tv_day = null;
    target.tv_week = null;
    target.tv_month = null;
    target.tv_custom = null;

    // Dropping the target releases the activity and marks the binding as cleared.
    this.target = null;
  }
}
