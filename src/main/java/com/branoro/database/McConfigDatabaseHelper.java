/*
 * Opens the OrmLite database file mc_config.db and keeps one shared helper, created on first use
 * from the application context. On first open, onCreate builds the ConfigInfo table. onUpgrade
 * only logs, so a version bump leaves existing tables and rows unchanged. Closing releases the
 * connection and clears the cached helper, so the next getHelper call builds a new one.
 */
package com.branoro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.model.ConfigInfo;

public class McConfigDatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "mc_config.db";//数据库名称
    public static final String TAG = McConfigDatabaseHelper.class.getName();// 日志输出标志
    private static final int DATABASE_VERSION = 2;//数据库版本
    private static McConfigDatabaseHelper helper;

    public McConfigDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * 获取数据库实例
     */
    public static McConfigDatabaseHelper getHelper() {
        if (helper == null) {
            // The application context is used, so the cached helper holds no reference to a
            // shorter-lived context.
            helper = new McConfigDatabaseHelper(CommonApplication.getAppContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, ConfigInfo.class);
        } catch (Exception e) {
            MLog.e("Can't create database:" + e.getMessage());
            // Rethrowing aborts the open, so callers get an error instead of a database that lacks
            // the ConfigInfo table.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        try {
            MLog.i(TAG, "onUpgrade");
        } catch (Exception e) {
            MLog.e("Can't drop databases:" + e.getMessage());
            throw new RuntimeException(e);
        }

    }


    /**
     * 关闭数据库连接
     */
    @Override
    public void close() {
        super.close();
        // Clearing the static reference makes getHelper build a fresh helper instead of returning
        // one whose connection is closed.
        helper = null;
    }
}
