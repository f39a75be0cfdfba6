/*
 * Carries a login Success or Fail status and is parcelled as the status ordinal followed by the
 * inherited fromBroadcast flag; readFromParcel must consume the fields in that same order.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Desciption 登录结果事件
 */

public class LoginEvent extends AidlBroadcastEvent implements Parcelable {
  
  private MdEvent.Status status;

  public LoginEvent(MdEvent.Status status) {
    this.status = status;
  }

  public MdEvent.Status getStatus() {
    return status;
  }

  /**
   * Returns the same field as getStatus.
   */
  public MdEvent.Status getState() {
    return status;
  }

  public void setStatus(MdEvent.Status status) {
    this.status = status;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // A null status is written as -1 and otherwise as its ordinal, so Fail becomes 1; reordering
    // the Status constants changes what stored numbers decode to.
    dest.writeInt(this.status == null ? -1 : this.status.ordinal());
    dest.writeByte(this.fromBroadcast ? (byte) 1 : (byte) 0);
  }

  protected LoginEvent(Parcel in) {
    readFromParcel(in);
  }

  public void readFromParcel(Parcel in) {
    int tmpStatus = in.readInt();
    this.status = tmpStatus == -1 ? null : MdEvent.Status.values()[tmpStatus];
    this.fromBroadcast = in.readByte() != 0;
  }

  public static final Parcelable.Creator<LoginEvent> CREATOR = new LoginEventCreator();
}
