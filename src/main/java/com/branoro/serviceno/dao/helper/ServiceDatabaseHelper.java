/*
 * Keeps one OrmLite SQLite helper per process for the service tables, stored in a file named after
 * the user's uid, and hands out a cached Dao for each of the four entity types. getInstance
 * creates the helper once and counts every call. close only really closes when that count drops to
 * zero, while release forces the close and clears the singleton. onCreate builds all four tables,
 * and onUpgrade moves the schema forward step by step from any older version to 20.
 */
package com.branoro.serviceno.dao.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMenuLocalInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class ServiceDatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * The uid is put into the file name, so each user gets a separate database file; for uid abc
     * the file is mc_service_abc.db.
     */
    private static final String dbNameFormat = "mc_service_%s.db";
    /**
     * Raising this number makes SQLite call onUpgrade with the stored version, so each new version
     * needs a matching step there.
     */
    private static final int dbVersion = 20;

    /**
     * Counts getInstance calls that no close has matched yet; release resets it.
     */
    private static final AtomicInteger openCount = new AtomicInteger(0);
    private static ServiceDatabaseHelper instance = null;

    private Dao<ServiceInfo, Integer> serviceInfoDao;
    private Dao<ServiceMenuLocalInfo, String> serviceMenuDao;
    private Dao<ServicePushInfo, Integer> servicePushDao;
    private Dao<ServiceMessageInfo, Integer> serviceMessageDao;

    public ServiceDatabaseHelper(Context context, String uid) {
        super(context, String.format(dbNameFormat, uid), null, dbVersion);
    }

    /**
     * 获取订阅号DB单例对象
     */
    public static synchronized ServiceDatabaseHelper getInstance(@NonNull Context context, @NonNull String uid) {
        // An empty uid is reported and logged, but the helper is still built, so the file name
        // then has an empty or "null" part.
        if (instance == null) {
            if (TextUtils.isEmpty(uid)) {
                RuntimeException e = new RuntimeException("MIMClient.getUsername is null !!");
                CommonApplication.getApp().reportError(e);
                MLog.e(e);
            }
            instance = new ServiceDatabaseHelper(context, uid);
        }
        // Every call increments the counter, including calls that reuse the existing instance, so
        // each one needs a later close before the database can shut.
        openCount.incrementAndGet();
        return instance;
    }

    public static void release() {
        if (instance != null) {
            // Setting the count to 1 makes the close below drop it to zero and really close,
            // whatever the count was before.
            openCount.set(1);
            instance.close();
        }
        instance = null;
        openCount.set(0);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            MLog.d("onCreate");
            // createTableIfNotExists lets this succeed on a file that already holds some of the
            // tables.
            TableUtils.createTableIfNotExists(connectionSource, ServiceInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ServiceMessageInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ServicePushInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, ServiceMenuLocalInfo.class);
        } catch (Exception e) {
            MLog.e("Can't create database:" + e.getMessage());
            // Rethrowing makes opening the database fail instead of going on without the tables.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            MLog.i("onUpgrade");
            // The steps are separate ifs, not else-ifs, so a database at version 10 runs every
            // block from 11 through 20 in order.
            if (oldVersion < 11) {
                sqLiteDatabase.execSQL("alter table ServiceMessageTable ADD `msgType` INTEGER;");
            }
            if (oldVersion < 12) {
                sqLiteDatabase.execSQL("alter table ServiceInfo ADD `isBlock` INTEGER;");//是否拉黑
                sqLiteDatabase.execSQL("alter table ServiceInfo ADD `isDeleted` INTEGER;");//是否删除
            }
            if (oldVersion < 13) {
                // Dropping and recreating these two tables from their entity classes discards
                // every stored message and push row.
                TableUtils.dropTable(connectionSource, ServiceMessageInfo.class, true);
                TableUtils.createTable(connectionSource, ServiceMessageInfo.class);

                TableUtils.dropTable(connectionSource, ServicePushInfo.class, true);
                TableUtils.createTable(connectionSource, ServicePushInfo.class);
            }

            if (oldVersion < 14) {
                sqLiteDatabase.execSQL("alter table ServicePushInfo ADD `pushId` INTEGER;");//订阅号消息ID
            }

            if (oldVersion < 15) {
                sqLiteDatabase.execSQL("alter table ServiceMessageTable ADD `pushId` INTEGER;");//PUSH ID
                sqLiteDatabase.execSQL("alter table ServiceMessageTable ADD `sid` INTEGER;");//服务ID
            }

            if (oldVersion < 17) {
                sqLiteDatabase.execSQL("alter table ServicePushInfo ADD `sourceType` VARCHAR;");
            }

            if (oldVersion < 18) {
                sqLiteDatabase.execSQL("alter table ServiceMessageTable ADD `mc_widget_identifier` VARCHAR;");
                sqLiteDatabase.execSQL("alter table ServiceMessageTable ADD `extras` VARCHAR;");
            }

            if (oldVersion < 19) {
                sqLiteDatabase.execSQL("alter table ServiceMessageTable ADD `openType` INTEGER;");
            }

            if (oldVersion < 20) {// keep only the latest message for each pushId
                // For each pushId only the row with the highest rowid stays, and rows whose pushId
                // is 0 or null are left alone; for example, three rows with pushId 7 at rowids 4,
                // 9 and 12 leave only rowid 12.
                String sql = "DELETE FROM ServiceMessageTable where rowid not in (select max(rowid) from ServiceMessageTable group by pushId) and pushId > 0;";
                sqLiteDatabase.execSQL(sql);
            }

        } catch (Exception e) {
            MLog.e("Can't drop databases:" + e.getMessage());
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        synchronized (ServiceDatabaseHelper.class) {
            // Only the last matching close shuts the connection and clears the singleton, so the
            // next getInstance builds a new helper.
            if (openCount.decrementAndGet() == 0) {
                super.close();
                serviceMessageDao = null;
                servicePushDao = null;
                serviceMenuDao = null;
                instance = null;
            }
        }
    }

    /**
     * Each getter creates its Dao on first use and reuses it afterwards; if creation throws, the
     * error is only printed, null is returned, and the next call tries again.
     */
    public Dao<ServiceInfo, Integer> getServiceInfoDao() {
        if (null == this.serviceInfoDao) {
            try {
                this.serviceInfoDao = getDao(ServiceInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return this.serviceInfoDao;
    }

    public Dao<ServicePushInfo, Integer> getServicePushDao() {
        if (servicePushDao == null) {
            try {
                servicePushDao = getDao(ServicePushInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return servicePushDao;
    }

    public Dao<ServiceMessageInfo, Integer> getServiceMessageDao() {
        if (serviceMessageDao == null) {
            try {
                serviceMessageDao = getDao(ServiceMessageInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return serviceMessageDao;
    }

    public Dao<ServiceMenuLocalInfo, String> getServiceMenuDao() {
        if (null == this.serviceMenuDao) {
            try {
                this.serviceMenuDao = getDao(ServiceMenuLocalInfo.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return this.serviceMenuDao;
    }
}
