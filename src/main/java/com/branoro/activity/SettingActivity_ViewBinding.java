/*
 * Generated binder that copies views from a root view into SettingActivity's annotated fields and
 * later clears them. The constructor finds each id with Utils.findRequiredView, or with
 * findRequiredViewAsType where the field is a TextView or CheckBox. The quoted field name goes
 * into the error message if a view is missing or has the wrong type. unbind nulls every field and
 * then the target reference, so a second call throws IllegalStateException.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  /**
   * Holds the activity until unbind; a null here means the bindings have already been cleared.
   */
  protected T target;

  @UiThread
  public SettingActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The AsType variant casts the found view to the declared field type, while the plain
    // findRequiredView calls keep a View.
    target.setting_language_value = Utils.findRequiredViewAsType(source, R.id.setting_language_value, "field 'setting_language_value'", TextView.class);
    target.setting_debug_web_ll = Utils.findRequiredView(source, R.id.setting_debug_web_ll, "field 'setting_debug_web_ll'");
    target.setting_debug_native_ll = Utils.findRequiredView(source, R.id.setting_debug_native_ll, "field 'setting_debug_native_ll'");
    target.setting_cache_value = Utils.findRequiredViewAsType(source, R.id.setting_cache_value, "field 'setting_cache_value'", TextView.class);
    target.setting_font_size_value = Utils.findRequiredViewAsType(source, R.id.setting_font_size_value, "field 'setting_font_size_value'", TextView.class);
    target.setting_redpack_ll = Utils.findRequiredView(source, R.id.setting_redpack_ll, "field 'setting_redpack_ll'");
    target.setting_redpack_cb = Utils.findRequiredViewAsType(source, R.id.setting_redpack_cb, "field 'setting_redpack_cb'", CheckBox.class);
    target.setting_cache_ll = Utils.findRequiredView(source, R.id.setting_cache_ll, "field 'setting_cache_ll'");
    target.setting_account_ll = Utils.findRequiredView(source, R.id.setting_account_ll, "field 'setting_account_ll'");
    target.setting_nes_msg_ll = Utils.findRequiredView(source, R.id.setting_nes_msg_ll, "field 'setting_nes_msg_ll'");
    target.setting_about_us_ll = Utils.findRequiredView(source, R.id.setting_about_us_ll, "field 'setting_about_us_ll'");
    target.setting_clear_ll = Utils.findRequiredView(source, R.id.setting_clear_ll, "field 'setting_clear_ll'");
    target.mail_config_ll = Utils.findRequiredView(source, R.id.mail_config_ll, "field 'mail_config_ll'");
    target.setting_font_size_ll = Utils.findRequiredView(source, R.id.setting_font_size_ll, "field 'setting_font_size_ll'");
    target.setting_language_ll = Utils.findRequiredView(source, R.id.setting_language_ll, "field 'setting_language_ll'");
    target.setting_logout = Utils.findRequiredView(source, R.id.setting_logout, "field 'setting_logout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a double unbind, because this.target is set to null at the end of the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field is nulled so the activity no longer holds references to views from the old
    // layout.
    target.setting_language_value = null;
    target.setting_debug_web_ll = null;
    target.setting_debug_native_ll = null;
    target.setting_cache_value = null;
    target.setting_font_size_value = null;
    target.setting_redpack_ll = null;
    target.setting_redpack_cb = null;
    target.setting_cache_ll = null;
    target.setting_account_ll = null;
    target.setting_nes_msg_ll = null;
    target.setting_about_us_ll = null;
    target.setting_clear_ll = null;
    target.mail_config_ll = null;
    target.setting_font_size_ll = null;
    target.setting_language_ll = null;
    target.setting_logout = null;

    // Clearing the reference releases the activity and arms the double-unbind guard above.
    this.target = null;
  }
}
