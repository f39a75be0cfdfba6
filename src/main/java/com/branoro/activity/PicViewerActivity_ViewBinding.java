/*
 * Assigns the pager and the page label to the activity's fields by id and clears both on unbind.
 * Both lookups are required and cast-checked against the given class.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.commonui.widget.HackyViewPager;
import com.branoro.connect.R;

public class PicViewerActivity_ViewBinding<T extends PicViewerActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PicViewerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.photoViewPager = Utils.findRequiredViewAsType(source, R.id.photo_view_pager, "field 'photoViewPager'", HackyViewPager.class);
    target.pagerNum = Utils.findRequiredViewAsType(source, R.id.pager_number, "field 'pagerNum'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind throws because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photoViewPager = null;
    target.pagerNum = null;

    this.target = null;
  }
}
