/*
 * Declares string constants naming department tables and their columns, so code can build queries
 * from shared names. Two table names are given, NAME and NAME_ACCESS, while the FIELD_ constants
 * are declared once beside them.
 */
package com.branoro.database.table;

public final class DepartTable {
    public static final String NAME                     = "OrganizationDepartTable";
    /**
     * Second table name, kept apart from NAME; the class does not tie any FIELD_ constant to one
     * table or the other.
     */
    public static final String NAME_ACCESS              = "AccessOrganizationDepartTable";
    public static final String FIELD_CODE               = "code";
    public static final String FIELD_DEPART_NAME        = "departmentName";
    public static final String FIELD_DISPLAY_ID         = "displayId";
    public static final String FIELD_DISPLAY_NAME       = "displayName";
    public static final String FIELD_DISPLAY_NAME_EN    = "displayNameEn";
    public static final String FIELD_IS_ROOT            = "isRoot";
    public static final String FIELD_MAIL               = "mail";
    /**
     * This value is all lowercase, unlike most camel-case values here, so copying the pattern of
     * neighbouring names would give a different string.
     */
    public static final String FIELD_MODIFY_TIMESTAMP   = "modifytimestamp";
    public static final String FIELD_OSTYLE             = "ostyle";
    public static final String FIELD_PARENT_ID          = "parentId";
    public static final String FIELD_PARENT_NAME        = "parentName";
    public static final String FIELD_PERSON_INCHARGE    = "personIncharge";
    public static final String FIELD_VISIBLE            = "visible";
    public static final String FIELD_DEPART_NUMBER      = "departmentNumber";
}
