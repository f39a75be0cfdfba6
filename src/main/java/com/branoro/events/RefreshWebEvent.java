/*
 * Lets a broadcast event cross process boundaries as an Android Parcel, storing only the inherited
 * fromBroadcast flag.
 */
package com.branoro.events;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.event.AidlBroadcastEvent;

public class RefreshWebEvent extends AidlBroadcastEvent implements Parcelable {

    /**
     * Android requires this static CREATOR on Parcelable types; it rebuilds instances through the
     * protected Parcel constructor.
     */
    public static final Creator<RefreshWebEvent> CREATOR = new Creator<RefreshWebEvent>() {

        @Override
        public RefreshWebEvent createFromParcel(Parcel source) {
            return new RefreshWebEvent(source);
        }

        @Override
        public RefreshWebEvent[] newArray(int size) {
            return new RefreshWebEvent[size];
        }
    };

    public RefreshWebEvent() {

    }

    protected RefreshWebEvent(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes the flag as one byte, 1 for true and 0 for false; readFromParcel must read the
        // same byte in the same order.
        dest.writeByte(fromBroadcast ? (byte) 1 : (byte) 0);
    }

    public void readFromParcel(Parcel in) {
        fromBroadcast = in.readByte() != 0;
    }
}
