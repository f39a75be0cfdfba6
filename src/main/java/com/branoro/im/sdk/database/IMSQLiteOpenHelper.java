/*
 * Opens one SQLCipher-encrypted ORMLite database per user, named from the username, and holds it
 * in a synchronized static singleton that the DAO classes share. onCreate creates every model
 * table; onUpgrade applies schema and data steps for versions below 16. getHelper builds the
 * instance lazily from the current username, and resetHelper closes it and opens another user's
 * database in its place. Both the constructor key and the readable and writable opens take their
 * key from buildSign.
 */
package com.branoro.im.sdk.database;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteCipherSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMSetting;
import com.branoro.im.sdk.model.IMTalker;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.SentMessage;
import com.branoro.im.sdk.model.TeamInfo;

import java.sql.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public class IMSQLiteOpenHelper extends OrmLiteCipherSqliteOpenHelper {

    /**
     * The username fills the placeholder, so "u1" gives the file "u1_IM.db".
     */
    private static final String DATABASE_NAME_FORMAT = "%s_IM.db";
    /**
     * Raising this number makes existing databases run onUpgrade with their old version, so every
     * new step in onUpgrade must be gated on that number.
     */
    private static final int DATABASE_VERSION = 16;
    /**
     * Set by getHelper and resetHelper and nulled by clear. Until one of these runs, every DAO
     * keeps using the same user's database.
     */
    private static IMSQLiteOpenHelper instance;

    public IMSQLiteOpenHelper(Context context, String databaseName, int databaseVersion, String key) {
        this(context, databaseName, null, databaseVersion,key);
    }

    public IMSQLiteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion, String key) {
        super(context, databaseName, factory, databaseVersion,key);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists makes a repeated call harmless. A SQLException is printed and
            // swallowed, so the tables created after a failure are skipped without the open
            // failing.
            TableUtils.createTableIfNotExists(connectionSource, IMMessage.class);
            TableUtils.createTableIfNotExists(connectionSource, IMTalker.class);
            TableUtils.createTableIfNotExists(connectionSource, TeamInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, FileStateInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, Member.class);
            TableUtils.createTableIfNotExists(connectionSource, IMSetting.class);
            TableUtils.createTableIfNotExists(connectionSource, SentMessage.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        //数据库升级操作
        try {
            // Steps run in ascending order, each gated on oldVersion, so a database several
            // versions behind applies every later step once. All steps share one catch, so a
            // failing statement skips the remaining steps and the open fails.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE FileStateInfo ADD `error_code` INTEGER;");
            }
            if (oldVersion < 3) {
                //添加app_key列，存放appkey
                db.execSQL("ALTER TABLE Message ADD COLUMN `app_key` TEXT;");

                db.execSQL("ALTER TABLE Message ADD COLUMN `fApp` TEXT;");
                //添加atAppkeys列，存放at appkey字符串
                db.execSQL("ALTER TABLE Message ADD `atAppkeys` TEXT;");
                //添加readAppkeys列，存放read appkey字符串
                db.execSQL("ALTER TABLE Message ADD `readAppkeys` TEXT;");
                //添加ownerApp列，存放owner appkey字符串
                db.execSQL("ALTER TABLE TeamInfo ADD `ownerApp` VARCHAR;");
                //添加accountApp列，存放account appkey字符串
                db.execSQL("ALTER TABLE Member ADD `accountApp` VARCHAR;");
            }
            if (oldVersion < 6) {
                //删除 type = 3 且 subtype = 3 的消息
                db.execSQL("DELETE FROM Message WHERE type = 3 AND subtype = 3");
                //删除 type = 3 且 subtype = 1 的消息
                db.execSQL("DELETE FROM Message WHERE type = 3 AND subtype = 1");
            }
            if (oldVersion < 7) {
                //新加SentMessage表
                TableUtils.createTableIfNotExists(connectionSource, SentMessage.class);
            }
            if (oldVersion < 8) {
                //删除 type = 3 且 subtype = 2 的消息
                db.execSQL("DELETE FROM Message WHERE type = 3 AND subtype = 2");
            }
            //清掉SentMessage旧表，新加SentMessage表
            if (oldVersion < 9) {
                // Dropping and recreating SentMessage discards all of its rows. The same step runs
                // again below version 13, so a database older than 9 rebuilds the table twice.
                db.execSQL(String.format("DROP TABLE  IF EXISTS %s", "SentMessage"));
                TableUtils.createTableIfNotExists(connectionSource, SentMessage.class);
            }
            if (oldVersion < 11) {
                //删除旧表NickInTeam
                db.execSQL("DROP TABLE IF EXISTS NickInTeam");
            }
            if (oldVersion < 13) {
                db.execSQL(String.format("DROP TABLE  IF EXISTS %s", "SentMessage"));
                TableUtils.createTableIfNotExists(connectionSource, SentMessage.class);
            }
            if (oldVersion < 16) {
                // The default of 1 gives every existing message visible = 1.
                db.execSQL("ALTER TABLE Message ADD `visible` SMALLINT default 1;");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public synchronized static IMSQLiteOpenHelper getHelper() {
        if (instance == null) {
            // When the client has no username, the callback's username is used and the gap is
            // reported and logged. If the callback is also absent, the empty value goes into the
            // file name unchanged.
            String username = MIMClient.getUsername();
            if (TextUtils.isEmpty(username) && MIMClient.imOptionCallBack != null) {
                username = MIMClient.imOptionCallBack.getUsername();
                RuntimeException e = new RuntimeException("MIMClient.getUsername is null !! Application.getLastUid:" + username);
                MIMClient.imOptionCallBack.report(e);
                MLog.e(e);
            }
            String databaseName = String.format(DATABASE_NAME_FORMAT, username);
            // The helper is built once; a later username change takes effect only after
            // resetHelper or clear.
            instance = new IMSQLiteOpenHelper(MIMClient.getContext(), databaseName, DATABASE_VERSION,MIMClient.getInstance().buildSign());
        }
        return instance;
    }

    public synchronized static void resetHelper(String username) {
        // The old helper is closed before the new one is built, and the new one is built here at
        // once, unlike the lazy path in getHelper.
        clear();
        String databaseName = String.format(DATABASE_NAME_FORMAT, username);
        instance = new IMSQLiteOpenHelper(MIMClient.getContext(), databaseName, DATABASE_VERSION,MIMClient.getInstance().buildSign());
    }

    public static void clear() {
        try {
            if (instance != null) {
                // A failure to close is only logged. The finally block still nulls the instance,
                // so the next getHelper call builds a fresh one.
                instance.close();
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        } finally {
            instance = null;
        }
    }

    public SQLiteDatabase getWritableDatabase() {
        // Both opens call buildSign each time instead of taking a key from the caller, so raw
        // users such as MemberDao need no key of their own.
        return super.getWritableDatabase(MIMClient.getInstance().buildSign());
    }

    public SQLiteDatabase getReadableDatabase() {
        return super.getReadableDatabase(MIMClient.getInstance().buildSign());
    }
}
