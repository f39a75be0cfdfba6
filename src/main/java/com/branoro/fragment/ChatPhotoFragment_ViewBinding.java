/*
 * Binds the fragment's five views by looking each id up in the inflated layout and assigning it to
 * the matching field, failing if any is missing or of the wrong type; unbind clears those fields.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.connect.R;

public class ChatPhotoFragment_ViewBinding<T extends ChatPhotoFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ChatPhotoFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.photo_recycler_view = Utils.findRequiredViewAsType(source, R.id.photo_recycler_view, "field 'photo_recycler_view'", RecyclerView.class);
    target.no_pictures = Utils.findRequiredViewAsType(source, R.id.no_pictures, "field 'no_pictures'", TextView.class);
    // The checkbox id comes from the com.branoro R class while the other ids come from the connect
    // R class, matching the fragment's annotations.
    target.checkbox = Utils.findRequiredViewAsType(source, com.branoro.R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.send_photo = Utils.findRequiredViewAsType(source, R.id.send_photo, "field 'send_photo'", Button.class);
    target.open_gallery = Utils.findRequiredViewAsType(source, R.id.open_gallery, "field 'open_gallery'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photo_recycler_view = null;
    target.no_pictures = null;
    target.checkbox = null;
    target.send_photo = null;
    target.open_gallery = null;

    this.target = null;
  }
}
