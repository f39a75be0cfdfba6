/*
 * Holds version data for an identifier: version text, build number, modification time,
 * force-update flag, bundle and release note. It can be parcelled or printed as JSON.
 * hasNewVersion compares buildNo with URL.APP_BUILD. Parcel writing and the Parcel constructor
 * handle the seven fields in the same order, with the boolean stored as one byte.
 */
package com.branoro.map.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.branoro.common.sdk.util.URL;

public class VersionInfo implements Parcelable {
    private String identifier;
    private String version;
    private int buildNo;
    private String modifiedTime;
    private boolean forceUpdate;
    private String bundle;
    private String releaseNote;

    /**
     * This is a strict greater-than: if APP_BUILD were 120, buildNo 121 would report a new
     * version, while 120 or lower would not.
     */
    public boolean hasNewVersion() {
        return buildNo > URL.APP_BUILD;
    }

    /**
     * Gson serializes the fields reflectively, so the output is JSON such as
     * {"identifier":"x","buildNo":3,...}; null strings are left out under Gson's default settings.
     */
    @Override
    public String toString() {
        Gson gs = new Gson();
        return gs.toJson(this);
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getBuildNo() {
        return buildNo;
    }

    public void setBuildNo(int buildNo) {
        this.buildNo = buildNo;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identifier);
        dest.writeString(this.version);
        dest.writeInt(this.buildNo);
        dest.writeString(this.modifiedTime);
        // forceUpdate is stored as 1 or 0, and the Parcel constructor reads any non-zero byte back
        // as true.
        dest.writeByte(this.forceUpdate ? (byte) 1 : (byte) 0);
        dest.writeString(this.bundle);
        dest.writeString(this.releaseNote);
    }

    public VersionInfo() {
    }

    protected VersionInfo(Parcel in) {
        this.identifier = in.readString();
        this.version = in.readString();
        this.buildNo = in.readInt();
        this.modifiedTime = in.readString();
        this.forceUpdate = in.readByte() != 0;
        this.bundle = in.readString();
        this.releaseNote = in.readString();
    }

    public static final Parcelable.Creator<VersionInfo> CREATOR = new VersionInfoCreator();
}
