/*
 * Binds the contact chooser's selection strip, OK button and confirm_layout. It also copies five
 * strings from the root view's resources into the activity once, at bind time. unbind clears only
 * the three view fields and leaves the strings on the target.
 */
package com.branoro.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.wrap.R;

public class ContactChooserActivity_ViewBinding<T extends ContactChooserActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ContactChooserActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.selected = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selected'", RecyclerView.class);
    target.ok = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.ok, "field 'ok'", Button.class);
    target.confirm_layout = Utils.findRequiredView(source, com.branoro.connect.R.id.confirm_layout, "field 'confirm_layout'");

    // The strings are read through source's Resources, so they reflect the configuration in force
    // when binding runs.
    Resources res = source.getResources();
    target.shareTitle = res.getString(com.branoro.connect.R.string.mc_share);
    target.addTitle = res.getString(R.string.add);
    target.chooseTitle = res.getString(com.branoro.connect.R.string.contact_chooser);
    target.share_qr_code = res.getString(com.branoro.connect.R.string.share_qr_code);
    target.contact_forwarding = res.getString(com.branoro.connect.R.string.contact_forwarding);
  }

  /**
   * A second call throws IllegalStateException because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.selected = null;
    target.ok = null;
    target.confirm_layout = null;

    this.target = null;
  }
}
