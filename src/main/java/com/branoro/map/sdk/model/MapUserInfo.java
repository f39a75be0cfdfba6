/*
 * One platform user, stored as an ORMLite row keyed by uid and passed between processes as a
 * Parcelable. The String columns hold profile and department data, extras holds a JSON object that
 * getExtras decodes on demand, and lastLoginTime orders users for UserDao.getLastLoginUser.
 * writeToParcel and readFromParcel copy the same fourteen fields in the same order, and arg is
 * never among them.
 */
package com.branoro.map.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * @Desciption 平台用户信息表
 */
@DatabaseTable(tableName = "MapUserInfo")
public class MapUserInfo implements Parcelable {

  /**
   * uid is the primary key, so createOrUpdate with an existing uid replaces that user's row.
   */
  @DatabaseField(columnName = "uid", id = true)
  private String uid;

  @DatabaseField(columnName = "username")
  private String username;

  @DatabaseField(columnName = "name")
  private String name;

  @DatabaseField(columnName = "email")
  private String email;

  @DatabaseField(columnName = "mobile")
  private String mobile;

  @DatabaseField(columnName = "sex")
  private String sex;

  @DatabaseField(columnName = "avatar")
  private String avatar;

  @DatabaseField(columnName = "deptName")
  private String deptName;

  @DatabaseField(columnName = "deptCode")
  private String deptCode;

  @DatabaseField(columnName = "fullDeptName")
  private String fullDeptName;

  @DatabaseField(columnName = "positionName")
  private String positionName;

  @DatabaseField(columnName = "address")
  private String address;

  /**
   * JSON object with further attributes, read through getExtras.
   */
  @DatabaseField(columnName = "extras")
  private String extras;

  /**
   * Sort key for UserDao.getLastLoginUser, which takes the largest value; a row left at 0 sorts
   * after any row with a positive time.
   */
  @DatabaseField(columnName = "lastLoginTime")
  private long lastLoginTime;

  /**
   * Caller's cache (the organisation record of this user); never stored, sent or parcelled.
   */
  public transient Object arg;

  /**
   * No-argument constructor that ORMLite uses to create rows before filling their fields.
   */
  public MapUserInfo() {
  }

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getMobile() {
    return mobile;
  }

  public String getSex() {
    return sex;
  }

  public String getAvatar() {
    return avatar;
  }

  public String getDeptName() {
    return deptName;
  }

  public String getDeptCode() {
    return deptCode;
  }

  public String getFullDeptName() {
    return fullDeptName;
  }

  public String getPositionName() {
    return positionName;
  }

  public void setPositionName(String positionName) {
    this.positionName = positionName;
  }

  public String getAddress() {
    return address;
  }

  public String getExtras() {
    return extras;
  }

  /**
   * The extras JSON read as the given type; null when there are none.
   */
  public <T> T getExtras(Class<T> clazz) {
    // Null or zero-length extras return null before Gson is called.
    if (TextUtils.isEmpty(extras)) {
      return null;
    }
    // A new Gson is built on each call. JSON that does not fit the type throws
    // JsonSyntaxException, and keys absent from the JSON leave their fields at defaults. Example:
    // extras holding only employeeNumber, read as UserExtras, gives a positionName of null.
    return new Gson().fromJson(extras, clazz);
  }

  public long getLastLoginTime() {
    return lastLoginTime;
  }

  public void setLastLoginTime(long lastLoginTime) {
    this.lastLoginTime = lastLoginTime;
  }

  @Override
  public String toString() {
    // Gson skips transient fields, so arg never appears; extras shows up as a quoted JSON string
    // inside the JSON.
    return new Gson().toJson(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order is the parcel format: readFromParcel must read the same fields in the same order,
    // or values land in the wrong fields.
    dest.writeString(this.uid);
    dest.writeString(this.username);
    dest.writeString(this.name);
    dest.writeString(this.email);
    dest.writeString(this.mobile);
    dest.writeString(this.sex);
    dest.writeString(this.avatar);
    dest.writeString(this.deptName);
    dest.writeString(this.deptCode);
    dest.writeString(this.fullDeptName);
    dest.writeString(this.positionName);
    dest.writeString(this.address);
    dest.writeString(this.extras);
    // lastLoginTime goes last as a long; moving it or changing its type breaks reading on the
    // other side.
    dest.writeLong(this.lastLoginTime);
  }

  protected MapUserInfo(Parcel in) {
    readFromParcel(in);
  }

  /**
   * Public so an existing instance can be refilled in place; arg keeps whatever it held.
   */
  public void readFromParcel(Parcel in) {
    this.uid = in.readString();
    this.username = in.readString();
    this.name = in.readString();
    this.email = in.readString();
    this.mobile = in.readString();
    this.sex = in.readString();
    this.avatar = in.readString();
    this.deptName = in.readString();
    this.deptCode = in.readString();
    this.fullDeptName = in.readString();
    this.positionName = in.readString();
    this.address = in.readString();
    this.extras = in.readString();
    this.lastLoginTime = in.readLong();
  }

  public static final Parcelable.Creator<MapUserInfo> CREATOR = new Parcelable.Creator<MapUserInfo>() {
    @Override
    public MapUserInfo createFromParcel(Parcel source) {
      return new MapUserInfo(source);
    }

    @Override
    public MapUserInfo[] newArray(int size) {
      return new MapUserInfo[size];
    }
  };

  /**
   * The attributes kept in extras.
   */
  public static class UserExtras {
    /**
     * These names must match the keys of the extras JSON for Gson to fill them; this positionName
     * is separate from the positionName column.
     */
    private String employeeNumber;
    private String positionName;

    public String getEmployeeNumber() {
      return employeeNumber;
    }

    public String getPositionName() {
      return positionName;
    }
  }
}
