/*
 * Binds SettingLockActivity's four view fields from the inflated layout by id and clears them
 * again on unbind.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class SettingLockActivity_ViewBinding<T extends SettingLockActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SettingLockActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id makes the lookup fail with the quoted field name; only mLockSB is cast, to
    // CheckBox.
    target.mLockSB = Utils.findRequiredViewAsType(source, R.id.setting_lock_switch, "field 'mLockSB'", CheckBox.class);
    target.mLineView = Utils.findRequiredView(source, R.id.setting_lock_bottom_line, "field 'mLineView'");
    target.mResetView = Utils.findRequiredView(source, R.id.setting_lock_reset_ll, "field 'mResetView'");
    target.setting_lock_ll = Utils.findRequiredView(source,R.id.setting_lock_ll , "field 'setting_lock_ll'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mLockSB = null;
    target.mLineView = null;
    target.mResetView = null;
    target.setting_lock_ll = null;

    this.target = null;
  }
}
