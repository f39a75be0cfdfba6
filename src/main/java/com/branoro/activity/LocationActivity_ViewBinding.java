/*
 * Binds the error text and the map view of LocationActivity by id, and throws if either is missing
 * or of another type. unbind nulls both fields and the target, and throws if it is called twice.
 */
package com.branoro.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.branoro.connect.R;

public class LocationActivity_ViewBinding<T extends LocationActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LocationActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.location_errInfo_text = Utils.findRequiredViewAsType(source, R.id.location_errInfo_text, "field 'location_errInfo_text'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target marks the binding as already undone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.location_errInfo_text = null;
    target.mapView = null;

    this.target = null;
  }
}
