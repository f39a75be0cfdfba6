/*
 * Looks up ChatFragment's pull-to-refresh list and its two header views in the given layout,
 * assigning each straight to a fragment field. unbind nulls all three fields and the target, so
 * calling it twice throws IllegalStateException.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.connect.R;

public class ChatFragment_ViewBinding<T extends ChatFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChatFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type stops the binding with an
    // exception.
    target.chat_recycler = Utils.findRequiredViewAsType(source, R.id.chat_recycler, "field 'chat_recycler'", PullToRefreshRecyclerView.class);
    // Both pull-to-refresh ids come from com.branoro.R, not com.branoro.connect.R like chat_recycler.
    target.pull_to_refresh_text_ll = Utils.findRequiredViewAsType(source, com.branoro.R.id.pull_to_refresh_text_ll, "field 'pull_to_refresh_text_ll'", LinearLayout.class);
    target.pull_to_refresh_image_fl = Utils.findRequiredViewAsType(source, com.branoro.R.id.pull_to_refresh_image_fl, "field 'pull_to_refresh_image_fl'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.chat_recycler = null;
    target.pull_to_refresh_text_ll = null;
    target.pull_to_refresh_image_fl = null;

    this.target = null;
  }
}
