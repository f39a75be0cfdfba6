/*
 * Generated ButterKnife binder that fills CalendarFragment's four view fields from the inflated
 * layout and clears them again on unbind.
 */
package com.branoro.schedule.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.schedule.R;

public class CalendarFragment_ViewBinding<T extends CalendarFragment> implements Unbinder {
  protected T target;

  @UiThread
  public CalendarFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the expected type, so the
    // layout must contain all four views.
    target.mMonthViewPager = Utils.findRequiredViewAsType(source, R.id.vp_month, "field 'mMonthViewPager'", ViewPager.class);
    target.mWeekViewPager = Utils.findRequiredViewAsType(source, R.id.vp_week, "field 'mWeekViewPager'", ViewPager.class);
    target.ll = Utils.findRequiredViewAsType(source, R.id.ll_parent, "field 'll'", ViewGroup.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMonthViewPager = null;
    target.mWeekViewPager = null;
    target.ll = null;
    target.mListView = null;

    this.target = null;
  }
}
