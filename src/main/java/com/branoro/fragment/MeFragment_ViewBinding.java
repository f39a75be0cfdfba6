/*
 * ButterKnife binder for MeFragment. The constructor looks up nine views in the inflated layout
 * and stores them in the fragment's fields. unbind clears those fields again.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;
import com.rockerhieu.emojicon.EmojiconTextView;

public class MeFragment_ViewBinding<T extends MeFragment> implements Unbinder {
  protected T target;

  /**
   * Call on the UI thread after the layout is inflated. The fragment's fields are usable only once
   * this returns.
   */
  @UiThread
  public MeFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws if the id is not found under source. The typed lookups also
    // throw if the view has another class, so a layout mismatch fails at bind time rather than
    // later.
    target.nav_head_img = Utils.findRequiredViewAsType(source, R.id.nav_head_img, "field 'nav_head_img'", ImageView.class);
    target.nav_name = Utils.findRequiredViewAsType(source, R.id.nav_name, "field 'nav_name'", TextView.class);
    target.nav_signature = Utils.findRequiredViewAsType(source, R.id.nav_signature, "field 'nav_signature'", EmojiconTextView.class);
    target.mc_email_count = Utils.findRequiredViewAsType(source, R.id.mc_email_count, "field 'mc_email_count'", TextView.class);
    target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scroll_view'", ScrollView.class);
    target.nav_sex = Utils.findRequiredViewAsType(source, R.id.nav_sex, "field 'nav_sex'", ImageView.class);
    // These three are bound as plain View, so no class check applies to them.
    target.wallet_layout = Utils.findRequiredView(source, R.id.wallet_layout, "field 'wallet_layout'");
    target.fav_layout = Utils.findRequiredView(source, R.id.fav_layout, "field 'fav_layout'");
    target.nav_my_email = Utils.findRequiredView(source, R.id.nav_my_email, "field 'nav_my_email'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end, so calling unbind a second time throws. Nulling the fields
    // stops the fragment from holding views of a destroyed layout.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nav_head_img = null;
    target.nav_name = null;
    target.nav_signature = null;
    target.mc_email_count = null;
    target.scroll_view = null;
    target.nav_sex = null;
    target.wallet_layout = null;
    target.fav_layout = null;
    target.nav_my_email = null;

    this.target = null;
  }
}
