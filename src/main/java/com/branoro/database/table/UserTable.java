/*
 * Provides the user table names and column-name strings as constants. Most values are lowercase
 * strings such as "departmentnumber", while a few are camel case, such as "codeDept" and
 * "contactExtras", so the constant should be used rather than a spelling guessed from its name.
 */
package com.branoro.database.table;

public final class UserTable {
    public static final String NAME                 = "OrganizationUserTable";
    /**
     * Alternative table name to NAME; the class does not tie the field constants to either one.
     */
    public static final String NAME_ACCESS          = "AccessOrganiztionUserTable";
    public static final String FIELD_CN             = "cn";
    public static final String FIELD_COMPANY_NAME   = "companyname";
    public static final String FIELD_COMPANY_NUMBER = "companynumber";
    /**
     * Holds "departmentnumber", while DepartTable's constant of the same name holds
     * "departmentNumber", so the two strings are not interchangeable.
     */
    public static final String FIELD_DEPART_NUMBER  = "departmentnumber";
    public static final String FIELD_DEPT_CODE      = "codeDept";
    public static final String FIELD_DISPLAY_ID     = "displayId";
    public static final String FIELD_EMPLOYEE_NUMBER= "employeenumber";
    public static final String FIELD_EMP_STATUS     = "empstatus";
    public static final String FIELD_EN             = "en";
    public static final String FIELD_EXTRAS         = "extras";
    public static final String FIELD_GENDER         = "gender";
    public static final String FIELD_MAIL           = "mail";
    public static final String FIELD_MANAGER        = "manager";
    public static final String FIELD_MOBILE         = "mobile";
    public static final String FIELD_PY             = "py";
    public static final String FIELD_RANK           = "rank";
    public static final String FIELD_TELEPHONE_NUMBER                 = "telephonenumber";
    /**
     * The constant is named for a user id but stores "uid".
     */
    public static final String FIELD_USER_ID               = "uid";
    public static final String FIELD_VISIBLE               = "visible";
    public static final String FIELD_MODIFY_TIMESTAMP      = "modifytimestamp";
    public static final String FIELD_DEPART_NAME           = "departmentname";
    public static final String FIELD_POSITION              = "position";
    public static final String FIELD_POSITION_TYPE         = "positiontype";
    public static final String FIELD_POSITION_NAME         = "positionname";
    public static final String FIELD_DEPARTMENT_NAME_EN    = "departmentnameEn";
    public static final String FIELD_POSITION_NAME_EN      = "positionnameEn";
    /**
     * The value "appkey" differs in case from ContactTable's "appKey".
     */
    public static final String FIELD_APPKEY                = "appkey";
    public static final String FIELD_CONTACT_EXTRAS        = "contactExtras";
}
