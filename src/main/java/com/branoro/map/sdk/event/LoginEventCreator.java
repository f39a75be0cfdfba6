/*
 * Rebuilds LoginEvent from a parcel through its protected Parcel constructor and allocates typed
 * arrays, backing LoginEvent.CREATOR.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

final class LoginEventCreator implements Parcelable.Creator<LoginEvent> {
  @Override
  public LoginEvent createFromParcel(Parcel source) {
    return new LoginEvent(source);
  }

  @Override
  public LoginEvent[] newArray(int size) {
    return new LoginEvent[size];
  }
}
