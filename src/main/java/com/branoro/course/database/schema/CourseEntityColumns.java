/*
 * Table and column names of the course entity table, kept as constants so queries refer to each
 * column by one spelling; CourseEntityDao matches rows on FILE_ID.
 */
package com.branoro.course.database.schema;

public class CourseEntityColumns {
    public static final String TABLE_NAME = "CourseEntityTable";

    public static final String ID = "id";
    public static final String FILENAME = "filename";
    public static final String URL = "url";
    public static final String FILE_ID = "fileID";
    public static final String TYPE = "type";
    public static final String ZIP_URL = "zipurl";
    public static final String SIZE = "size";
    public static final String EXTRA = "extra";
    public static final String DOWN_LENGTH = "down_length";
    public static final String STATE = "state";
    public static final String DATE = "date";
}
