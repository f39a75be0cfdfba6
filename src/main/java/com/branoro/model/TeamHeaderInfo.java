package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 群头像: the head photo URL of a group, keyed by the group's sid.
 */
@DatabaseTable(tableName = "TeamHeaderInfo")
public class TeamHeaderInfo {

    @DatabaseField(columnName = "sid", id = true)
    private String sid;
    @DatabaseField(columnName = "headerUrl")
    private String headerUrl;

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }
}
