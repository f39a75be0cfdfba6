/*
 * Maps one row of the ORMLite table "Talker", which holds a database-generated int id and a string
 * sId.
 */
package com.branoro.im.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 会话对象表 "Talker"
 */
@DatabaseTable(tableName = "Talker")
public class IMTalker {
    /**
     * The database assigns this on insert, so a new object holds the int default 0 until it is
     * created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String sId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSId() {
        return sId;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }
}
