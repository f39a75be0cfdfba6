/*
 * Maps one row of the SentMessage ORMLite table, storing a sent message's mid as the primary key
 * along with its sq value and an optional extra string.
 */
package com.branoro.im.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用于存放用户发送的消息，主键是消息的mid值
 */
@DatabaseTable(tableName = SentMessage.TABLE_NAME)
public class SentMessage {
    public static final String TABLE_NAME = "SentMessage";
    /**
     * These names match the field names, which ORMLite uses as column names when an annotation
     * gives none, so they can be used in queries.
     */
    public static final String COLUMN_MSG_ID = "mid";
    public static final String COLUMN_SQ = "sq";
    public static final String COLUMN_EXTRA = "extra";
    //消息sq值
    @DatabaseField
    private int sq;
    //消息extra
    @DatabaseField
    private String extra;
    @DatabaseField(id = true)
    private int mid;
    /**
     * ORMLite needs a no-argument constructor to build objects when it reads rows.
     */
    public SentMessage() {
    }
    public SentMessage(int sq, int mid) {
        this.sq = sq;
        this.mid = mid;
    }
    public int getSq() {
        return sq;
    }
    public void setSq(int sq) {
        this.sq = sq;
    }
    public String getExtra() {
        return extra;
    }
    public void setExtra(String extra) {
        this.extra = extra;
    }
    public int getMid() {
        return mid;
    }
    public void setMid(int mid) {
        this.mid = mid;
    }
}
