/*
 * Carries a changed ModuleInfo, an allModule flag and the inherited fromBroadcast flag, and can
 * travel in a Parcel. writeToParcel emits the module, then allModule, then fromBroadcast.
 * readFromParcel reads them back in that same order, passing ModuleInfo's class loader for the
 * nested Parcelable.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.map.sdk.model.ModuleInfo;

/**
 * @Desciption 应用变化事件
 */

public class RefreshModuleChangeEvent extends AidlBroadcastEvent implements Parcelable {
  ModuleInfo module;

  /**
   * Starts as true; the public constructor leaves it that way, and only setAllModule or a parcel
   * read changes it.
   */
  boolean allModule = true;

  protected RefreshModuleChangeEvent(Parcel in) {
    readFromParcel(in);
  }


  public RefreshModuleChangeEvent(ModuleInfo module) {
    this.module = module;
  }

  public ModuleInfo getModule() {
    return module;
  }

  public void setModule(ModuleInfo module) {
    this.module = module;
  }

  public boolean isAllModule() {
    return allModule;
  }

  public void setAllModule(boolean allModule) {
    this.allModule = allModule;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(this.module, flags);
    dest.writeByte(allModule ? (byte) 1 : (byte) 0);
    dest.writeByte(fromBroadcast ? (byte) 1 : (byte) 0);
  }

  public void readFromParcel(Parcel in) {
    this.module = in.readParcelable(ModuleInfo.class.getClassLoader());
    allModule = in.readByte() != 0;
    fromBroadcast = in.readByte() != 0;
  }

  public static final Parcelable.Creator<RefreshModuleChangeEvent> CREATOR = new RefreshModuleChangeEventCreator();
}
