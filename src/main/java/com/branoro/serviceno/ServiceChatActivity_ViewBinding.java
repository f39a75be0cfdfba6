/*
 * Binds ServiceChatActivity's views and resource strings. The constructor finds each view, stores
 * it in the target's field, attaches debounced click listeners that call the target's click
 * methods, and loads three strings. unbind nulls the view fields and removes every listener. It
 * keeps the private view references because chat_text has a listener but no target field. A second
 * unbind throws.
 */
package com.branoro.serviceno;

import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

public class ServiceChatActivity_ViewBinding<T extends ServiceChatActivity> implements Unbinder {
  protected T target;

  /**
   * References to the views that got listeners, so unbind can detach them without going through
   * the target's fields.
   */
  private View chatKeyboardView;

  private View chatSendView;

  private View menu1View;

  private View menu2View;

  private View menu3View;

  private View chatTextView;

  @UiThread
  public ServiceChatActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.pullToRefreshListView = Utils.findRequiredViewAsType(source, R.id.pullToRefreshListView, "field 'pullToRefreshListView'", PullToRefreshRecyclerView.class);
    target.chat_keyboard_layout = Utils.findRequiredView(source, R.id.chat_keyboard_layout, "field 'chat_keyboard_layout'");
    View view;
    // The description string names the field and the method, and it appears in the error if the id
    // is missing.
    view = Utils.findRequiredView(source, R.id.chat_keyboard, "field 'chat_keyboard' and method 'clickKeyboard'");
    target.chat_keyboard = view;
    chatKeyboardView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap calls
    // clickKeyboard once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickKeyboard();
      }
    });
    target.chat_text_layout = Utils.findRequiredView(source, R.id.chat_text_layout, "field 'chat_text_layout'");
    target.chat_content = Utils.findRequiredViewAsType(source, R.id.chat_content, "field 'chat_content'", EditText.class);
    view = Utils.findRequiredView(source, R.id.chat_send, "field 'chat_send' and method 'clickSend'");
    // castView checks that the view is a Button before it is stored in the Button-typed field.
    target.chat_send = Utils.castView(view, R.id.chat_send, "field 'chat_send'", Button.class);
    chatSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSend();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu1, "field 'menu1' and method 'clickMenu1'");
    target.menu1 = view;
    menu1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMenu1(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu2, "field 'menu2' and method 'clickMenu2'");
    target.menu2 = view;
    menu2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMenu2(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu3, "field 'menu3' and method 'clickMenu3'");
    target.menu3 = view;
    menu3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickMenu3(p0);
      }
    });
    // chat_text is bound only for its click method and has no field in the target.
    view = Utils.findRequiredView(source, R.id.chat_text, "method 'clickText'");
    chatTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickText();
      }
    });
    // The strings are read once, at bind time, from the source view's resources. unbind does not
    // clear them.
    Resources res = source.getResources();
    target.pullrefresh_history_data = res.getString(R.string.pullrefresh_history_data);
    target.base_appkey = res.getString(R.string.base_appkey);
    target.serviceDefaultTitle = res.getString(R.string.service);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pullToRefreshListView = null;
    target.chat_keyboard_layout = null;
    target.chat_keyboard = null;
    target.chat_text_layout = null;
    target.chat_content = null;
    target.chat_send = null;
    target.menu1 = null;
    target.menu2 = null;
    target.menu3 = null;

    // Detaching the listeners stops the views from calling back into the target after unbind.
    chatKeyboardView.setOnClickListener(null);
    chatKeyboardView = null;
    chatSendView.setOnClickListener(null);
    chatSendView = null;
    menu1View.setOnClickListener(null);
    menu1View = null;
    menu2View.setOnClickListener(null);
    menu2View = null;
    menu3View.setOnClickListener(null);
    menu3View = null;
    chatTextView.setOnClickListener(null);
    chatTextView = null;

    this.target = null;
  }
}
