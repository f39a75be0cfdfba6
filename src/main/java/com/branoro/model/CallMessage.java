/*
 * ORMLite entity for one call record, with each field mapped to a column of the same name and id
 * generated by the database on insert. Plain getters and setters move values between rows and
 * callers. id has no setter because the database assigns it.
 */
package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通话记录, one row per call made or received. CallMessageDao keeps one row per sId and lists
 * them newest first by timestamp.
 */
@DatabaseTable(tableName = "CallMessage")
public class CallMessage {

    @DatabaseField(generatedId = true)
    private int id;
    /**
     * sId, fId, toId and tel are stored as given, and nothing in this class checks or links them.
     */
    @DatabaseField(columnName = "sId")
    private String sId;
    @DatabaseField(columnName = "fId")
    private String fId;
    @DatabaseField(columnName = "fName")
    private String fName;
    @DatabaseField(columnName = "toId")
    private String toId;
    @DatabaseField(columnName = "tel")
    private String tel;
    /**
     * A long whose unit this entity does not fix; it stays 0 until set.
     */
    @DatabaseField(columnName = "timestamp")
    private long timestamp;

    public int getId() {
        return id;
    }

    public String getSId() {
        return sId;
    }

    public void setSId(String sId) {
        this.sId = sId;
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

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
