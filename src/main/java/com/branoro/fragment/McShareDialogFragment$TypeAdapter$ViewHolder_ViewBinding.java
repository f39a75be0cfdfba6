/*
 * Binds a share-item view holder's icon and name fields to their child views when it is
 * constructed, and clears them again on unbind. The constructor throws through
 * findRequiredViewAsType if either view is missing or has the wrong type.
 */
package com.branoro.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branoro.R;

public class McShareDialogFragment$TypeAdapter$ViewHolder_ViewBinding<T extends com.branoro.fragment.McShareDialogFragment.TypeAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public McShareDialogFragment$TypeAdapter$ViewHolder_ViewBinding(T target, View view) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(view, R.id.icon, "field 'icon'", ImageView.class);
    // The name view is looked up with the id from com.branoro.wrap.R, not the R used for icon,
    // which matches the ViewHolder's own annotation.
    target.name = Utils.findRequiredViewAsType(view, com.branoro.wrap.R.id.name, "field 'name'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // Unbind can run only once: the first call nulls target, so a second call lands here and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon = null;
    target.name = null;

    this.target = null;
  }
}
