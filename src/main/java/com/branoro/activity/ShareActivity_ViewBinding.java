/*
 * Binds ShareActivity's annotated fields to views in a given root and clears them again. The
 * constructor looks up each id in source and stores the view on the target. unbind nulls every
 * field and then drops the target, so a second unbind throws IllegalStateException.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

/**
 * Set only between construction and unbind; a null target marks the bindings as already cleared.
 */
public class ShareActivity_ViewBinding<T extends ShareActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ShareActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredView throws when the id is absent from source, naming the quoted field in the
    // message, so a layout missing any of these views fails at bind time rather than on later use.
    target.share_connect_layout = Utils.findRequiredView(source, R.id.share_connect_layout, "field 'share_connect_layout'");
    target.share_weixin_layout = Utils.findRequiredView(source, R.id.share_weixin_layout, "field 'share_weixin_layout'");
    target.share_weixin_circle_layout = Utils.findRequiredView(source, R.id.share_weixin_circle_layout, "field 'share_weixin_circle_layout'");
    target.share_qq_layout = Utils.findRequiredView(source, R.id.share_qq_layout, "field 'share_qq_layout'");
    target.share_qzone_layout = Utils.findRequiredView(source, R.id.share_qzone_layout, "field 'share_qzone_layout'");
    target.share_sns_layout = Utils.findRequiredView(source, R.id.share_sns_layout, "field 'share_sns_layout'");
    target.share_refresh = Utils.findRequiredView(source, R.id.share_refresh, "field 'share_refresh'");
    // This id comes from com.branoro.R, matching the @BindView on the field. Both must change
    // together.
    target.line1 = Utils.findRequiredView(source, com.branoro.R.id.line1, "field 'line1'");
    target.div = Utils.findRequiredView(source, R.id.div, "field 'div'");
    target.share_star = Utils.findRequiredView(source, R.id.share_star, "field 'share_star'");
    target.share_copy_url = Utils.findRequiredView(source, R.id.share_copy_url, "field 'share_copy_url'");
    target.share_browse = Utils.findRequiredView(source, R.id.share_browse, "field 'share_browse'");
    // The typed lookup also casts the found view, failing if it is not an ImageView or TextView
    // respectively.
    target.mc_ic_share_meixin = Utils.findRequiredViewAsType(source, R.id.mc_ic_share_meixin, "field 'mc_ic_share_meixin'", ImageView.class);
    target.mc_share_to_mc = Utils.findRequiredViewAsType(source, R.id.mc_share_to_mc, "field 'mc_share_to_mc'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since this.target is cleared at the end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.share_connect_layout = null;
    target.share_weixin_layout = null;
    target.share_weixin_circle_layout = null;
    target.share_qq_layout = null;
    target.share_qzone_layout = null;
    target.share_sns_layout = null;
    target.share_refresh = null;
    target.line1 = null;
    target.div = null;
    target.share_star = null;
    target.share_copy_url = null;
    target.share_browse = null;
    target.mc_ic_share_meixin = null;
    target.mc_share_to_mc = null;

    this.target = null;
  }
}
