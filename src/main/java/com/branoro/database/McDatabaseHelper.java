/*
 * Keeps one OrmLite database per user and hands out a shared, reference-counted helper. init opens
 * the helper for a user and replaces it when the user changes. getHelper counts every caller and
 * opens the database for the current MapSDK uid if none is open. close counts callers down and
 * only closes the connection when the count reaches zero. onCreate builds the current tables,
 * onUpgrade moves an older schema forward step by step, and the DAO getters cache one DAO per
 * model on the open helper.
 */
package com.branoro.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.CallMessage;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SessionInfo;
import com.branoro.model.TeamHeaderInfo;
import com.branoro.model.UserHeadInfo;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 每个人,有每个人的%s_midea.db
 */

public class McDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * The user id fills the %s, so user "u1" gets the file u1_midea.db, and each user's data lives
     * in its own file.
     */
    private static final String DATABASE_NAME = "%s_midea.db";//数据库名称
    public static final String TAG = McDatabaseHelper.class.getName();// 日志输出标志
    private static final int DATABASE_VERSION = 13;//数据库版本
    private static McDatabaseHelper helper = null;
    private static String user;
    /**
     * Counts getHelper calls not yet matched by close; the connection is closed only when this
     * falls back to zero.
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    private Dao<SessionInfo, Integer> sessionDao;//SessionInfo
    private Dao<UserHeadInfo, Integer> userHeadDao;
    private Dao<CallMessage, Integer> callMessageDao;//通話記錄
    private Dao<OrganizationUser, String> mOrganizationUserDao;


    public McDatabaseHelper(Context context, String user) {
        super(context, String.format(DATABASE_NAME, user), null, DATABASE_VERSION);// 调用父类的初始化函数
    }

    /**
     * Synchronized so that checking the current user, closing the old helper and creating the new
     * one happen as one step.
     */
    public static synchronized void init(Context context, String user) {
        if (helper == null) {
            helper = new McDatabaseHelper(context, user);// 数据库所在的上下问对象，名称，游标默认，版本号
        } else if (!TextUtils.equals(McDatabaseHelper.user, user)) {
            // Forcing the count to 1 makes the following close decrement it to 0, so the old
            // helper really closes even if callers still hold it. For example, a count of 3
            // becomes 1, then 0, the connection closes, and the new helper starts with a count of
            // 0.
            usageCounter.set(1);
            helper.close();
            helper = new McDatabaseHelper(context, user);
        }
        // Recorded after either branch, so the next init compares against the user whose database
        // is now open.
        McDatabaseHelper.user = user;
    }

    /**
     * Drops the cached helper and resets the count without calling close, so the next getHelper
     * opens a new helper.
     */
    public static void clear() {
        helper = null;
        usageCounter.set(0);
    }

    /**
     * 获取当前用户的数据库实例,并增加引用计数
     */
    public static synchronized McDatabaseHelper getHelper() {
        // The count rises on every call, including the one that creates the helper, so each
        // getHelper needs exactly one matching close.
        usageCounter.incrementAndGet();
        if (helper == null) {
            // init stores the new helper in the static field that is returned below.
            init(CommonApplication.getAppContext(), MapSDK.getUid());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, SessionInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, TeamHeaderInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, UserHeadInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, CallMessage.class);
        } catch (Exception e) {
            MLog.e("Can't create database:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        try {
            MLog.i(TAG, "onUpgrade");
            // i is the stored version, and the blocks are independent ifs, so an old database runs
            // every step whose bound is above its version. For example, version 5 rebuilds
            // SessionInfo and then runs the 8, 9, 10 and 11 steps, while version 12 only runs the
            // final aid_type step.
            if (i < 4) {
                TableUtils.dropTable(connectionSource, SessionInfo.class, false);
                TableUtils.createTableIfNotExists(connectionSource, SessionInfo.class);
                TableUtils.dropTable(connectionSource, OrganizationUser.class, false);
            }
            if (i < 6) {
                TableUtils.dropTable(connectionSource, SessionInfo.class, false);
                TableUtils.createTableIfNotExists(connectionSource, SessionInfo.class);
            }
            // Only version 6 needs this column added; older databases rebuilt SessionInfo from the
            // model in the step above.
            if (i >= 6 && i < 7) {
                sqLiteDatabase.execSQL("ALTER table SessionTable ADD `hasAt` SMALLINT default 0;");
            }
            if (i < 8) {
                TableUtils.createTableIfNotExists(connectionSource, TeamHeaderInfo.class);
            }
            if (i < 9) {
                TableUtils.createTableIfNotExists(connectionSource, UserHeadInfo.class);
            }
            if (i < 10) {
                //升级到 10  删除所有用户头像缓存
                TableUtils.dropTable(connectionSource, UserHeadInfo.class, false);
                TableUtils.createTableIfNotExists(connectionSource, UserHeadInfo.class);
            }
            if (i < 11) {
                TableUtils.createTableIfNotExists(connectionSource, CallMessage.class);
            }
            // Versions below 6 are skipped because their SessionTable was just recreated from the
            // model, so adding the column again would fail.
            if (i >= 6 && i < 13) {
                sqLiteDatabase.execSQL("ALTER table SessionTable ADD `aid_type` INT default 0;");
            }

        } catch (Exception e) {
            // Rethrowing fails the open instead of leaving a half-migrated schema in use.
            MLog.e("Can't drop databases:" + e.getMessage());
            throw new RuntimeException(e);
        }

    }


    /**
     * 关闭数据库连接
     */
    @Override
    public void close() {
        // Only the last outstanding caller closes the connection; earlier close calls just lower
        // the count.
        if (usageCounter.decrementAndGet() == 0) {
            super.close();
            mOrganizationUserDao = null;
            sessionDao = null;
            // Clearing the singleton makes the next getHelper open the database again through
            // init.
            helper = null;
        }
    }

    /**
     * 获取用户信息数据库
     */
    public Dao<OrganizationUser, String> getOrganizationUserDao() {
        // The DAO is created once and cached; if getDao throws SQLException, the trace is printed
        // and null is returned.
        if (mOrganizationUserDao == null) {
            try {
                mOrganizationUserDao = getDao(OrganizationUser.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return mOrganizationUserDao;
    }

    /**
     * 获取会话记录数据库
     */
    public Dao<SessionInfo, Integer> getSessionDao() {
        // Cached in the same way as the other DAOs, so this returns null if creation failed.
        if (sessionDao == null) {
            try {
                sessionDao = getDao(SessionInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return sessionDao;
    }

    public Dao<UserHeadInfo, Integer> getUserHeadDao() {
        // Cached in the same way; returns null if getDao failed.
        if (userHeadDao == null) {
            try {
                userHeadDao = getDao(UserHeadInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return userHeadDao;
    }

    public Dao<CallMessage, Integer> getCallMessageDao() {
        // Cached in the same way; returns null if getDao failed.
        if (callMessageDao == null) {
            try {
                callMessageDao = getDao(CallMessage.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return callMessageDao;
    }
}
