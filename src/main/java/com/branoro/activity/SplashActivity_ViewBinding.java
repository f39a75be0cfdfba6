/*
 * Binds SplashActivity's eight view fields to the views of an inflated layout and clears them
 * again. The constructor looks each id up in source through findRequiredViewAsType, which throws
 * if a view is missing or of another class, and writes it into the activity's package-visible
 * fields. unbind nulls those fields and then the stored target, so a second call finds no target
 * and throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class SplashActivity_ViewBinding<T extends SplashActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SplashActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name is used only in the error message raised when the id is absent or the
    // view has the wrong type.
    target.ad_layout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'ad_layout'", FrameLayout.class);
    target.ad_iv = Utils.findRequiredViewAsType(source, R.id.ad_iv, "field 'ad_iv'", ImageView.class);
    target.loading_bg = Utils.findRequiredViewAsType(source, R.id.loading_bg, "field 'loading_bg'", ImageView.class);
    target.splash_connect = Utils.findRequiredViewAsType(source, R.id.splash_connect, "field 'splash_connect'", TextView.class);
    target.skipTips = Utils.findRequiredViewAsType(source, R.id.skip_tips, "field 'skipTips'", TextView.class);
    target.splash_copy_right = Utils.findRequiredViewAsType(source, R.id.splash_copy_right, "field 'splash_copy_right'", TextView.class);
    target.splash_logo = Utils.findRequiredViewAsType(source, R.id.splash_logo, "field 'splash_logo'", ImageView.class);
    target.splash_info = Utils.findRequiredViewAsType(source, R.id.splash_info, "field 'splash_info'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ad_layout = null;
    target.ad_iv = null;
    target.loading_bg = null;
    target.splash_connect = null;
    target.skipTips = null;
    target.splash_copy_right = null;
    target.splash_logo = null;
    target.splash_info = null;

    // Clearing target last is what makes any later unbind call fail at once.
    this.target = null;
  }
}
