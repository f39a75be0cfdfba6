/*
 * Copies six views of an inflated OrganizationFragment layout into the fragment's fields and later
 * clears them. The constructor does every lookup at once, and unbind nulls the same fields and
 * drops the target so the fragment keeps no stale views; a second unbind throws.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshMideaScrollView;
import com.branoro.R;
import com.branoro.widget.MideaListView;

/**
 * Binds this fragment's view fields from the inflated layout. The ids come from both com.branoro.R
 * and com.branoro.connect.R, so every one of them must exist in the layout passed as source.
 */
public class OrganizationFragment_ViewBinding<T extends OrganizationFragment> implements Unbinder {
  protected T target;

  @UiThread
  public OrganizationFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredView throws IllegalStateException naming the quoted field when the id is absent,
    // so a bad layout fails here rather than at first use.
    target.searchIv = Utils.findRequiredView(source, R.id.search_iv, "field 'searchIv'");
    target.search = Utils.findRequiredView(source, R.id.search, "field 'search'");
    // The typed variant also casts the found view, failing when it is of another class.
    target.recyclerView = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", MideaListView.class);
    target.pullToRefreshMideaScrollView = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.pullToRefreshMideaScrollView, "field 'pullToRefreshMideaScrollView'", PullToRefreshMideaScrollView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchIv = null;
    target.search = null;
    target.recyclerView = null;
    target.listView = null;
    target.pullToRefreshMideaScrollView = null;
    target.progressBar = null;

    // Clearing target is what makes a repeated unbind reach the exception above.
    this.target = null;
  }
}
