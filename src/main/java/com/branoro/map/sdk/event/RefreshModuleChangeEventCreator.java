/*
 * Lets the Parcel framework rebuild RefreshModuleChangeEvent through its protected Parcel
 * constructor, which delegates to readFromParcel, and create typed arrays for CREATOR.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

final class RefreshModuleChangeEventCreator implements Parcelable.Creator<RefreshModuleChangeEvent> {
  @Override
  public RefreshModuleChangeEvent createFromParcel(Parcel source) {
    return new RefreshModuleChangeEvent(source);
  }

  @Override
  public RefreshModuleChangeEvent[] newArray(int size) {
    return new RefreshModuleChangeEvent[size];
  }
}
