package com.branoro.serviceno.info;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 公众号（服务号）: one subscribed account, as the server sends it and as it is stored locally
 * (one row per sid; pushes refer to it by sid).
 */
@DatabaseTable
public class ServiceInfo implements Serializable {
    @DatabaseField(id = true, columnName = "sid")
    private Integer sid;
    /**
     * 名称
     */
    @DatabaseField
    private String title;
    /**
     * 简介
     */
    @DatabaseField
    private String summary;
    /**
     * 头像地址
     */
    @DatabaseField
    private String icon;
    /**
     * 名称拼音（大写），用于排序和索引
     */
    @DatabaseField
    private String letter;
    /**
     * 关注者
     */
    @DatabaseField
    private String uid;
    /**
     * 是否拉黑 (1 = yes)
     */
    @DatabaseField
    private int isBlock;
    /**
     * 是否删除 (1 = yes)
     */
    @DatabaseField
    private int isDeleted;

    /**
     * Disabled: blocked or deleted by the server.
     */
    public boolean isDisabled() {
        return isBlock == 1 || isDeleted == 1;
    }

    public Integer getSid() {
        return sid;
    }

    public void setSid(Integer sid) {
        this.sid = sid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }
}
