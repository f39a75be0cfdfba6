/*
 * Connects a contact grid cell's holder to its views. The constructor finds the image, selection
 * mark and name views in the inflated cell by resource ID and stores them in the holder's fields.
 * unbind nulls those fields. ButterKnife.bind in the holder's constructor reaches this class
 * through the holder's class name plus the _ViewBinding suffix.
 */
package com.branoro.luckymoney.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.luckymoney.R;

public class ContactGroupAdapter$ViewHolder_ViewBinding<T extends ContactGroupAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ContactGroupAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // If a view with this ID is missing or has the wrong type, an exception naming the quoted
    // field is thrown while the cell is bound.
    target.lm_contacts_griditem_img = Utils.findRequiredViewAsType(source, R.id.lm_contacts_griditem_img, "field 'lm_contacts_griditem_img'", ImageView.class);
    target.lm_contacts_griditem_select = Utils.findRequiredViewAsType(source, R.id.lm_contacts_griditem_select, "field 'lm_contacts_griditem_select'", ImageView.class);
    target.lm_contacts_griditem_name = Utils.findRequiredViewAsType(source, R.id.lm_contacts_griditem_name, "field 'lm_contacts_griditem_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already released, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lm_contacts_griditem_img = null;
    target.lm_contacts_griditem_select = null;
    target.lm_contacts_griditem_name = null;

    this.target = null;
  }
}
