/*
 * Carries one file's MediaStore id, path, size and modification time, and can be written into a
 * Parcel so it can travel in Intents or Bundles. writeToParcel and the Parcel constructor must
 * keep the same field order: int id, string path, long size, long modified.
 */
package com.branoro.filepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FileInfo implements Parcelable {

    /**
     * 文件id
     */
    private int id;
    /**
     * 文件路径
     */
    private String data;
    /**
     * 文件大小
     */
    private long size;
    /**
     * 修改时间
     */
    private long modified;

    public FileInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }


    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the exact layout read back by FileInfo(Parcel); changing either side alone
        // shifts every following value.
        dest.writeInt(this.id);
        dest.writeString(this.data);
        dest.writeLong(this.size);
        dest.writeLong(this.modified);
    }

    /**
     * Protected, so code outside the package and subclasses rebuilds instances only through
     * CREATOR.
     */
    protected FileInfo(Parcel in) {
        this.id = in.readInt();
        this.data = in.readString();
        this.size = in.readLong();
        this.modified = in.readLong();
    }

    public static final Parcelable.Creator<FileInfo> CREATOR = new Parcelable.Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel source) {
            return new FileInfo(source);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };

    @Override
    public String toString() {
        return "FileInfo{" +
                "id=" + id +
                ", data='" + data + '\'' +
                ", size=" + size +
                ", modified=" + modified +
                '}';
    }
}
