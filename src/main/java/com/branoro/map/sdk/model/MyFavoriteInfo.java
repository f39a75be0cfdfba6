/*
 * Models a favorited message whose body may be set to any object but becomes a JSON string when it
 * is first read. getBody turns a non-String body into JSON with Gson and stores that text back in
 * the field. serialize parses the body into a given class or Type once and caches the result in
 * the transient element field. Parcelling writes thirteen fields in a fixed order, and the Parcel
 * constructor reads them back in that order with the body as a String.
 */
package com.branoro.map.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * 收藏消息数据模型
 */

public class MyFavoriteInfo implements Parcelable {

  private String sId; //收藏的id
  private String scene;   //对应的场景
  private String fId; //好友id 或 收藏来源（根据不同的scene）
  private String fName;   //好友昵称 或 组名（根据不同的scene）
  private String toId;
  private int type; //消息种类
  private int subType;      //消息子类型
  /**
   * Holds whatever was passed to setBody until getBody replaces a non-String value with its JSON
   * text.
   */
  private Object body;   //消息体
  private String setting;
  private String push;
  private String mid;     //消息id
  private long timestamp;  //消息时间
  private String remoteExt;   //扩展内容

  /**
   * Transient, so both Java serialization and Gson skip it; it is not parcelled either, so a
   * parcelled copy starts with element null.
   */
  private transient Object element;//由消息体解析出的对象

  public MyFavoriteInfo() {

  }

  public String getMid() {
    return mid;
  }

  public void setMid(String mid) {
    this.mid = mid;
  }

  public String getSId() {
    return sId;
  }

  public void setSId(String sId) {
    this.sId = sId;
  }

  public String getScene() {
    return scene;
  }

  public void setScene(String scene) {
    this.scene = scene;
  }

  public String getFId() {
    return fId;
  }

  public void setFId(String fId) {
    this.fId = fId;
  }

  public String getFName() {
    return fName;
  }

  public void setFName(String fName) {
    this.fName = fName;
  }

  public String getToId() {
    return toId;
  }

  public void setToId(String toId) {
    this.toId = toId;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public int getSubType() {
    return subType;
  }

  public void setSubType(int subType) {
    this.subType = subType;
  }

  public void setBody(Object body) {
    this.body = body;
  }

  public String getSetting() {
    return setting;
  }

  public void setSetting(String setting) {
    this.setting = setting;
  }

  public String getPush() {
    return push;
  }

  public void setPush(String push) {
    this.push = push;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public String getRemoteExt() {
    return remoteExt;
  }

  public void setRemoteExt(String remoteExt) {
    this.remoteExt = remoteExt;
  }

  public String getBody() {
    // A String body is returned as is. Anything else, null included, goes through Gson.toJson and
    // the text replaces the field: a map {a=1} becomes {"a":1}, and null becomes the text null.
    if (!(body instanceof String)) {
      Gson gs = new Gson();
      body = gs.toJson(body);
    }
    return body.toString();
  }

  public Object getElement() {
    return element;
  }

  public void setElement(Object element) {
    this.element = element;
  }

  public Object serialize(Class c){
    // Parses only when nothing is cached, so a later call with a different class still returns the
    // first parsed object.
    if(getElement() == null) {
      Gson gs = new Gson();
      setElement(gs.fromJson(getBody(), c));
    }
    return getElement();
  }

  public Object serialize(Type type){
    if(getElement() == null) {
      Gson gs = new Gson();
      setElement(gs.fromJson(getBody(), type));
    }
    return getElement();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.sId);
    dest.writeString(this.scene);
    dest.writeString(this.fId);
    dest.writeString(this.fName);
    dest.writeString(this.toId);
    dest.writeInt(this.type);
    dest.writeInt(this.subType);
    // A null body stays null in the parcel; getBody runs only for a non-null body and, as a side
    // effect, converts it to JSON in place.
    dest.writeString(this.body == null ? null : getBody());
    dest.writeString(this.setting);
    dest.writeString(this.push);
    dest.writeString(this.mid);
    dest.writeLong(this.timestamp);
    dest.writeString(this.remoteExt);
  }

  public MyFavoriteInfo(Parcel in) {
    this.sId = in.readString();
    this.scene = in.readString();
    this.fId = in.readString();
    this.fName = in.readString();
    this.toId = in.readString();
    this.type = in.readInt();
    this.subType = in.readInt();
    // The body always comes back as a String, so getBody on the copy returns it unchanged.
    this.body = in.readString();
    this.setting = in.readString();
    this.push = in.readString();
    this.mid = in.readString();
    this.timestamp = in.readLong();
    this.remoteExt = in.readString();
  }

  public static final Parcelable.Creator<MyFavoriteInfo> CREATOR = new MyFavoriteInfoCreator();

}
