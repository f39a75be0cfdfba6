/*
 * Opens the shared OrmLite database midea_v4.db, which holds organization users, departments and
 * contacts, behind a reference-counted singleton. getHelper creates the helper once from the
 * application context and counts every call. close counts calls down and closes the connection
 * only at zero, then clears the cached DAOs and the singleton. onCreate builds the three tables
 * and onUpgrade migrates from older schema versions, while the DAO getters create each DAO once
 * and then reuse it.
 */
package com.branoro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.common.sdk.log.MLog;
import com.branoro.model.Contact;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationUser;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class OrgDatabaseHelper extends OrmLiteSqliteOpenHelper {
    public static final String DATABASE_NAME = "midea_v4.db";//数据库名称
    public static final String DATABASE_KEY = "midea_v4";
    public static final String TAG = OrgDatabaseHelper.class.getName();// 日志输出标志
    private static OrgDatabaseHelper helper = null;
    private static final int DATABASE_VERSION = 15;//数据库版本
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    private Dao<OrganizationUser, String> organizationUserDao;
    private Dao<OrganizationDepart, String> organizationDepartDao;
    private Dao<Contact, String> contactDao;

    /**
     * 构造
     */
    public OrgDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);// 调用父类的初始化函数
    }

    /**
     * 获取数据库实例
     */
    public static synchronized OrgDatabaseHelper getHelper(Context context) {
        // Switching to the application context keeps the singleton from holding an Activity or
        // other short-lived context.
        context = context.getApplicationContext();
        if (helper == null) {
            synchronized (OrgDatabaseHelper.class) {
                if (helper == null) {
                    helper = new OrgDatabaseHelper(context);
                }
            }
        }
        // Every call raises the count, including the call that creates the helper, so each
        // getHelper must be paired with one close.
        usageCounter.incrementAndGet();
        return helper;
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, OrganizationUser.class);
            TableUtils.createTableIfNotExists(connectionSource, OrganizationDepart.class);
            TableUtils.createTableIfNotExists(connectionSource, Contact.class);
        } catch (Exception e) {
            MLog.e("Can't create database:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        try {
            MLog.i(TAG, "onUpgrade");
            // Below version 9 the user and department tables are rebuilt from the models; versions
            // 9 to 13 only gain the positionnameEn column. The else-if skips the ALTER for rebuilt
            // tables, which already match the model. For example, version 8 rebuilds the tables
            // and version 12 only adds the column; both then reach the contact step.
            if (i < 9) {
                // Both table names are dropped, so either one is removed if an older database has
                // it.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS OrganiztionUserTable");
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS OrganizationUserTable");
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS OrganizationDepartTable");
                TableUtils.createTableIfNotExists(connectionSource, OrganizationUser.class);
                TableUtils.createTableIfNotExists(connectionSource, OrganizationDepart.class);
            } else if (i < 14) {
                sqLiteDatabase.execSQL("ALTER table OrganizationUserTable ADD `positionnameEn` VARCHAR;");
            }
            // This step is separate from the chain above, so any version below 15 drops and
            // recreates ContactTable and loses its stored rows.
            if (i < 15) {
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS ContactTable");
                TableUtils.createTableIfNotExists(connectionSource, Contact.class);
            }
        } catch (Exception e) {
            // Rethrowing fails the open instead of leaving the schema half-migrated.
            MLog.e("Can't drop databases:" + e.getMessage());
            throw new RuntimeException(e);
        }

    }

    /**
     * 关闭数据库连接
     */
    @Override
    public void close() {
        // Earlier close calls only lower the count; the last one closes the connection and clears
        // cached state, so the next getHelper builds a new helper.
        if (usageCounter.decrementAndGet() == 0) {
            super.close();
            organizationUserDao = null;
            organizationDepartDao = null;
            contactDao = null;
            helper = null;
        }
    }

    /**
     * 获取用户信息数据库
     */
    public Dao<OrganizationUser, String> getOrganizationUserDao() {
        // Created once and cached; if getDao throws SQLException, the trace is printed and null is
        // returned.
        if (organizationUserDao == null) {
            try {
                organizationUserDao = getDao(OrganizationUser.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return organizationUserDao;
    }

    /**
     * 获取部门数据库
     */
    public Dao<OrganizationDepart, String> getOrganizationDepartDao() {
        // Cached in the same way as the user DAO; returns null if creation failed.
        if (organizationDepartDao == null) {
            try {
                organizationDepartDao = getDao(OrganizationDepart.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return organizationDepartDao;
    }

    public Dao<Contact, String> getContactDao() {
        // Cached in the same way; returns null if creation failed.
        if (contactDao == null) {
            try {
                contactDao = getDao(Contact.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return contactDao;
    }

}
