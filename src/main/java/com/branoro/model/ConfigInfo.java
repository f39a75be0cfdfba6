package com.branoro.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 配置信息, a key/value row of mc_config.db. ConfigBean reads the table as `configinfo` with the
 * columns config_key, config_value and uid; uid is set only for values bound to a user.
 */
@DatabaseTable(tableName = "configinfo")
public class ConfigInfo {

    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "config_key")
    private String key;
    @DatabaseField(columnName = "config_value")
    private String value;
    @DatabaseField(columnName = "uid")
    private String uid;

    ConfigInfo() {
        // ORMLite
    }

    public ConfigInfo(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
