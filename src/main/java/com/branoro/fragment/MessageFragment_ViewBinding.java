/*
 * ButterKnife binder for MessageFragment. The constructor stores eight required views from the
 * inflated layout in the fragment's fields, and unbind nulls them again.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class MessageFragment_ViewBinding<T extends MessageFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MessageFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.session_radioGroup = Utils.findRequiredViewAsType(source, R.id.session_radioGroup, "field 'session_radioGroup'", RadioGroup.class);
    // This id comes from com.branoro.wrap.R, the same id that the fragment's tab listener and
    // checkSessionTab compare against.
    target.session_message = Utils.findRequiredViewAsType(source, com.branoro.wrap.R.id.session_message, "field 'session_message'", RadioButton.class);
    target.session_telephone = Utils.findRequiredViewAsType(source, R.id.session_telephone, "field 'session_telephone'", RadioButton.class);
    target.btn_add = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'btn_add'", ImageButton.class);
    target.session_loading = Utils.findRequiredViewAsType(source, R.id.session_loading, "field 'session_loading'", ProgressBar.class);
    // The two containers and the label are bound as plain View, so no class check applies to them.
    target.container_session = Utils.findRequiredView(source, R.id.container_session, "field 'container_session'");
    target.container_telephone = Utils.findRequiredView(source, R.id.container_telephone, "field 'container_telephone'");
    target.tv_msg_only = Utils.findRequiredView(source, R.id.tv_msg_only, "field 'tv_msg_only'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.session_radioGroup = null;
    target.session_message = null;
    target.session_telephone = null;
    target.btn_add = null;
    target.session_loading = null;
    target.container_session = null;
    target.container_telephone = null;
    target.tv_msg_only = null;

    this.target = null;
  }
}
