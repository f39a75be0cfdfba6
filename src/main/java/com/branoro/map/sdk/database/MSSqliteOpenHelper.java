/*
 * Opens one encrypted SQLite database per user uid through ORMLite and hands out cached DAOs for
 * the module, category, module-history and user tables. The static getHelperWithUid keeps a single
 * helper and rebuilds it whenever the uid changes, so callers should fetch the helper on every use
 * rather than keep one. onCreate builds all four tables when the file is new, and onUpgrade
 * applies cumulative schema steps up to VERSION. Each DAO getter fills its field lazily on the
 * current helper instance, so a new helper built for another uid starts with empty DAO fields.
 */
package com.branoro.map.sdk.database;

import android.content.Context;

import com.j256.ormlite.android.apptools.OrmLiteCipherSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

public class MSSqliteOpenHelper extends OrmLiteCipherSqliteOpenHelper {

    /**
     * The DAO fields below belong to this helper instance: each is filled on its getter's first
     * call and stays null if ORMLite's getDao throws.
     */
    private Dao<ModuleHistoryInfo, Integer> moduleHistoryDao;

    private Dao<ModuleInfo, String> newModuleDao;
    private Dao<CategoryInfo, String> newCategoryDao;

    /**
     * Built by getHelperWithUid for helperUid and replaced when a call passes a different uid.
     */
    private static MSSqliteOpenHelper helper = null;
    /**
     * Uid the current helper was built for. It is compared null-safely, so a null uid also gets
     * its own helper and file.
     */
    private static String helperUid = null;
    /**
     * Schema version given to the base helper. Raising it makes onUpgrade run with the stored
     * version as oldVersion, so each raise needs a matching "oldVersion < n" step there.
     */
    private static final int VERSION = 8;

    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    private static final String DEF_DATABASE_NAME = "midea_map_%s.db";

    private Dao<MapUserInfo, String> UserDao;


    public MSSqliteOpenHelper(Context context, String databaseName,
                              SQLiteDatabase.CursorFactory factory,
                              int databaseVersion, final String password) {
        super(context, databaseName, factory, databaseVersion, password);
    }

    public MSSqliteOpenHelper(Context context, String databaseName,
                              int databaseVersion, final String password) {
        this(context, databaseName, null, databaseVersion, password);
    }

    public MSSqliteOpenHelper(Context context, String databaseName, final String password) {
        this(context, databaseName, VERSION, password);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. A later call with a
     * different uid closes the current helper and builds one for that uid.
     */
    public synchronized static MSSqliteOpenHelper getHelperWithUid(Context context, String uid) {

        // Rebuild when there is no helper yet or the uid differs. Two null uids count as equal,
        // and a null uid differs from any non-null one.
        if (helper == null || (uid == null ? helperUid != null : !uid.equals(helperUid))) {
            if (helper != null) {
                // Close the previous user's helper before replacing it, so its database connection
                // is released.
                helper.close();
            }
            helperUid = uid;
            if (MapSDK.isDebug()) {
                // The name embeds the uid: "42" gives a file name ending in "_42.db", and a null
                // uid is formatted as "null". Debug and release builds pass different passwords,
                // and a file can only be opened with the password it was created with.
                helper = new MSSqliteOpenHelper(context, String.format(DEF_DATABASE_NAME, uid), "");
            } else {
                helper = new MSSqliteOpenHelper(context, String.format(DEF_DATABASE_NAME, uid), "test" + uid);
            }
        }
        return helper;
    }

    public static SQLiteDatabase getReadableDB(Context context, String uid) {
        // Uses the same password rule as getHelperWithUid, so the two expressions must be changed
        // together.
        return getHelperWithUid(context, uid).getReadableDatabase(MapSDK.isDebug() ? "" : "test" + uid);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // Runs only for a new database file and creates every table with the current model
            // schema. A failure is logged and not rethrown, so later DAO calls may fail on a
            // missing table.
            TableUtils.createTableIfNotExists(connectionSource, CategoryInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ModuleHistoryInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ModuleInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, MapUserInfo.class);
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /**
     * The steps are cumulative: a database stored at version 3 runs the "< 4" through "< 8" steps
     * in order. The first exception skips all remaining steps and is only logged, and the version
     * is still recorded as the new one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        //第一次升级，当前为版本2。在本版本，添加ModuleHistoryInfo独立module表
        try {
            //case:升级DB
            if (oldVersion < 2) {
                // Dropping with ignoreErrors false throws if the table is absent, and that skips
                // every later step.
                TableUtils.dropTable(connectionSource, ModuleInfo.class, false);
                TableUtils.createTableIfNotExists(connectionSource, ModuleInfo.class);
                TableUtils.createTableIfNotExists(connectionSource, ModuleHistoryInfo.class);
            }
            //第二次DB升级，当前为版本3。
            if (oldVersion < 3) {
                // Raw SQL uses literal table names, so these must match the table names ORMLite
                // takes from the model classes.
                database.execSQL("ALTER table MapUserInfo ADD `fullDeptName` VARCHAR;");
            }
            //第三次升级，当前为版本4，增加taskCountUrl字段
            if (oldVersion < 4) {
                database.execSQL("ALTER table ModuleTable ADD `taskCountUrl` VARCHAR;");
            }
            if (oldVersion < 5) {
                //重建ModuleTable
                TableUtils.dropTable(connectionSource, ModuleInfo.class, false);
                // Recreating the table discards every stored module row, including its state,
                // taskCount and old version data.
                TableUtils.createTableIfNotExists(connectionSource, ModuleInfo.class);
            }
            //当前为版本6
            if (oldVersion < 6) {
                database.execSQL("ALTER table ModuleTable ADD `summary` VARCHAR;");
            }
            if (oldVersion < 7) {
                // DEFAULT 0 gives existing rows 0, which ModuleRowMapper reads as false for the
                // flag columns.
                database.execSQL("ALTER table ModuleTable ADD `frequent` INTEGER DEFAULT 0;");
                database.execSQL("ALTER table ModuleTable ADD `cornerPicAvailable` INTEGER DEFAULT 0;");
                database.execSQL("ALTER table ModuleTable ADD `cornerPic` VARCHAR;");
                database.execSQL("ALTER table ModuleTable ADD `modType` INTEGER DEFAULT 0;");
                database.execSQL("ALTER table ModuleTable ADD `foreignUrl` VARCHAR;");
                database.execSQL("ALTER table ModuleTable ADD `androidPackage` VARCHAR;");
            }
            //taskCount的保存
            if (oldVersion < 8) {
                database.execSQL("ALTER table ModuleTable ADD `taskCount` INTEGER DEFAULT 0;");
            }
        } catch (Exception e) {
            // Every exception type is caught here, so an upgrade failure never reaches the caller.
            MLog.e("Can't drop databases:" + e.getMessage());
        }
    }

    @Override
    public void close() {
        super.close();
    }

    /**
     * The lazy getters share one pattern: build once per helper, and return null when getDao
     * fails. Callers therefore receive null and not an exception.
     */
    public Dao<ModuleHistoryInfo, Integer> getModuleHistoryDao() {
        if (moduleHistoryDao == null) {
            try {
                moduleHistoryDao = this.getDao(ModuleHistoryInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return moduleHistoryDao;
    }

    public Dao<ModuleInfo, String> getNewModuleDao() {
        if (newModuleDao == null) {
            try {
                newModuleDao = this.getDao(ModuleInfo.class);
            } catch (SQLException e) {
                MLog.e(e);
            }
        }
        return newModuleDao;
    }

    public Dao<CategoryInfo, String> getNewCategoryDao() {
        if (newCategoryDao == null) {
            try {
                newCategoryDao = this.getDao(CategoryInfo.class);
            } catch (SQLException e) {
                MLog.e(e);
            }
        }
        return newCategoryDao;
    }

    public Dao<MapUserInfo, String> getUserDao() {
        if (UserDao == null) {
            try {
                UserDao = this.getDao(MapUserInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return UserDao;
    }
}
