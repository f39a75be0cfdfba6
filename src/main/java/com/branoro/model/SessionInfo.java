/*
 * Maps one row of the session table to a bean that ORMLite fills and saves: every annotated field
 * is a column whose name comes from a SessionTable constant, and ORMLite reads and writes those
 * fields directly, so the getters and setters serve the app's own code. Most columns keep their
 * Java type as is. The session type is the exception: it is held as an int and turned back into a
 * SessionType on each getType call. On a fresh object the booleans isShown, isTop and hasAt are
 * false and the long columns last and clear are 0 until set.
 */
package com.branoro.model;

import com.branoro.database.table.SessionTable;
import com.branoro.type.SessionType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 会话, one row of the session list (SessionTable of the user's database). last is the time of
 * the latest message, type is stored by its ordinal, aid_type 0 marks sessions of the main list.
 */
@DatabaseTable(tableName = SessionTable.NAME)
public class SessionInfo {

    /**
     * With generatedId the database chooses this key when the row is inserted and ORMLite writes
     * it back here, so a SessionInfo that has not been created yet reports 0.
     */
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_ID, generatedId = true)
    private int id;
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_UID)
    private String uid;
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_SID)
    private String sid;
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_GROUP_ID)
    private String groupId;
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_NAME)
    private String name;
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_LAST)
    private long last;
    /**
     * Holds type.ordinal() instead of the enum, so the number written for a type follows the
     * declaration order of SessionType's constants; the column name still comes from SessionTable.
     */
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_TYPE)
    private int typeOrdinal;
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_SERVICE_NO)
    private String serviceNo;
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_SHOWN)
    private boolean isShown;
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_EXTRA)
    private String extra;
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_EXTRA_DRAFTS)
    private String drafts;
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_EXTRA_CLEAR)
    private long clear;
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_EXTRA_MESSAGE)
    private String message;
    @DatabaseField(columnName = SessionTable.COLUMN_SESSION_EXTRA_AID_UNREAD_LIST)
    private String aidUnreadList;
    @DatabaseField(columnName = SessionTable.COLUMN_AID_TYPE)
    private int aidType;
    @DatabaseField(columnName = SessionTable.COLUMN_IS_TOP)
    private boolean isTop;
    @DatabaseField(columnName = SessionTable.COLUMN_HAS_AT)
    private boolean hasAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getLast() {
        return last;
    }

    public void setLast(long last) {
        this.last = last;
    }

    /**
     * Rebuilds the enum from the stored number through SessionType.valueOf(int) on every call; a
     * row on which setType was never called holds 0.
     */
    public SessionType getType() {
        return SessionType.valueOf(typeOrdinal);
    }

    /**
     * Stores only the ordinal; a null type throws NullPointerException here before the field
     * changes.
     */
    public void setType(SessionType type) {
        this.typeOrdinal = type.ordinal();
    }

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean shown) {
        isShown = shown;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getDrafts() {
        return drafts;
    }

    public void setDrafts(String drafts) {
        this.drafts = drafts;
    }

    public long getClear() {
        return clear;
    }

    public void setClear(long clear) {
        this.clear = clear;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getAidUnreadList() {
        return aidUnreadList;
    }

    public void setAidUnreadList(String aidUnreadList) {
        this.aidUnreadList = aidUnreadList;
    }

    public int getAidType() {
        return aidType;
    }

    public void setAidType(int aidType) {
        this.aidType = aidType;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public boolean isHasAt() {
        return hasAt;
    }

    public void setHasAt(boolean hasAt) {
        this.hasAt = hasAt;
    }
}
