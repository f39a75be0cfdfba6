/*
 * Singleton access to the MapUserInfo table. getDao asks MSSqliteOpenHelper for the helper of the
 * current MapSDK uid on every call rather than caching it. getLastLoginUser sorts the rows by
 * lastLoginTime to pick the newest one.
 */
package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.model.MapUserInfo;

import java.sql.SQLException;

/**
 * DAO for the MapUserInfo table: the users that logged in on this device.
 */
public class UserDao extends BaseDao<MapUserInfo, String> {

    private static UserDao instance;
    private Context context;

    private UserDao(Context context) {
        this.context = context;
    }

    /**
     * Lazy and unsynchronised; only the application context is kept, and the context passed to any
     * later call is ignored.
     */
    public static UserDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public Dao<MapUserInfo, String> getDao() throws SQLException {
        return MSSqliteOpenHelper.getHelperWithUid(context, MapSDK.getUid()).getUserDao();
    }

    /**
     * The user with the latest lastLoginTime, or null.
     */
    public MapUserInfo getLastLoginUser() throws SQLException {
        QueryBuilder<MapUserInfo, String> queryBuilder = getDao().queryBuilder();
        // false means descending, so queryForFirst returns the row with the greatest
        // lastLoginTime, or null when the table is empty.
        queryBuilder.orderBy("lastLoginTime", false);
        return queryBuilder.queryForFirst();
    }
}
