/*
 * Carries the ModuleInfo whose refresh failed and is parcelled as the module followed by the
 * fromBroadcast flag. The protected Parcel constructor reuses readFromParcel, which must read the
 * fields in that same order.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * @Desciption 应用刷新失败事件
 */

public class RefreshModuleFailEvent extends AidlBroadcastEvent implements Parcelable {
  ModuleInfo module;

  public RefreshModuleFailEvent(ModuleInfo module) {
    this.module = module;
  }

  public ModuleInfo getModule() {
    return module;
  }

  public void setModule(ModuleInfo module) {
    this.module = module;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.module, flags);

    dest.writeByte(fromBroadcast ? (byte) 1 : (byte) 0);
  }

  protected RefreshModuleFailEvent(Parcel in) {
    readFromParcel(in);
  }

  public void readFromParcel(Parcel in) {
    // ModuleInfo's class loader lets the nested Parcelable be resolved, and a module that was
    // written as null comes back as null.
    this.module = in.readParcelable(ModuleInfo.class.getClassLoader());
    fromBroadcast = in.readByte() != 0;
  }

  public static final Parcelable.Creator<RefreshModuleFailEvent> CREATOR = new RefreshModuleFailEventCreator();
}
