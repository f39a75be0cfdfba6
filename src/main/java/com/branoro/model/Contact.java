/*
 * ORMLite entity for a contact row, with column names taken from ContactTable constants. Eight
 * fields are stored columns, while cn and positionName have no DatabaseField, so ORMLite neither
 * writes nor reads them. toString prints the id and key fields, group and status, and leaves out
 * the two times and the joined display fields.
 */
package com.branoro.model;

import com.branoro.database.table.ContactTable;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 常用联系人. uid is the owner, fUid and appKey the contact. Rows come from the contact server
 * (contacts/listContactsGroupByUid) and are kept in ContactTable of the organization database;
 * cn and positionName are not columns, ContactDao fills them from a join with the user table.
 */
@DatabaseTable(tableName = ContactTable.NAME)
public class Contact {

    /**
     * allowGeneratedIdInsert lets a row that already carries a nonzero id be inserted with that
     * id, while an id of 0 lets the database assign one.
     */
    @DatabaseField(columnName = ContactTable.FIELD_ID, generatedId = true, allowGeneratedIdInsert = true)
    private int id;
    @DatabaseField(columnName = ContactTable.FIELD_APP_KEY)
    private String appKey;
    @DatabaseField(columnName = ContactTable.FIELD_UID)
    private String uid;
    @DatabaseField(columnName = ContactTable.FIELD_FUID)
    private String fUid;
    /**
     * groupId and status are ints that default to 0, and this class attaches no meaning to their
     * values.
     */
    @DatabaseField(columnName = ContactTable.FIELD_GROUP_ID)
    private int groupId;
    @DatabaseField(columnName = ContactTable.FIELD_STATUS)
    private int status;
    /**
     * Both times are kept as unparsed text.
     */
    @DatabaseField(columnName = ContactTable.FIELD_CREATE_TIME)
    private String createTime;
    @DatabaseField(columnName = ContactTable.FIELD_UPDATE_TIME)
    private String updateTime;

    /**
     * Not columns, so values set here are lost when a row is saved and loaded again unless the
     * caller fills them in once more.
     */
    private String cn;
    private String positionName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getfUid() {
        return fUid;
    }

    public void setfUid(String fUid) {
        this.fUid = fUid;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    /**
     * Useful in logs for matching rows by id and owner without printing the display name or
     * position.
     */
    @Override
    public String toString() {
        return "Contact{id=" + id + ", appKey=" + appKey + ", uid=" + uid + ", fUid=" + fUid
                + ", groupId=" + groupId + ", status=" + status + "}";
    }
}
