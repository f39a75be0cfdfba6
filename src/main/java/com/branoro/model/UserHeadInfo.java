package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户头像: a user's head photo URL and signature, cached in the user's database and used as the
 * Glide model of contact heads.
 */
@DatabaseTable(tableName = "UserHeadInfo")
public class UserHeadInfo {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "uid")
    private String uid;
    @DatabaseField(columnName = "headUrl")
    private String headUrl;
    @DatabaseField(columnName = "sign")
    private String sign;

    public UserHeadInfo() {
        // ORMLite
    }

    public static UserHeadInfo build(String uid) {
        UserHeadInfo info = new UserHeadInfo();
        info.uid = uid;
        return info;
    }

    public String getUid() {
        return uid;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * Glide caches the head under this key, so a new URL gives a new image.
     */
    public String getCacheKey() {
        return uid + "#" + (headUrl == null ? "" : headUrl);
    }

    @Override
    public String toString() {
        return "UserHeadInfo{uid=" + uid + ", headUrl=" + headUrl + ", sign=" + sign + "}";
    }
}
