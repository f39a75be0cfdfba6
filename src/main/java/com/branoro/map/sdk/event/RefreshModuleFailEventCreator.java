/*
 * Rebuilds RefreshModuleFailEvent from a parcel through its protected constructor and allocates
 * typed arrays of it, serving as RefreshModuleFailEvent.CREATOR.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

final class RefreshModuleFailEventCreator implements Parcelable.Creator<RefreshModuleFailEvent> {
  @Override
  public RefreshModuleFailEvent createFromParcel(Parcel source) {
    return new RefreshModuleFailEvent(source);
  }

  @Override
  public RefreshModuleFailEvent[] newArray(int size) {
    return new RefreshModuleFailEvent[size];
  }
}
