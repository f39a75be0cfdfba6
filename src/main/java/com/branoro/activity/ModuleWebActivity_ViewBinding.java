/*
 * Binds ModuleWebActivity's five view fields from its layout in the constructor and nulls them in
 * unbind. The two methods must list the same fields, and once unbind has cleared target any
 * further unbind call throws.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class ModuleWebActivity_ViewBinding<T extends ModuleWebActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ModuleWebActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A missing or wrongly typed view makes construction throw, with the quoted field name in the
    // message.
    target.loading_tv = Utils.findRequiredViewAsType(source, R.id.loading_tv, "field 'loading_tv'", TextView.class);
    // Unlike the other fields, container takes its id from com.branoro.map.R rather than
    // com.branoro.connect.R.
    target.container = Utils.findRequiredViewAsType(source, com.branoro.map.R.id.container, "field 'container'", RelativeLayout.class);
    target.goback_iv = Utils.findRequiredViewAsType(source, R.id.goback_iv, "field 'goback_iv'", ImageView.class);
    target.drag_layout = Utils.findRequiredViewAsType(source, R.id.drag_layout, "field 'drag_layout'", FrameLayout.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The same five fields bound in the constructor are released here, so the activity keeps no
    // view references.
    target.loading_tv = null;
    target.container = null;
    target.goback_iv = null;
    target.drag_layout = null;
    target.progress_bar = null;

    // A null target is the used-up state checked at the start of unbind.
    this.target = null;
  }
}
