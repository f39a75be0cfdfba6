/*
 * Binds ServiceDetailActivity's annotated views, click handlers and strings from a root view, and
 * clears them again on unbind. The constructor looks up each required view by id and wires
 * subscribe_btn, history_lyout and rec_mode to clickSubscribe, clickHistoryMsg and selectRecMode
 * through debouncing listeners. It also loads the two strings from the source view's resources.
 * The clickable views are kept in fields so that unbind can remove their listeners.
 */
package com.branoro.serviceno;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ServiceDetailActivity_ViewBinding<T extends ServiceDetailActivity> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are held only so that unbind can detach their listeners.
   */
  private View subscribeBtnView;

  private View historyLayoutView;

  private View recModeView;

  @UiThread
  public ServiceDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, and the description
    // string names the field or method in that error.
    target.icon_iv = Utils.findRequiredViewAsType(source, R.id.icon_iv, "field 'icon_iv'", ImageView.class);
    target.name_tv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'name_tv'", TextView.class);
    target.summary_tv = Utils.findRequiredViewAsType(source, R.id.summary_tv, "field 'summary_tv'", TextView.class);
    // One view serves both the subscribe_btn field and the clickSubscribe handler, so it is found
    // once and then cast.
    view = Utils.findRequiredView(source, R.id.subscribe_btn, "field 'subscribe_btn' and method 'clickSubscribe'");
    target.subscribe_btn = Utils.castView(view, R.id.subscribe_btn, "field 'subscribe_btn'", Button.class);
    subscribeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSubscribe();
      }
    });
    target.tv_rec_mode = Utils.findRequiredViewAsType(source, R.id.tv_rec_mode, "field 'tv_rec_mode'", TextView.class);
    target.ll_option = Utils.findRequiredView(source, R.id.ll_option, "field 'll_option'");
    view = Utils.findRequiredView(source, R.id.history_lyout, "method 'clickHistoryMsg'");
    historyLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickHistoryMsg();
      }
    });
    view = Utils.findRequiredView(source, R.id.rec_mode, "method 'selectRecMode'");
    recModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectRecMode();
      }
    });

    Resources res = source.getResources();
    target.service_clear = res.getString(R.string.service_clear);
    target.message_unsubscribe = res.getString(R.string.message_unsubscribe);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon_iv = null;
    target.name_tv = null;
    target.summary_tv = null;
    target.subscribe_btn = null;
    target.tv_rec_mode = null;
    target.ll_option = null;

    subscribeBtnView.setOnClickListener(null);
    subscribeBtnView = null;
    historyLayoutView.setOnClickListener(null);
    historyLayoutView = null;
    recModeView.setOnClickListener(null);
    recModeView = null;

    this.target = null;
  }
}
