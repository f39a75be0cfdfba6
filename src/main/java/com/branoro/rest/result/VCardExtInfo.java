package com.branoro.rest.result;

/**
 * Reply of emp/checkUserDetailAccess: which fields of accessUid's card the viewer may see (1 =
 * allowed), where the mobile number is registered, and the résumé link with its access flag.
 */
public class VCardExtInfo {

    private FieldAccess fieldAccess;
    private String accessUid;
    private PhoneInfo phoneArea;
    private String vitaeUrl;
    private int vitaeAccess;

    public FieldAccess getFieldAccess() {
        return fieldAccess;
    }

    public String getAccessUid() {
        return accessUid;
    }

    public PhoneInfo getPhoneArea() {
        return phoneArea;
    }

    public String getVitaeUrl() {
        return vitaeUrl;
    }

    public int getVitaeAccess() {
        return vitaeAccess;
    }

    public static class FieldAccess {
        private int FD_Mobile;
        private int FD_Account;

        public int getFD_Mobile() {
            return FD_Mobile;
        }

        public int getFD_Account() {
            return FD_Account;
        }
    }
}
