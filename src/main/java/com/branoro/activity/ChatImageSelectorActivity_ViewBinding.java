/*
 * Wires a ChatImageSelectorActivity's pager and two check boxes from an inflated layout into the
 * activity's fields, and releases them later. The constructor must run on the UI thread once the
 * layout exists. unbind may run only once, because it clears the stored target.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.connect.R;

public class ChatImageSelectorActivity_ViewBinding<T extends ChatImageSelectorActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ChatImageSelectorActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", HackyViewPager.class);
    target.original_check = Utils.findRequiredViewAsType(source, R.id.original_check, "field 'original_check'", CheckBox.class);
    target.select_check = Utils.findRequiredViewAsType(source, R.id.select_check, "field 'select_check'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second release fails loudly instead of passing
    // unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.original_check = null;
    target.select_check = null;

    this.target = null;
  }
}
