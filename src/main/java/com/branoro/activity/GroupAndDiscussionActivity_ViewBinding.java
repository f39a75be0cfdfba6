/*
 * Looks up the required tab group, the two frame containers and the two line views in the source
 * view, and stores them in the activity's fields. unbind clears those same fields and drops the
 * target. A second unbind throws IllegalStateException because the target is already null.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;
import com.branoro.widget.NestRadioGroup;

public class GroupAndDiscussionActivity_ViewBinding<T extends GroupAndDiscussionActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GroupAndDiscussionActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", NestRadioGroup.class);
    target.my_group_frame = Utils.findRequiredViewAsType(source, R.id.my_group_frame, "field 'my_group_frame'", FrameLayout.class);
    target.my_discussion_frame = Utils.findRequiredViewAsType(source, R.id.my_discussion_frame, "field 'my_discussion_frame'", FrameLayout.class);
    target.group_line = Utils.findRequiredView(source, R.id.group_line, "field 'group_line'");
    target.discussion_line = Utils.findRequiredView(source, R.id.discussion_line, "field 'discussion_line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call fails here instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tabs = null;
    target.my_group_frame = null;
    target.my_discussion_frame = null;
    target.group_line = null;
    target.discussion_line = null;

    // Clearing the target makes the next unbind reach the check above.
    this.target = null;
  }
}
