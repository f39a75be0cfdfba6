/*
 * Looks up AppFragment's five views by id and assigns them to its fields, raising an error when a
 * view is missing or has the wrong type. unbind clears those fields and the target; calling it
 * twice throws.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.connect.R;
import com.branoro.widget.banner.BannerViewOne;

public class AppFragment_ViewBinding<T extends AppFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AppFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup names the field in its error message, which identifies the failing binding.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appbar_layout, "field 'appBarLayout'", AppBarLayout.class);
    target.bv_main = Utils.findRequiredViewAsType(source, R.id.bv_main, "field 'bv_main'", BannerViewOne.class);
    target.pullRefreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_layout, "field 'pullRefreshLayout'", PullToRefreshRecyclerView.class);
    target.ll_bv_guide = Utils.findRequiredViewAsType(source, R.id.ll_bv_guide, "field 'll_bv_guide'", LinearLayout.class);
    target.manageButton = Utils.findRequiredViewAsType(source, R.id.btn_add, "field 'manageButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.appBarLayout = null;
    target.bv_main = null;
    target.pullRefreshLayout = null;
    target.ll_bv_guide = null;
    target.manageButton = null;

    this.target = null;
  }
}
