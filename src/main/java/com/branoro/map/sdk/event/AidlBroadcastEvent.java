/*
 * Base for events that carry a fromBroadcast flag, false by default, which each Parcelable
 * subclass writes into and reads back from its parcel.
 */
package com.branoro.map.sdk.event;

/**
 * @Desciption 是否跨进程
 */

public class AidlBroadcastEvent {
  protected boolean fromBroadcast = false;

  public AidlBroadcastEvent() {
  }

  public boolean isFromBroadcast() {
    return fromBroadcast;
  }

  public void setFromBroadcast(boolean fromBroadcast) {
    this.fromBroadcast = fromBroadcast;
  }
}
