/*
 * Builds the ConfigInfo and SessionInfo tables from their model classes in an in-memory database
 * under Robolectric. It then checks that raw SQL and query builders that name columns directly
 * find the stored rows. The nested helper creates both tables when its database is first opened.
 * Each test gets a new helper in setUp, and tearDown closes it, so every test starts from empty
 * tables.
 */
package com.branoro.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.type.SessionType;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tables the DAOs and beans query by column name, built from the model classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelTablesTest {

    static class Helper extends OrmLiteSqliteOpenHelper {
        Helper(Context context) {
            // A null database name gives an in-memory database, and the second null selects the
            // default cursor factory. At version 1 on a new database only onCreate runs, which is
            // why onUpgrade can stay empty.
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
            try {
                TableUtils.createTable(cs, ConfigInfo.class);
                TableUtils.createTable(cs, SessionInfo.class);
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so a table that fails to build is
                // rethrown unchecked and fails the first database access.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        }
    }

    private Helper helper;

    @Before
    public void setUp() {
        helper = new Helper(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        helper.close();
    }

    /** ConfigBean writes through the DAO and reads back with its own SQL on `configinfo`. */
    @Test
    public void configValueReadsBackWithConfigBeanSql() throws Exception {
        Dao<ConfigInfo, Integer> dao = helper.getDao(ConfigInfo.class);
        ConfigInfo info = new ConfigInfo("user_font_size", "2");
        info.setUid("zhangsan");
        // The table starts empty, so createOrUpdate inserts here. The raw query below uses
        // backquoted table and column names, so the test fails if the model maps key, value or uid
        // to other column names.
        dao.createOrUpdate(info);

        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT config_value FROM `configinfo` WHERE `config_key` = ? and `uid` = ? limit 1",
                new String[]{"user_font_size", "zhangsan"});
        cursor.moveToFirst();
        assertEquals("2", cursor.getString(0));
        cursor.close();
    }

    private static SessionInfo session(String sid, long last, boolean top, int aidType) {
        SessionInfo info = new SessionInfo();
        info.setSid(sid);
        info.setLast(last);
        info.setTop(top);
        info.setAidType(aidType);
        info.setType(SessionType.GROUP_CHAT);
        info.setShown(true);
        return info;
    }

    /** The session list (SessionDao.queryAll): main-list sessions only, pinned first, then newest. */
    @Test
    public void sessionListOrder() throws Exception {
        Dao<SessionInfo, Integer> dao = helper.getDao(SessionInfo.class);
        dao.create(session("old", 100, false, 0));
        dao.create(session("pinned", 50, true, 0));
        dao.create(session("new", 200, false, 0));
        // The aid_type 1 session has the newest time (300). Its absence from the result shows the
        // where clause filters it out, since ordering alone would have put it near the top.
        dao.create(session("aid", 300, false, 1));

        QueryBuilder<SessionInfo, Integer> builder = dao.queryBuilder();
        builder.where().eq("aid_type", 0);
        // Descending on isTop puts pinned rows first, so "pinned" (50) leads despite the oldest
        // time. Descending on last then gives "new" (200) before "old" (100).
        builder.orderBy("isTop", false).orderBy("last", false);
        List<SessionInfo> list = builder.query();

        assertEquals(3, list.size());
        assertEquals("pinned", list.get(0).getSid());
        assertEquals("new", list.get(1).getSid());
        assertEquals("old", list.get(2).getSid());
        // The enum set by the helper must come back unchanged from its column.
        assertEquals(SessionType.GROUP_CHAT, list.get(0).getType());
    }
}
