/*
 * Binds the views of an inflated layout to fields of an AccountValidateActivity, and later clears
 * them. The constructor looks up each view by resource id inside the given source view, checks it
 * against the expected widget type and stores it on the target. unbind sets the same fields to
 * null and then drops the target reference. The constructor must run first, and unbind succeeds
 * only once per binding.
 */
package com.melletix.k9.midea;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melletix.k9.R;

public class AccountValidateActivity_ViewBinding<T extends AccountValidateActivity> implements Unbinder {
  /**
   * Kept so that unbind can reach the same activity's fields; once unbind runs it is null, which
   * marks the binding as cleared.
   */
  protected T target;

  @UiThread
  public AccountValidateActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Butterknife's required lookup throws when the id is not found under source or the view has
    // another type. The quoted field name only feeds that error message.
    target.llyBack = Utils.findRequiredViewAsType(source, R.id.lly_back, "field 'llyBack'", LinearLayout.class);
    target.textRight = Utils.findRequiredViewAsType(source, R.id.text_right, "field 'textRight'", TextView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.mailAddress = Utils.findRequiredViewAsType(source, R.id.mail_address, "field 'mailAddress'", EditText.class);
    target.mailUsername = Utils.findRequiredViewAsType(source, R.id.mail_username, "field 'mailUsername'", EditText.class);
    target.mailPassword = Utils.findRequiredViewAsType(source, R.id.mail_password, "field 'mailPassword'", EditText.class);
    target.mailReceiveServer = Utils.findRequiredViewAsType(source, R.id.mail_receive_server, "field 'mailReceiveServer'", EditText.class);
    target.mailReceivePort = Utils.findRequiredViewAsType(source, R.id.mail_receive_port, "field 'mailReceivePort'", EditText.class);
    target.incomingSecurityType = Utils.findRequiredViewAsType(source, R.id.incoming_security_type, "field 'incomingSecurityType'", TextView.class);
    target.mailSendServer = Utils.findRequiredViewAsType(source, R.id.mail_send_server, "field 'mailSendServer'", EditText.class);
    target.mailSendPort = Utils.findRequiredViewAsType(source, R.id.mail_send_port, "field 'mailSendPort'", EditText.class);
    target.outgoingSecurityType = Utils.findRequiredViewAsType(source, R.id.outgoing_security_type, "field 'outgoingSecurityType'", TextView.class);
    target.configLayout = Utils.findRequiredViewAsType(source, R.id.config_layout, "field 'configLayout'", ScrollView.class);
    target.tips = Utils.findRequiredViewAsType(source, R.id.tips, "field 'tips'", TextView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind call finds target already null and fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing each bound field means the activity no longer points at views from this layout
    // after unbinding.
    target.llyBack = null;
    target.textRight = null;
    target.textTitle = null;
    target.mailAddress = null;
    target.mailUsername = null;
    target.mailPassword = null;
    target.mailReceiveServer = null;
    target.mailReceivePort = null;
    target.incomingSecurityType = null;
    target.mailSendServer = null;
    target.mailSendPort = null;
    target.outgoingSecurityType = null;
    target.configLayout = null;
    target.tips = null;
    target.loadingLayout = null;

    this.target = null;
  }
}
