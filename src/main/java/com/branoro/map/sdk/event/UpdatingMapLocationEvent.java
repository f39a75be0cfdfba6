/*
 * Carries a location update as a raw JSON string plus the fromBroadcast flag, parcelled in that
 * order, and parses the string only when asked.
 */
package com.branoro.map.sdk.event;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Desciption 地图定位变化事件
 */

public class UpdatingMapLocationEvent extends AidlBroadcastEvent implements Parcelable {
  private String json;

  public UpdatingMapLocationEvent(String json) {
    this.json = json;
  }

  /**
   * Parses json anew on every call, with no caching; malformed text is printed via printStackTrace
   * and yields null, so callers must null-check the result.
   */
  public JSONObject getJsonObject() {
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(json);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  public String getJson() {
    return json;
  }

  public void setJson(String json) {
    this.json = json;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeString accepts null, and readString then returns null, so an event without json
    // survives the round trip.
    dest.writeString(this.json);
    dest.writeByte(fromBroadcast ? (byte) 1 : (byte) 0);
  }

  protected UpdatingMapLocationEvent(Parcel in) {
    readFromParcel(in);
  }

  public void readFromParcel(Parcel in) {
    this.json = in.readString();
    fromBroadcast = in.readByte() != 0;
  }

  public static final Parcelable.Creator<UpdatingMapLocationEvent> CREATOR = new UpdatingMapLocationEventCreator();
}
