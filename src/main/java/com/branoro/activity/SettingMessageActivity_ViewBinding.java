package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

/**
 * Binds SettingMessageActivity's five switches and its notice panel by id; unbind nulls them so
 * the activity no longer holds the views.
 */
public class SettingMessageActivity_ViewBinding<T extends SettingMessageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SettingMessageActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each CheckBox lookup casts to the declared type and names the field in the failure message
    // when the id is absent from the layout.
    target.mNewSB = Utils.findRequiredViewAsType(source, R.id.setting_message_new_sb, "field 'mNewSB'", CheckBox.class);
    target.mShowMsgSB = Utils.findRequiredViewAsType(source, R.id.setting_message_show_sb, "field 'mShowMsgSB'", CheckBox.class);
    target.mHarassSB = Utils.findRequiredViewAsType(source, R.id.setting_message_harass_sb, "field 'mHarassSB'", CheckBox.class);
    target.mVoiceSB = Utils.findRequiredViewAsType(source, R.id.setting_message_voice_sb, "field 'mVoiceSB'", CheckBox.class);
    target.mVibrationSB = Utils.findRequiredViewAsType(source, R.id.setting_message_vibration_sb, "field 'mVibrationSB'", CheckBox.class);
    // The panel is used only for its visibility, so it is bound as a plain View without a cast.
    target.mDynamicView = Utils.findRequiredView(source, R.id.setting_message_notice_content_ll, "field 'mDynamicView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.mNewSB = null;
    target.mShowMsgSB = null;
    target.mHarassSB = null;
    target.mVoiceSB = null;
    target.mVibrationSB = null;
    target.mDynamicView = null;

    this.target = null;
  }
}
