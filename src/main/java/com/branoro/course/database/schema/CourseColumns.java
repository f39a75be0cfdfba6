/*
 * Table and column names of the course table; CourseDao filters on UID and COURSE_ID and orders by
 * ID.
 */
package com.branoro.course.database.schema;

public class CourseColumns {
    public static final String TABLE_NAME = "CourseTable";

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String COURSE_ID = "courseID";
    public static final String SID = "sid";
    public static final String UID = "uid";
    public static final String EXTRA = "extra";
}
