/*
 * Finds the main screen's radio group, its four radio buttons and the ViewPager in a source view
 * and stores them in a NewsMainActivity's fields. unbind later nulls those same fields. No
 * listeners are attached here, because NewsMainActivity wires the group and the pager itself in
 * onCreate.
 */
package com.branoro.news.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.news.R;

public class NewsMainActivity_ViewBinding<T extends NewsMainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public NewsMainActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.rg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'rg'", RadioGroup.class);
    target.rb_recommend = Utils.findRequiredViewAsType(source, R.id.rb_recommend, "field 'rb_recommend'", RadioButton.class);
    target.rb_innews = Utils.findRequiredViewAsType(source, R.id.rb_innews, "field 'rb_innews'", RadioButton.class);
    target.rb_outnews = Utils.findRequiredViewAsType(source, R.id.rb_outnews, "field 'rb_outnews'", RadioButton.class);
    target.rb_notice = Utils.findRequiredViewAsType(source, R.id.rb_notice, "field 'rb_notice'", RadioButton.class);
    target.vp_container = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'vp_container'", ViewPager.class);
  }

  /**
   * Clears the six fields and then the target, so a second call finds target null and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rg = null;
    target.rb_recommend = null;
    target.rb_innews = null;
    target.rb_outnews = null;
    target.rb_notice = null;
    target.vp_container = null;

    this.target = null;
  }
}
