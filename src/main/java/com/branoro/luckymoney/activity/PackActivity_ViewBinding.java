/*
 * Binds PackActivity's send image into its field and attaches debouncing click listeners that call
 * clickSend and clickClose. Both views are kept privately so unbind can remove the listeners;
 * unbind then clears the field and target, and it rejects a second call.
 */
package com.branoro.luckymoney.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class PackActivity_ViewBinding<T extends PackActivity> implements Unbinder {
  protected T target;

  /**
   * The send view is also the activity's lm_pack_ok_send field, so one lookup serves both.
   */
  private View sendView;

  /**
   * Close has no activity field; this is the only reference to it.
   */
  private View closeView;

  @UiThread
  public PackActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.lm_pack_ok_send, "field 'lm_pack_ok_send' and method 'clickSend'");
    target.lm_pack_ok_send = Utils.castView(view, R.id.lm_pack_ok_send, "field 'lm_pack_ok_send'", ImageView.class);
    sendView = view;
    // A repeat tap before this click is handled is dropped, so clickSend does not start the
    // chooser twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.lm_pack_ok_close, "method 'clickClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.clickClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind after target has been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lm_pack_ok_send = null;

    sendView.setOnClickListener(null);
    sendView = null;
    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
