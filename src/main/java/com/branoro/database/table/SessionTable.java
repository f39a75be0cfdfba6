/*
 * Collects the session table name and its column-name strings as public constants. Unlike the
 * other table classes it is not declared final, and its members use a COLUMN_ prefix rather than
 * FIELD_.
 */
package com.branoro.database.table;

public class SessionTable {

    public static final String  NAME = "SessionTable";
    public static final String  COLUMN_SESSION_ID = "id";
    public static final String  COLUMN_SESSION_UID = "uid";
    public static final String  COLUMN_SESSION_SID = "sid";
    public static final String  COLUMN_SESSION_GROUP_ID = "groupId";
    public static final String  COLUMN_SESSION_NAME = "name";
    public static final String  COLUMN_SESSION_LAST = "last";
    /**
     * The stored column string is "typeOrdinal", not "type", so the constant name and its value
     * differ.
     */
    public static final String  COLUMN_SESSION_TYPE = "typeOrdinal";
    public static final String  COLUMN_SESSION_SERVICE_NO = "serviceNo";
    public static final String  COLUMN_SESSION_SHOWN = "isShown";
    public static final String  COLUMN_SESSION_EXTRA = "extra";
    public static final String  COLUMN_SESSION_EXTRA_DRAFTS = "extra_drafts";
    /**
     * Its value is "clear", without the "extra_" prefix that the neighbouring extra values carry.
     */
    public static final String  COLUMN_SESSION_EXTRA_CLEAR = "clear";
    public static final String  COLUMN_SESSION_EXTRA_MESSAGE = "extra_message";
    public static final String  COLUMN_SESSION_EXTRA_AID_UNREAD_LIST = "extra_aid_unread_list";
    /**
     * Named without the SESSION_ part that the constants above include, though it belongs to the
     * same table.
     */
    public static final String  COLUMN_AID_TYPE = "aid_type";
    public static final String  COLUMN_IS_TOP = "isTop";
    public static final String  COLUMN_HAS_AT = "hasAt";
}
