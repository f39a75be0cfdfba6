/*
 * Looks up the detail screen's views in a source view and stores them in fields of a
 * DetailActivity. It also links three clickable views to the activity's writeComment,
 * cancleComment and sendComment methods. The constructor does every lookup and sets every listener
 * in one pass, and unbind later clears the same fields and listeners. The three View fields keep
 * each clickable view so that unbind can detach its listener. unbind may run only once per
 * binding.
 */
package com.branoro.news.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.news.R;

public class DetailActivity_ViewBinding<T extends DetailActivity> implements Unbinder {
  protected T target;

  private View view2131624081;

  private View view2131624181;

  private View view2131624182;

  /**
   * Each lookup fails at once, quoting the field or method name, if the layout lacks that id or,
   * for a typed lookup, the view has another class. A layout change therefore shows up here rather
   * than as a later null. ll_comment is kept as a plain View because no cast is requested for it.
   */
  @UiThread
  public DetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.ll = Utils.findRequiredViewAsType(source, R.id.ll, "field 'll'", LinearLayout.class);
    target.wv = Utils.findRequiredViewAsType(source, R.id.wv, "field 'wv'", WebView.class);
    target.tv_comment_all = Utils.findRequiredViewAsType(source, R.id.tv_comment_all, "field 'tv_comment_all'", TextView.class);
    target.view_detail_comment = Utils.findRequiredViewAsType(source, R.id.view_detail_comment, "field 'view_detail_comment'", RelativeLayout.class);
    target.et_comment_detail = Utils.findRequiredViewAsType(source, R.id.et_comment_detail, "field 'et_comment_detail'", EditText.class);
    target.ll_comment = Utils.findRequiredView(source, R.id.ll_comment, "field 'll_comment'");
    target.empty_layout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'empty_layout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_comment_write, "method 'writeComment'");
    view2131624081 = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a fast
    // double tap does not call writeComment twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.writeComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_comment_cancel, "method 'cancleComment'");
    view2131624181 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancleComment();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_comment_send, "method 'sendComment'");
    view2131624182 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendComment();
      }
    });
  }

  /**
   * Removing the listeners matters because each anonymous listener holds the target. Without this,
   * a view that outlives the activity would keep the activity reachable.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ll = null;
    target.wv = null;
    target.tv_comment_all = null;
    target.view_detail_comment = null;
    target.et_comment_detail = null;
    target.ll_comment = null;
    target.empty_layout = null;

    view2131624081.setOnClickListener(null);
    view2131624081 = null;
    view2131624181.setOnClickListener(null);
    view2131624181 = null;
    view2131624182.setOnClickListener(null);
    view2131624182 = null;

    // Nulling target last marks this binding as used, so a repeat call fails the check above.
    this.target = null;
  }
}
