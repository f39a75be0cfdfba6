/*
 * Binds the two container views of MeetingEditInfoActivity by id and clears them on unbind. Both
 * are plain View lookups, so only their presence is checked, and a missing id makes construction
 * throw.
 */
package com.branoro.schedule.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;

public class MeetingEditInfoActivity_ViewBinding<T extends MeetingEditInfoActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MeetingEditInfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.container_meeting_info = Utils.findRequiredView(source, R.id.container_meeting_info, "field 'container_meeting_info'");
    target.container_meeting_edit = Utils.findRequiredView(source, R.id.container_meeting_edit, "field 'container_meeting_edit'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container_meeting_info = null;
    target.container_meeting_edit = null;

    // Dropping the target marks this binding as cleared.
    this.target = null;
  }
}
