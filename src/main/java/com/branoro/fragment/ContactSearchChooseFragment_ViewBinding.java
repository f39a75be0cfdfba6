/*
 * Connects ContactSearchChooseFragment's four view fields to its inflated layout and later
 * releases them. The constructor fills every field from the given root view. unbind sets each
 * field to null and then drops the target, so it can run only once; a second call throws
 * IllegalStateException.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;

/**
 * Binds the search fragment's fields. btn_cancel uses com.branoro.wrap ids; the other views use
 * com.branoro ids. Any missing view makes the constructor throw.
 */
public class ContactSearchChooseFragment_ViewBinding<T extends ContactSearchChooseFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ContactSearchChooseFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.empty_layout = Utils.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", EditText.class);
    // The cancel button is taken as a plain View, so any widget type with that id is accepted.
    target.btn_cancel = Utils.findRequiredView(source, com.branoro.wrap.R.id.btn_cancel, "field 'btn_cancel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;
    target.empty_layout = null;
    target.search = null;
    target.btn_cancel = null;

    // Dropping the target last is what the null check at the top of unbind relies on to detect a
    // repeated call.
    this.target = null;
  }
}
