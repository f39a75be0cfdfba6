/*
 * Stores and reads string settings in the configinfo table, either globally or bound to a user id.
 * Keys starting with "user_" are bound automatically. Writes go through the ORMLite DAO, which
 * finds an existing row by key (and uid when bound) and updates it or creates one. Reads use raw
 * SQL on a readable database and return a default when nothing matches. Integer and Boolean values
 * are stored as text and parsed back by getInt and getBoolean.
 */
package com.branoro.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.McConfigDatabaseHelper;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.ConfigInfo;

import java.sql.SQLException;

/**
 * 配置信息业务封装类
 */
public class ConfigBean {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ConfigBean instance;

    /**
     * 获取单例
     */
    public static ConfigBean getInstance() {
        if(instance == null) {
            instance = new ConfigBean();
        }
        return instance;
    }

    /**
     * Used for unbound keys; it matches the first row with the key whatever its uid.
     */
    private static final String QUERY_CONFIG_SQL = "SELECT config_value FROM `configinfo` WHERE `config_key` = ? limit 1";
    private static final String QUERY_CONFIG_WITH_UID_SQL = "SELECT config_value FROM `configinfo` WHERE `config_key` = ? and `uid` = ? limit 1";

    /**
     * 通过key存储值
     * @param key 存储key
     * @param value 存储值
     * @return  是否成功
     */
    public boolean config(String key, Integer value) {
        return config(key, value, isUserKey(key));
    }

    /**
     * 通过key存储值
     * @param key 存储key
     * @param value 存储值
     * @return  是否成功
     */
    public boolean config(String key, Boolean value) {
        return config(key, value, isUserKey(key));
    }

    /**
     * 通过key存储值
     * @param key 存储key
     * @param value 存储值
     * @return  是否成功
     */
    public boolean config(String key, String value) {
        return config(key, value, isUserKey(key));
    }

    /**
     * 通过key存储值
     * @param key 存储key
     * @param value 存储值
     * @return  是否成功
     */
    public boolean config(String key, Integer value, boolean isBind) {
        // Stored as text, so 5 becomes "5" and a null Integer becomes "null".
        return config(key, value + "", isBind);
    }

    /**
     * 通过key存储值
     * @param key 存储key
     * @param value 存储值
     * @param isBind 是否绑定用户
     * @return  是否成功
     */
    public boolean config(String key, Boolean value, boolean isBind) {
        return config(key, value + "", isBind);
    }

    /**
     * 通过key存储值
     * @param key 存储key
     * @param value 存储值
     * @param isBind 是否绑定用户
     * @return  是否成功
     */
    public boolean config(String key, String value, boolean isBind) {
        boolean result = false;
        try {
            Dao<ConfigInfo,Integer> configDao = McConfigDatabaseHelper.getHelper().getDao(ConfigInfo.class);
            Where<ConfigInfo, Integer> where = configDao.queryBuilder().where().eq("config_key", key);
            // Bound keys match only rows of the last logged-in uid, so each user keeps a separate
            // value for the same key.
            if (isBind) {
                where.and().eq("uid", CommonApplication.getAppContext().getLastUid());
            }
            ConfigInfo configInfo = where.queryForFirst();
            // Reusing the matching row keeps one row per key (and per user when bound); a new row
            // is made only when none matches.
            if (configInfo == null) {
                configInfo = new ConfigInfo(key, value);
            } else {
                configInfo.setValue(value);
            }
            if (isBind) {
                configInfo.setUid(CommonApplication.getAppContext().getLastUid());
            }
            configDao.createOrUpdate(configInfo);
            // A SQLException leaves result false; other exceptions are not caught here.
            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通过key获取值
     * @param key 存储key
     * @return 整型形式的存储值
     */
    public int getInt(String key) {
        // -1 comes back when the key is missing or its value is not a number, because parsing null
        // or non-numeric text throws.
        int value = -1;
        try {
            value = Integer.parseInt(get(key, null, isUserKey(key)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 通过key获取值
     * @param key 存储key
     * @return 文本形式的存储值
     */
    public String get(String key) {
        return get(key, null, isUserKey(key));
    }

    /**
     * 通过key获取值
     * @param key 存储key
     * @return 文本形式的存储值
     */
    public String get(String key, String def) {
        return get(key, def, isUserKey(key));
    }


    /**
     * 通过key获取值
     * @param key 存储key
     * @return 文本形式的存储值
     */
    public String get(String key, String def, boolean isBind) {
        String uid = null;
        Cursor cursor = null;
        try{
            if(isBind) {
                // The stored last-login uid is read first and then replaced by the app's last uid
                // or, failing that, the MapSDK uid. That inner get uses a key without the "user_"
                // prefix, so it runs unbound and does not recurse.
                uid = get("sys_last_login_uid");
                if (!TextUtils.isEmpty(CommonApplication.getAppContext().getLastUid())) {
                    uid = CommonApplication.getAppContext().getLastUid();
                } else if(!TextUtils.isEmpty(MapSDK.getUid())) {
                    uid = MapSDK.getUid();
                }
                // With no uid known a bound key cannot match, so the default returns without a
                // query.
                if (TextUtils.isEmpty(uid)) {
                    return def;
                }
            }

            SQLiteDatabase db = McConfigDatabaseHelper.getHelper().getReadableDatabase();
            if (isBind) {
                cursor = db.rawQuery(QUERY_CONFIG_WITH_UID_SQL, new String[]{key, uid});
            } else {
                cursor = db.rawQuery(QUERY_CONFIG_SQL, new String[]{key});
            }
            // Only the first column of the first row is used; an empty result leaves def as passed
            // in.
            if (cursor.moveToFirst()) {
                def = cursor.getString(0);
            }
        }catch (Exception e){
            MLog.e(e);
        }finally {
            // The cursor is closed in finally so it is released even when the query throws.
            if (cursor != null) {
                try {
                    cursor.close();
                }catch (Exception e){
                    MLog.e(e);
                }
            }
        }
        return def;
    }

    /**
     * 清除相关key存储
     * @param keys 存储key集合
     */
    public void clear(String... keys) {
        for (String key : keys) {
            // Values are overwritten with an empty string rather than deleted, so get then returns
            // "" instead of the default.
            config(key, "");
        }
    }

    /**
     * 是否为存储用户相关内容
     * @param key 存储key
     * @return 是否为存储用户相关内容
     */
    private boolean isUserKey(String key){
        // This prefix check decides user binding for every overload that takes no explicit isBind.
        return key.startsWith("user_");
    }

    public boolean getBoolean(String isPicNotify) {
        // Only the text "true", in any letter case, gives true; a missing key yields null and so
        // false.
        return Boolean.valueOf(get(isPicNotify));
    }
}
