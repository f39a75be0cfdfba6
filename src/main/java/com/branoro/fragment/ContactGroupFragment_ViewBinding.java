/*
 * Binds four views from a ContactGroupFragment layout into the fragment's fields and clears them
 * again on unbind. The constructor finds each id in the given root view and casts it where a type
 * is given; any missing view makes it throw. unbind is a one-time step: it nulls each field and
 * then the target, so a second call finds no target and throws IllegalStateException.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView;
import com.branoro.R;

public class ContactGroupFragment_ViewBinding<T extends ContactGroupFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ContactGroupFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Typed lookups cast to the named class, so an id that belongs to another widget type fails
    // here at bind time rather than later in the fragment.
    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshExpandableStickyListHeadersListView.class);
    // The empty layout is looked up untyped, so any View class is accepted for it.
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    // The title views use com.branoro.connect ids, while the list and empty layout use com.branoro
    // ids. A layout change must keep both sets.
    target.mc_common_title = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.mc_common_title, "field 'mc_common_title'", TextView.class);
    target.mc_common_title_left = Utils.findRequiredViewAsType(source, com.branoro.connect.R.id.mc_common_title_left, "field 'mc_common_title_left'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pullToRefreshListView = null;
    target.empty_layout = null;
    target.mc_common_title = null;
    target.mc_common_title_left = null;

    // Clearing target last is what marks this binding as used; the null check at the top of unbind
    // relies on it.
    this.target = null;
  }
}
