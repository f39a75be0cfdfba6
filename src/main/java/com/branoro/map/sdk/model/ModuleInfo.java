/*
 * One module of the catalogue, stored as an ORMLite row keyed by identifier under the column names
 * of ModuleTable, and passed between processes as a Parcelable. The columns hold what to show and
 * where to fetch it, plus local install progress (state, oldVersion, oldBuildNo). The small
 * predicates derive workbench, busy, native and update status from displayType, state, platform
 * and the two build numbers. writeToParcel and the Parcel constructor copy every field but tag in
 * one shared order; arg2 is parcelled but has no column, and tag has neither.
 */
package com.branoro.map.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.branoro.map.sdk.database.table.ModuleTable;

/**
 * @Desciption 应用（模块）表
 * <p>
 * state: 0 idle, 1 downloaded, 2 unzipping, 3 installed, 5 downloading, 6 waiting.
 * displayType: 1 fixed on the workbench, 2 added by the user, 3 or more not on the workbench.
 * modType: 0 zipped H5 bundle, 1 foreign url, other an Android app (androidPackage).
 */
@DatabaseTable(tableName = ModuleTable.TABLE_NAME)
public class ModuleInfo implements Parcelable {
  /**
   * identifier is the primary key, so createOrUpdate with an identifier already stored overwrites
   * that module's row.
   */
  @DatabaseField(columnName = ModuleTable.FIELD_IDENTIFIER, id = true)
  private String identifier;
  @DatabaseField(columnName = ModuleTable.FIELD_NAME)
  private String name;
  @DatabaseField(columnName = ModuleTable.FIELD_ALIAS)
  private String alias;
  @DatabaseField(columnName = ModuleTable.FIELD_BUNDLE)
  private String bundle;
  @DatabaseField(columnName = ModuleTable.FIELD_ICON)
  private String icon;
  @DatabaseField(columnName = ModuleTable.FIELD_BADGE)
  private String cornerPic;
  @DatabaseField(columnName = ModuleTable.FIELD_SHOW_BADGE)
  private boolean cornerPicAvailable;
  @DatabaseField(columnName = ModuleTable.FIELD_VERSION)
  private String version;
  /**
   * Compared as text with oldBuildNo in isUpdatable, so "012" and "12" count as different builds.
   */
  @DatabaseField(columnName = ModuleTable.FIELD_BUILD_NO)
  private String buildNo;
  @DatabaseField(columnName = ModuleTable.FIELD_SUMMARY)
  private String summary;
  @DatabaseField(columnName = ModuleTable.FILED_RELEASE_NOTE)
  private String releaseNote;
  @DatabaseField(columnName = ModuleTable.FIELD_MODIFIED_TIME)
  private String modifiedTime;
  @DatabaseField(columnName = ModuleTable.FIELD_SIZE)
  private int size;
  @DatabaseField(columnName = ModuleTable.FIELD_SEQ)
  private int seq;
  /**
   * Install progress, using the codes listed above; isBusy treats 2, 5 and 6 as in progress.
   */
  @DatabaseField(columnName = ModuleTable.FIELD_STATE)
  private int state;
  @DatabaseField(columnName = ModuleTable.FIELD_FAVORITE)
  private boolean favorite;
  @DatabaseField(columnName = ModuleTable.FIELD_AUTO_DOWNLOAD)
  private boolean autoDownload;
  @DatabaseField(columnName = ModuleTable.FIELD_AUTO_UPDATE)
  private boolean autoUpdate;
  @DatabaseField(columnName = ModuleTable.FIELD_ORDER)
  private int order;
  @DatabaseField(columnName = ModuleTable.FIELD_MODTYPE)
  private int modType;
  /**
   * Drives isFavorite (below 3) and isDeletable (exactly 2).
   */
  @DatabaseField(columnName = ModuleTable.FIELD_DISPLAY_TYPE)
  private int displayType;
  @DatabaseField(columnName = ModuleTable.FIELD_HIDDEN)
  private boolean hidden;
  @DatabaseField(columnName = ModuleTable.FIELD_DEPRECATED)
  private boolean deprecated;
  /**
   * Ties the module to CategoryInfo.name, the key of CategoryTable.
   */
  @DatabaseField(columnName = ModuleTable.FIELD_CATEGORY_NAME)
  private String categoryName;
  @DatabaseField(columnName = ModuleTable.FIELD_FREQUENT)
  private boolean frequent;
  @DatabaseField(columnName = ModuleTable.FIELD_FOREIGN_URL)
  private String foreignUrl;
  /**
   * Only the value 2 makes isNative true.
   */
  @DatabaseField(columnName = ModuleTable.FIELD_PLATFORM)
  private int platform;
  @DatabaseField(columnName = ModuleTable.FIELD_ANDROID_PACKAGE)
  private String androidPackage;
  @DatabaseField(columnName = ModuleTable.FIELD_TASK_COUNT)
  private int taskCount;
  @DatabaseField(columnName = ModuleTable.FIELD_TASK_COUNT_URL)
  private String taskCountUrl;
  /**
   * Version last installed, kept beside oldBuildNo; isUpdatable compares builds only, not
   * versions.
   */
  @DatabaseField(columnName = ModuleTable.FIELD_OLD_VERSION)
  private String oldVersion;
  /**
   * Build last installed; it stays null until set, which makes isUpdatable true for any non-null
   * buildNo.
   */
  @DatabaseField(columnName = ModuleTable.FIELD_OLD_BUILD_NO)
  private String oldBuildNo;
  /**
   * Extra value of a query row (the category alias in ModuleDao.queryForEffective); not stored.
   */
  private String arg2;

  /**
   * Download progress kept by the lists; never stored, sent or parcelled.
   */
  private transient Object tag;

  /**
   * No-argument constructor that ORMLite uses to create rows before filling their fields.
   */
  public ModuleInfo() {
  }

  public String getIdentifier() {
    return identifier;
  }

  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public String getBundle() {
    return bundle;
  }

  public void setBundle(String bundle) {
    this.bundle = bundle;
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public String getCornerPic() {
    return cornerPic;
  }

  public void setCornerPic(String cornerPic) {
    this.cornerPic = cornerPic;
  }

  public boolean isCornerPicAvailable() {
    return cornerPicAvailable;
  }

  public void setCornerPicAvailable(boolean cornerPicAvailable) {
    this.cornerPicAvailable = cornerPicAvailable;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getBuildNo() {
    return buildNo;
  }

  public void setBuildNo(String buildNo) {
    this.buildNo = buildNo;
  }

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public String getReleaseNote() {
    return releaseNote;
  }

  public void setReleaseNote(String releaseNote) {
    this.releaseNote = releaseNote;
  }

  public String getModifiedTime() {
    return modifiedTime;
  }

  public void setModifiedTime(String modifiedTime) {
    this.modifiedTime = modifiedTime;
  }

  public int getSize() {
    return size;
  }

  public void setSize(int size) {
    this.size = size;
  }

  public int getSeq() {
    return seq;
  }

  public void setSeq(int seq) {
    this.seq = seq;
  }

  public int getState() {
    return state;
  }

  /**
   * No range check: any int is stored, and values other than 2, 5 and 6 read as not busy.
   */
  public void setState(int state) {
    this.state = state;
  }

  /**
   * A module is on the workbench while its displayType is below 3 (see ModuleDao.queryForFavorite).
   */
  public boolean isFavorite() {
    // Worked: displayType 1 or 2 gives true, and 3 or more gives false; 0 or a negative value also
    // gives true.
    return displayType < 3;
  }

  public void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }

  public boolean isAutoDownload() {
    return autoDownload;
  }

  public void setAutoDownload(boolean autoDownload) {
    this.autoDownload = autoDownload;
  }

  public boolean isAutoUpdate() {
    return autoUpdate;
  }

  public void setAutoUpdate(boolean autoUpdate) {
    this.autoUpdate = autoUpdate;
  }

  public int getOrder() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public int getModType() {
    return modType;
  }

  public void setModType(int modType) {
    this.modType = modType;
  }

  public int getDisplayType() {
    return displayType;
  }

  /**
   * Moves the module on or off the workbench as isFavorite and isDeletable see it; the row changes
   * only when the caller saves the object.
   */
  public void setDisplayType(int displayType) {
    this.displayType = displayType;
  }

  public boolean isHidden() {
    return hidden;
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }

  public boolean isDeprecated() {
    return deprecated;
  }

  public void setDeprecated(boolean deprecated) {
    this.deprecated = deprecated;
  }

  public String getCategoryName() {
    return categoryName;
  }

  public void setCategoryName(String categoryName) {
    this.categoryName = categoryName;
  }

  public boolean isFrequent() {
    return frequent;
  }

  public void setFrequent(boolean frequent) {
    this.frequent = frequent;
  }

  public String getForeignUrl() {
    return foreignUrl;
  }

  public void setForeignUrl(String foreignUrl) {
    this.foreignUrl = foreignUrl;
  }

  public int getPlatform() {
    return platform;
  }

  public void setPlatform(int platform) {
    this.platform = platform;
  }

  public String getAndroidPackage() {
    return androidPackage;
  }

  public void setAndroidPackage(String androidPackage) {
    this.androidPackage = androidPackage;
  }

  public int getTaskCount() {
    return taskCount;
  }

  public void setTaskCount(int taskCount) {
    this.taskCount = taskCount;
  }

  public String getTaskCountUrl() {
    return taskCountUrl;
  }

  public void setTaskCountUrl(String taskCountUrl) {
    this.taskCountUrl = taskCountUrl;
  }

  public String getOldVersion() {
    return oldVersion;
  }

  public void setOldVersion(String oldVersion) {
    this.oldVersion = oldVersion;
  }

  public String getOldBuildNo() {
    return oldBuildNo;
  }

  public void setOldBuildNo(String oldBuildNo) {
    // Setting it equal to buildNo after an install makes isUpdatable false until the catalogue
    // brings a different build.
    this.oldBuildNo = oldBuildNo;
  }

  public String getArg2() {
    return arg2;
  }

  public void setArg2(String arg2) {
    this.arg2 = arg2;
  }

  public Object getTag() {
    return tag;
  }

  /**
   * Any object may be kept here; because it is transient and absent from the parcel, it is lost
   * when the module crosses processes or is reloaded.
   */
  public void setTag(Object tag) {
    this.tag = tag;
  }

  /**
   * An Android-native package (platform 2) rather than an H5 bundle.
   */
  public boolean isNative() {
    return platform == 2;
  }

  /**
   * The catalogue's build differs from the one last installed (none installed counts too).
   */
  public boolean isUpdatable() {
    // TextUtils.equals is null-safe. Worked: buildNo "12" against oldBuildNo "11" gives true, "12"
    // against "12" gives false, "12" against null gives true, and null against null gives false.
    return !TextUtils.equals(buildNo, oldBuildNo);
  }

  /**
   * Waiting, downloading or unzipping.
   */
  public boolean isBusy() {
    // Worked: state 5 gives true; 0, 1 and 3 give false, as does any code not in the list.
    return state == 2 || state == 5 || state == 6;
  }

  /**
   * Only modules the user put on the workbench can be taken off it.
   */
  public boolean isDeletable() {
    // Worked: displayType 2 gives true; 1 is on the workbench yet gives false.
    return displayType == 2;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This order is the parcel format; the Parcel constructor reads the same fields in the same
    // order, so a field added here must be read at the same place there.
    dest.writeString(this.identifier);
    dest.writeString(this.name);
    dest.writeString(this.alias);
    dest.writeString(this.bundle);
    dest.writeString(this.icon);
    dest.writeString(this.cornerPic);
    // Each boolean travels as one byte, 1 or 0, and reads back true for any nonzero value.
    dest.writeByte(this.cornerPicAvailable ? (byte) 1 : (byte) 0);
    dest.writeString(this.version);
    dest.writeString(this.buildNo);
    dest.writeString(this.summary);
    dest.writeString(this.releaseNote);
    dest.writeString(this.modifiedTime);
    dest.writeInt(this.size);
    dest.writeInt(this.seq);
    dest.writeInt(this.state);
    dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
    dest.writeByte(this.autoDownload ? (byte) 1 : (byte) 0);
    dest.writeByte(this.autoUpdate ? (byte) 1 : (byte) 0);
    dest.writeInt(this.order);
    dest.writeInt(this.modType);
    dest.writeInt(this.displayType);
    dest.writeByte(this.hidden ? (byte) 1 : (byte) 0);
    dest.writeByte(this.deprecated ? (byte) 1 : (byte) 0);
    dest.writeString(this.categoryName);
    dest.writeByte(this.frequent ? (byte) 1 : (byte) 0);
    dest.writeString(this.foreignUrl);
    dest.writeInt(this.platform);
    dest.writeString(this.androidPackage);
    dest.writeInt(this.taskCount);
    dest.writeString(this.taskCountUrl);
    dest.writeString(this.oldVersion);
    dest.writeString(this.oldBuildNo);
    // arg2 goes last; tag is never written.
    dest.writeString(this.arg2);
  }

  /**
   * Reads the fields directly in writeToParcel's order. Unlike the other Parcelable models here,
   * there is no public readFromParcel, so an instance cannot be refilled in place.
   */
  protected ModuleInfo(Parcel in) {
    this.identifier = in.readString();
    this.name = in.readString();
    this.alias = in.readString();
    this.bundle = in.readString();
    this.icon = in.readString();
    this.cornerPic = in.readString();
    this.cornerPicAvailable = in.readByte() != 0;
    this.version = in.readString();
    this.buildNo = in.readString();
    this.summary = in.readString();
    this.releaseNote = in.readString();
    this.modifiedTime = in.readString();
    this.size = in.readInt();
    this.seq = in.readInt();
    this.state = in.readInt();
    this.favorite = in.readByte() != 0;
    this.autoDownload = in.readByte() != 0;
    this.autoUpdate = in.readByte() != 0;
    this.order = in.readInt();
    this.modType = in.readInt();
    this.displayType = in.readInt();
    this.hidden = in.readByte() != 0;
    this.deprecated = in.readByte() != 0;
    this.categoryName = in.readString();
    this.frequent = in.readByte() != 0;
    this.foreignUrl = in.readString();
    this.platform = in.readInt();
    this.androidPackage = in.readString();
    this.taskCount = in.readInt();
    this.taskCountUrl = in.readString();
    this.oldVersion = in.readString();
    this.oldBuildNo = in.readString();
    // arg2 is read last to match writeToParcel; tag starts null on every copy.
    this.arg2 = in.readString();
  }

  /**
   * Parcelable lookup point; createFromParcel goes through the protected constructor.
   */
  public static final Parcelable.Creator<ModuleInfo> CREATOR = new Parcelable.Creator<ModuleInfo>() {
    @Override
    public ModuleInfo createFromParcel(Parcel source) {
      return new ModuleInfo(source);
    }

    @Override
    public ModuleInfo[] newArray(int size) {
      return new ModuleInfo[size];
    }
  };
}
