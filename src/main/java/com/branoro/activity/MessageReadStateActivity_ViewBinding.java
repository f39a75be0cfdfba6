/*
 * Links the four view fields of MessageReadStateActivity to views found by id in the source view,
 * failing if a view is missing or has the wrong type. unbind clears those fields and the target
 * reference, so it can run only once; a second call throws IllegalStateException.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;
import com.branoro.widget.MideaGridView;

public class MessageReadStateActivity_ViewBinding<T extends MessageReadStateActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MessageReadStateActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The string argument names the field in the error message if the lookup fails.
    target.unReadGrid = Utils.findRequiredViewAsType(source, R.id.unread_grid, "field 'unReadGrid'", MideaGridView.class);
    target.readGrid = Utils.findRequiredViewAsType(source, R.id.read_grid, "field 'readGrid'", MideaGridView.class);
    target.unReadHeader = Utils.findRequiredViewAsType(source, R.id.unread_header, "field 'unReadHeader'", TextView.class);
    target.readedHeader = Utils.findRequiredViewAsType(source, R.id.readed_header, "field 'readedHeader'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.unReadGrid = null;
    target.readGrid = null;
    target.unReadHeader = null;
    target.readedHeader = null;

    this.target = null;
  }
}
