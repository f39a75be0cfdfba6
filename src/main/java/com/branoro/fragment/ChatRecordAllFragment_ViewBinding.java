/*
 * Binds the paging fragment's views: the constructor looks up each annotated view in the inflated
 * layout and stores it in the matching field, and unbind clears them again.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class ChatRecordAllFragment_ViewBinding<T extends ChatRecordAllFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChatRecordAllFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the view is missing or, where a type is given, of another type; the
    // empty layout only has to exist and comes from the other R class.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'mRecyclerView'", RecyclerView.class);
    target.firstPage = Utils.findRequiredViewAsType(source, R.id.first_page, "field 'firstPage'", ImageButton.class);
    target.previousPage = Utils.findRequiredViewAsType(source, R.id.previous_page, "field 'previousPage'", ImageButton.class);
    target.nextPage = Utils.findRequiredViewAsType(source, R.id.next_page, "field 'nextPage'", ImageButton.class);
    target.lastPage = Utils.findRequiredViewAsType(source, R.id.last_page, "field 'lastPage'", ImageButton.class);
    target.pageNumber = Utils.findRequiredViewAsType(source, R.id.page_number, "field 'pageNumber'", TextView.class);
    target.emptyLayout = Utils.findRequiredView(source, com.branoro.R.id.empty_layout, "field 'emptyLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, since target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.firstPage = null;
    target.previousPage = null;
    target.nextPage = null;
    target.lastPage = null;
    target.pageNumber = null;
    target.emptyLayout = null;

    this.target = null;
  }
}
