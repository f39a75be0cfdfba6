/*
 * Fills RecommendFragment's annotated fields. The constructor looks up the three views by id,
 * failing when one is missing or has the wrong type, and reads the two strings from resources;
 * unbind clears the view references and the target.
 */
package com.branoro.news.fragment;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.news.R;

public class RecommendFragment_ViewBinding<T extends RecommendFragment> implements Unbinder {
  protected T target;

  @UiThread
  public RecommendFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.lv_recommend = Utils.findRequiredViewAsType(source, R.id.lv_recommend, "field 'lv_recommend'", PullToRefreshListView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.empty_tv =Utils.findRequiredViewAsType(source, R.id.empty_tv, "field 'empty_tv'", TextView.class);

    Resources res = source.getResources();
    target.pages_fdId = res.getString(R.string.pages_fdId);
    target.base_url = res.getString(R.string.base_url);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // After the first unbind target is null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only view references are dropped; pages_fdId and base_url stay set on the fragment.
    target.lv_recommend = null;
    target.empty_layout = null;
    target.empty_tv =null;
    this.target = null;
  }
}
