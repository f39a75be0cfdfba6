/*
 * Builds MyFavoriteInfo from a parcel through its public Parcel constructor and allocates typed
 * arrays, serving as MyFavoriteInfo.CREATOR.
 */
package com.branoro.map.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MyFavoriteInfoCreator implements Parcelable.Creator<MyFavoriteInfo> {
  @Override
  public MyFavoriteInfo createFromParcel(Parcel source) {
    return new MyFavoriteInfo(source);
  }

  @Override
  public MyFavoriteInfo[] newArray(int size) {
    return new MyFavoriteInfo[size];
  }
}
