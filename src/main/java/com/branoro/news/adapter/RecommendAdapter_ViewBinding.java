/*
 * Copies the base_url string resource into a RecommendAdapter when built with that adapter and a
 * Context. unbind only clears the stored adapter, leaving base_url set, and throws
 * IllegalStateException if called twice.
 */
package com.branoro.news.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.branoro.news.R;

public class RecommendAdapter_ViewBinding<T extends RecommendAdapter> implements Unbinder {
  protected T target;

  @Deprecated
  @UiThread
  public RecommendAdapter_ViewBinding(T target, View source) {
    // Takes the Context from the given view and then does the same as the Context constructor.
    this(target, source.getContext());
  }

  @UiThread
  public RecommendAdapter_ViewBinding(T target, Context context) {
    this.target = target;

    Resources res = context.getResources();
    target.base_url = res.getString(R.string.base_url);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;
  }
}
