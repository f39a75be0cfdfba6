/*
 * Access to the course entity table through the shared OutDatabaseHelper, with lookups and deletes
 * keyed on the file id; unlike CourseDao, nothing here filters by user. One process-wide instance
 * holds the application context.
 */
package com.branoro.course.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.branoro.course.bean2.CourseEntity;
import com.branoro.course.database.schema.CourseEntityColumns;

import java.sql.SQLException;
import java.util.List;

public class CourseEntityDao extends BaseDao2<CourseEntity, Integer> {

    private static CourseEntityDao instance;

    public CourseEntityDao(Context context) {
        this.context = context;
    }

    /**
     * Lazily built shared instance bound to the first caller's application context.
     */
    public static CourseEntityDao getInstance(Context context) {
        if (instance == null) {
            instance = new CourseEntityDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public Dao<CourseEntity, Integer> getDao() throws SQLException {
        return OutDatabaseHelper.getInstance(context).getCourseEntityDao();
    }

    public List<CourseEntity> queryAll() throws SQLException {
        QueryBuilder queryBuilder = getDao().queryBuilder();
        return queryBuilder.query();
    }

    public CourseEntity findByFileId(String id) throws SQLException {
        QueryBuilder<CourseEntity, Integer> queryBuilder = getDao().queryBuilder();
        Where<CourseEntity, Integer> where = queryBuilder.where();
        where.eq(CourseEntityColumns.FILE_ID, id);
        // First row with this file id, or null when none exists.
        return queryBuilder.queryForFirst();
    }

    /**
     * Removes every row carrying the entity's file id, not just the row with its own id.
     */
    public void deleteEntity(CourseEntity entity) throws SQLException {
        DeleteBuilder<CourseEntity, Integer> deleteBuilder = getDao().deleteBuilder();
        Where<CourseEntity, Integer> where = deleteBuilder.where();
        where.eq(CourseEntityColumns.FILE_ID, entity.getFileID());
        deleteBuilder.delete();
    }

    /**
     * No where clause, so this empties the whole table.
     */
    public void deleteAll() throws SQLException {
        DeleteBuilder<CourseEntity, Integer> deleteBuilder = getDao().deleteBuilder();
        deleteBuilder.delete();
    }
}
