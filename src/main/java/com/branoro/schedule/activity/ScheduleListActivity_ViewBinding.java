/*
 * Binds ScheduleListActivity's container_list field to the view with id container_list under the
 * given source view, and fails if that view is absent. unbind clears the field and then the
 * target, so a second unbind throws.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;

public class ScheduleListActivity_ViewBinding<T extends ScheduleListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ScheduleListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.container_list = Utils.findRequiredView(source, R.id.container_list, "field 'container_list'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container_list = null;

    this.target = null;
  }
}
