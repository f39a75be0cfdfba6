/*
 * Rebuilds VersionInfo from a parcel through its protected Parcel constructor and creates typed
 * arrays, backing VersionInfo.CREATOR.
 */
package com.branoro.map.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

final class VersionInfoCreator implements Parcelable.Creator<VersionInfo> {
    @Override
    public VersionInfo createFromParcel(Parcel source) {
        return new VersionInfo(source);
    }

    @Override
    public VersionInfo[] newArray(int size) {
        return new VersionInfo[size];
    }
}
