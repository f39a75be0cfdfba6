/*
 * Copies the activity's seven view fields out of a root view, and clears them again on unbind.
 * Every lookup is required, so the layout must contain each id.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.map.R;

public class PdfDisplayActivity_ViewBinding<T extends PdfDisplayActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PdfDisplayActivity_ViewBinding(T target, View source) {
    this.target = target;

    // container uses com.branoro.map.R while the others use com.branoro.connect.R, matching the
    // activity's @BindView ids.
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    target.tv_amount = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.tv_amount, "field 'tv_amount'", TextView.class);
    target.tv_pageno = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.tv_pageno, "field 'tv_pageno'", TextView.class);
    target.relayout = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.relayout, "field 'relayout'", RelativeLayout.class);
    target.bt_next = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.bt_next, "field 'bt_next'", ImageButton.class);
    target.bt_pre = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.bt_pre, "field 'bt_pre'", ImageButton.class);

    // tv_reload is bound as a plain View, so no type is checked.
    target.tv_reload = Utils.findRequiredView(source, com.branoro.connect.R.id.tv_reload, "field 'tv_reload'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.tv_amount = null;
    target.tv_pageno = null;
    target.relayout = null;
    target.bt_next = null;
    target.bt_pre = null;
    target.tv_reload = null;

    this.target = null;
  }
}
