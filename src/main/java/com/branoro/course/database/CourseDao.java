/*
 * Course table access scoped to the signed-in user: queries and bulk deletes filter on the uid of
 * the application's current user, and rows are stamped with that uid on save. One process-wide
 * instance holds the application context and reaches the table through OutDatabaseHelper.
 */
package com.branoro.course.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.branoro.course.bean2.Course;
import com.branoro.course.database.schema.CourseColumns;

import java.sql.SQLException;
import java.util.List;

public class CourseDao extends BaseDao2<Course, Integer> {

    private static CourseDao instance;

    public CourseDao(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one shared instance; the application context of the first caller is kept, and
     * later contexts are ignored.
     */
    public static CourseDao getInstance(Context context) {
        if (instance == null) {
            instance = new CourseDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public Dao<Course, Integer> getDao() throws SQLException {
        // Each call goes through OutDatabaseHelper.getInstance, which raises the helper's
        // reference count.
        return OutDatabaseHelper.getInstance(context).getCourseDao();
    }

    /**
     * Unlike findAll, returns every row whatever its uid.
     */
    public List<Course> queryAll() throws SQLException {
        QueryBuilder queryBuilder = getDao().queryBuilder();
        return queryBuilder.query();
    }

    @Override
    public List<Course> findAll() throws SQLException {
        // Current user's courses only, highest id first.
        QueryBuilder<Course, Integer> queryBuilder = getDao().queryBuilder();
        Where<Course, Integer> where = queryBuilder.where();
        where.eq(CourseColumns.UID, getCommonApplication().getMcUser().getUid());
        queryBuilder.orderBy(CourseColumns.ID, false);
        return queryBuilder.query();
    }

    public Course findByCourseId(String id) throws SQLException {
        QueryBuilder<Course, Integer> queryBuilder = getDao().queryBuilder();
        Where<Course, Integer> where = queryBuilder.where();
        where.eq(CourseColumns.UID, getCommonApplication().getMcUser().getUid());
        where.and();
        where.eq(CourseColumns.COURSE_ID, id);
        // Returns null when no row matches both the uid and the course id.
        return queryBuilder.queryForFirst();
    }

    public void saveCourse(Course course) throws SQLException {
        if (course == null) {
            return;
        }
        // Stamps the current uid before the insert; create always inserts a new row and never
        // updates one.
        course.setUid(getCommonApplication().getMcUser().getUid());
        getDao().create(course);
    }

    public void deleteAll() throws SQLException {
        DeleteBuilder<Course, Integer> deleteBuilder = getDao().deleteBuilder();
        Where<Course, Integer> where = deleteBuilder.where();
        where.eq(CourseColumns.UID, getCommonApplication().getMcUser().getUid());
        deleteBuilder.delete();
    }

    /**
     * Matches on course id alone, so rows with this id are removed for every uid.
     */
    public void deleteCourse(Course course) throws SQLException {
        DeleteBuilder<Course, Integer> deleteBuilder = getDao().deleteBuilder();
        Where<Course, Integer> where = deleteBuilder.where();
        where.eq(CourseColumns.COURSE_ID, course.getCourseID());
        deleteBuilder.delete();
    }
}
