/*
 * Finds the search screen's edit box, result list and delete button in a source view and stores
 * them in a NewsSearchActivity. It wires the cancel button to clickCancel and loads message1 and
 * message2 from the source view's resources. unbind later clears the three view fields and the
 * cancel listener, but the two strings stay set on the activity.
 */
package com.branoro.news.activity;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.news.R;
import com.branoro.news.widget.DrawableEditText;

public class NewsSearchActivity_ViewBinding<T extends NewsSearchActivity> implements Unbinder {
  protected T target;

  private View view2131624189;

  /**
   * Each required lookup throws, quoting the name, if the id is missing or the view has another
   * class. The cancel button is kept in a field only so that unbind can remove its listener.
   */
  @UiThread
  public NewsSearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.search_et = Utils.findRequiredViewAsType(source, R.id.search_et, "field 'search_et'", DrawableEditText.class);
    target.lv_search = Utils.findRequiredViewAsType(source, R.id.lv_search, "field 'lv_search'", PullToRefreshListView.class);
    target.delete_ib = Utils.findRequiredViewAsType(source, R.id.delete_ib, "field 'delete_ib'", ImageButton.class);
    view = Utils.findRequiredView(source, R.id.cancel_bt, "method 'clickCancel'");
    view2131624189 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickCancel();
      }
    });

    // The strings come from the source view's resources, so they follow that view's configuration,
    // such as its locale.
    Resources res = source.getResources();
    target.message1 = res.getString(R.string.message1);
    target.message2 = res.getString(R.string.message2);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.search_et = null;
    target.lv_search = null;
    target.delete_ib = null;

    // Detaching the listener drops the reference it holds to the activity. A repeat unbind throws
    // at the check above.
    view2131624189.setOnClickListener(null);
    view2131624189 = null;

    this.target = null;
  }
}
