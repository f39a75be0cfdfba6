/*
 * Parcelable event carrying one module's install state and download progress: one constructor
 * reports a state change, the other a progress step while downloading. writeToParcel and
 * readFromParcel move moduleId, state, progress and the inherited fromBroadcast flag in one fixed
 * order.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Desciption 应用下载/安装进度事件
 */

public class RefreshModuleProgressEvent extends AidlBroadcastEvent implements Parcelable {
  private String moduleId;

  /**
   * 0 idle, 1 downloaded, 2 unzipping, 3 installed, 5 downloading, 6 waiting.
   */
  private int state;

  private int progress;

  /**
   * Reports a state change only; progress stays 0.
   */
  public RefreshModuleProgressEvent(int state, String moduleId) {
    this.state = state;
    this.moduleId = moduleId;
  }

  /**
   * A progress report while downloading, so the state is 5.
   */
  public RefreshModuleProgressEvent(String moduleId, int progress) {
    this.state = 5;
    this.moduleId = moduleId;
    this.progress = progress;
  }

  public String getModuleId() {
    return moduleId;
  }

  public int getState() {
    return state;
  }

  public int getProgress() {
    return progress;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.moduleId);
    dest.writeInt(this.state);
    dest.writeInt(this.progress);
    // The boolean travels as one byte and reads back true for any nonzero value.
    dest.writeByte(this.fromBroadcast ? (byte) 1 : (byte) 0);
  }

  protected RefreshModuleProgressEvent(Parcel in) {
    readFromParcel(in);
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them; a field added to one method
   * must go to the same place in the other, or every later value shifts. It is public so an
   * existing instance can be refilled from a parcel.
   */
  public void readFromParcel(Parcel in) {
    this.moduleId = in.readString();
    this.state = in.readInt();
    this.progress = in.readInt();
    this.fromBroadcast = in.readByte() != 0;
  }

  /**
   * Parcelable lookup point; createFromParcel goes through the protected constructor.
   */
  public static final Parcelable.Creator<RefreshModuleProgressEvent> CREATOR = new Parcelable.Creator<RefreshModuleProgressEvent>() {
    @Override
    public RefreshModuleProgressEvent createFromParcel(Parcel source) {
      return new RefreshModuleProgressEvent(source);
    }

    @Override
    public RefreshModuleProgressEvent[] newArray(int size) {
      return new RefreshModuleProgressEvent[size];
    }
  };
}
