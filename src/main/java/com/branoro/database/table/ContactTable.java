/*
 * Holds the contact table name and its column-name strings as constants, so queries can refer to
 * columns through these names instead of retyping the strings.
 */
package com.branoro.database.table;

public final class ContactTable {
    /**
     * Table name string; the FIELD_ constants below are column names used with it.
     */
    public static final String NAME                 = "ContactTable";
    public static final String FIELD_ID             = "id";
    public static final String FIELD_APP_KEY        = "appKey";
    public static final String FIELD_UID            = "uid";
    public static final String FIELD_FUID           = "fUid";

    public static final String FIELD_GROUP_ID       = "groupId";
    public static final String FIELD_STATUS         = "status";
    public static final String FIELD_CREATE_TIME    = "createTime";
    public static final String FIELD_UPDATE_TIME    = "updateTime";
}
