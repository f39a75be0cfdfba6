/*
 * Opens the SQLite database holding the course and course entity tables, creates them on first
 * open and rebuilds them on upgrade from early versions. A single shared helper is
 * reference-counted: each getInstance adds one and each close removes one. Only the last close
 * really closes the database and drops the cached Daos.
 */
package com.branoro.course.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.branoro.course.bean2.Course;
import com.branoro.course.bean2.CourseEntity;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class OutDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "connect_out.db";
    /**
     * Raising this triggers onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 6;

    private static OutDatabaseHelper instance = null;
    private static final AtomicInteger refCount = new AtomicInteger(0);

    private Dao<Course, Integer> courseDao;
    private Dao<CourseEntity, Integer> courseEntityDao;

    public OutDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public synchronized static OutDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OutDatabaseHelper(context);
        }
        // Counted on every call, even when the instance already exists, so each getInstance needs
        // a matching close.
        refCount.incrementAndGet();
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Course.class);
            TableUtils.createTableIfNotExists(connectionSource, CourseEntity.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Installs at version 5 or below lose all stored rows, because both tables are dropped
            // and recreated; from version 6 on nothing changes.
            if (oldVersion <= 5) {
                try {
                    TableUtils.dropTable(connectionSource, Course.class, true);
                    TableUtils.dropTable(connectionSource, CourseEntity.class, true);
                    TableUtils.createTableIfNotExists(connectionSource, Course.class);
                    TableUtils.createTableIfNotExists(connectionSource, CourseEntity.class);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Builds the Dao on first use and caches it; if building fails, the error is printed and null
     * is returned.
     */
    public Dao<Course, Integer> getCourseDao() {
        if (courseDao == null) {
            try {
                courseDao = getDao(Course.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return courseDao;
    }

    public Dao<CourseEntity, Integer> getCourseEntityDao() {
        if (courseEntityDao == null) {
            try {
                courseEntityDao = getDao(CourseEntity.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return courseEntityDao;
    }

    @Override
    public void close() {
        synchronized (OutDatabaseHelper.class) {
            // Example: two getInstance calls followed by one close leave the count at 1 and the
            // database open; the second close reaches 0 and closes it.
            if (refCount.decrementAndGet() == 0){
                super.close();
                // Cleared so the next getInstance creates a fresh helper instead of returning a
                // closed one.
                instance = null;
                courseDao = null;
                courseEntityDao = null;
            }
        }
    }
}
