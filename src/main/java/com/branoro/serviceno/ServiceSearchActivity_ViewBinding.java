/*
 * Connects a ServiceSearchActivity to its layout. It fills the activity's list, empty view and
 * search fields, and routes item clicks, after-text changes and back and cancel clicks to the
 * activity's methods. Each view that carries a listener is also kept here, so unbind can detach
 * every listener before it clears the activity's fields and drops target. Every lookup is
 * required, so a layout missing any of these ids fails during construction.
 */
package com.branoro.serviceno;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ServiceSearchActivity_ViewBinding<T extends ServiceSearchActivity> implements Unbinder {
  protected T target;

  private View listViewRef;
  private View searchRef;
  private TextWatcher searchTextWatcher;
  private View backButton;
  private View cancelButton;

  @UiThread
  public ServiceSearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.listView, "field 'listView' and method 'onItemClick'");
    target.listView = Utils.castView(view, R.id.listView, "field 'listView'", ListView.class);
    // Kept so unbind can remove the item click listener.
    this.listViewRef = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        target.onItemClick(parent, itemView, position, id);
      }
    });
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    view = Utils.findRequiredView(source, R.id.search, "field 'search' and method 'afterTextChanged'");
    target.search = Utils.castView(view, R.id.search, "field 'search'", EditText.class);
    this.searchRef = view;
    // Only afterTextChanged forwards to the activity; the other two callbacks do nothing.
    searchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
        target.afterTextChanged(editable);
      }
    };
    ((TextView) view).addTextChangedListener(searchTextWatcher);
    view = Utils.findRequiredView(source, R.id.actionbar_back_iv, "method 'goBack'");
    backButton = view;
    // DebouncingOnClickListener drops clicks that arrive right after another one, so one tap calls
    // goBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.goBack(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'cancel'");
    cancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.cancel(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice fails here, because the first call nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.empty_layout = null;
    target.search = null;

    ((AdapterView<?>) listViewRef).setOnItemClickListener(null);
    listViewRef = null;
    ((TextView) searchRef).removeTextChangedListener(searchTextWatcher);
    searchTextWatcher = null;
    searchRef = null;
    backButton.setOnClickListener(null);
    backButton = null;
    cancelButton.setOnClickListener(null);
    cancelButton = null;

    this.target = null;
  }
}
