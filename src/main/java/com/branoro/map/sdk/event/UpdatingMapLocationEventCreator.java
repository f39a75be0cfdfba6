/*
 * Rebuilds UpdatingMapLocationEvent from a parcel through its protected constructor and creates
 * typed arrays, backing UpdatingMapLocationEvent.CREATOR.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

final class UpdatingMapLocationEventCreator implements Parcelable.Creator<UpdatingMapLocationEvent> {
  @Override
  public UpdatingMapLocationEvent createFromParcel(Parcel source) {
    return new UpdatingMapLocationEvent(source);
  }

  @Override
  public UpdatingMapLocationEvent[] newArray(int size) {
    return new UpdatingMapLocationEvent[size];
  }
}
