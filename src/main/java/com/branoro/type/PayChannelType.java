/*
 * Three payment channel values that can be carried in a Parcel, written and read back by constant
 * name.
 */
package com.branoro.type;

import android.os.Parcel;
import android.os.Parcelable;

public enum PayChannelType implements Parcelable {
    Ecard, LM, OTHER;

    public static final Creator<PayChannelType> CREATOR = new Creator<PayChannelType>() {
        @Override
        public PayChannelType createFromParcel(Parcel source) {
            return readPayChannelType(source);
        }

        @Override
        public PayChannelType[] newArray(int size) {
            return newPayChannelArray(size);
        }

        // Resolves the string written by writeToParcel with valueOf, which throws
        // IllegalArgumentException when no constant has that name. Renaming a constant therefore
        // breaks reading any parcel written under the old name.
        public PayChannelType readPayChannelType(Parcel dest) {
            return PayChannelType.valueOf(dest.readString());
        }

        public PayChannelType[] newPayChannelArray(int size) {
            return new PayChannelType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name is written, so the reader must consume exactly this one string.
        dest.writeString(name());
    }

    public void readFromParcel(Parcel dest) {
    }

}
