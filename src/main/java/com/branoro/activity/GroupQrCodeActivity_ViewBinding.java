/*
 * Connects a GroupQrCodeActivity to five views under a source view: name text, QR image, icon,
 * logo image and the container view. Every lookup fails if its id is missing, and unbind nulls the
 * five fields and the target, throwing on a repeat call.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class GroupQrCodeActivity_ViewBinding<T extends GroupQrCodeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GroupQrCodeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The bare R here is the imported wrap package's class; the other ids name their R class in
    // full.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.qrcode = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.qrcode, "field 'qrcode'", ImageView.class);
    target.icon = Utils.findRequiredViewAsType(source, com.branoro.R.id.icon, "field 'icon'", ImageView.class);
    target.group_qr_logo = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.group_qr_logo, "field 'group_qr_logo'", ImageView.class);
    // findRequiredView skips the type check and returns the plain View the field declares.
    target.view_qr_code = Utils.findRequiredView(source, com.branoro.connect.R.id.view_qr_code, "field 'view_qr_code'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.name = null;
    target.qrcode = null;
    target.icon = null;
    target.group_qr_logo = null;
    target.view_qr_code = null;

    this.target = null;
  }
}
