/*
 * Fills the bound fields of ShowActivity when ButterKnife.bind(this) runs. It looks up the
 * required views in the source view, wires the back button to clickBack through a debouncing
 * listener, and reads the string resources into the @BindString fields. unbind clears the view
 * fields and the click listener, and a second call throws. The list header views are not handled
 * here; afterViews finds them by hand.
 */
package com.branoro.luckymoney.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.luckymoney.R;

public class ShowActivity_ViewBinding<T extends ShowActivity> implements Unbinder {
  protected T target;

  private View backView;

  @UiThread
  public ShowActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The findRequired lookups throw when a view id is missing from the layout, rather than
    // leaving the field null.
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshListView.class);
    target.lm_show_footerbt = Utils.findRequiredViewAsType(source, R.id.lm_show_footerbt, "field 'lm_show_footerbt'", TextView.class);
    target.show_layout = Utils.findRequiredView(source, R.id.show_layout, "field 'show_layout'");
    target.title_layout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'title_layout'", RelativeLayout.class);
    target.title_tv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'title_tv'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.back_tv, "method 'clickBack'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickBack();
      }
    });

    // The string fields are set only here and are not cleared by unbind.
    Resources res = source.getResources();
    target.lm_luckymoney_detail = res.getString(R.string.lm_luckymoney_detail);
    target.lm_whose_luckymoney = res.getString(R.string.lm_whose_luckymoney);
    target.lm_whose_directional_luckymoney = res.getString(R.string.lm_whose_directional_luckymoney);
    target.lm_already_got = res.getString(R.string.lm_already_got);
    target.lm_luckymoney = res.getString(R.string.lm_luckymoney);
    target.lm_show_direct_members = res.getString(R.string.lm_show_direct_members);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.empty_layout = null;
    target.pullToRefreshListView = null;
    target.lm_show_footerbt = null;
    target.show_layout = null;
    target.title_layout = null;
    target.title_tv = null;

    // Removing the listener drops the click callback's reference to the target.
    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
