package com.branoro.model;

/**
 * 通讯录权限规则, one entry of the contact_access list in the IM login privileges (and of
 * access/getUserAccessList). code names the rule (department include/exclude/hide, user
 * include/exclude/hide); deptCode holds the department code of department rules and value the
 * uid of user rules.
 */
public class ContactAccess implements Comparable<ContactAccess> {

    private String code;
    private String deptCode;
    private String value;

    public String getCode() {
        return code;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public String getValue() {
        return value;
    }

    /**
     * Rules sort by code, then department code, then value; a missing text sorts as "".
     */
    @Override
    public int compareTo(ContactAccess o) {
        int result = text(code).compareTo(text(o.code));
        if (result == 0) {
            result = text(deptCode).compareTo(text(o.deptCode));
        }
        if (result == 0) {
            result = text(value).compareTo(text(o.value));
        }
        return result;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
