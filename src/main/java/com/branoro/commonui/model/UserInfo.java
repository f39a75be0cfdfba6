/*
 * Plain mutable holder of a user's identity, contact, organisation, avatar and token strings.
 * Every field is a String with a matching getter and setter and no checks, so each reads null
 * until set.
 */
package com.branoro.commonui.model;

/**
 * A user as the common UI and the modules see it (filled by the application from the platform
 * user and the organisation).
 */
public class UserInfo {
    private String uid;
    private String cn;
    private String departmentName;
    private String positionName;
    private String mail;
    private String userIcon;
    /**
     * telephonenumber and mobile are separate fields; neither is derived from the other.
     */
    private String telephonenumber;
    private String mobile;
    /**
     * Kept as free text; no set of allowed values is enforced here.
     */
    private String gender;
    /**
     * The token travels with the profile data in the same object, so anything handed a UserInfo
     * can read it.
     */
    private String accessToken;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getCn() { return cn; }
    public void setCn(String cn) { this.cn = cn; }
    public String getDepartmentName() { return departmentName; }
    public void setDepartmentName(String departmentName) { this.departmentName = departmentName; }
    public String getPositionName() { return positionName; }
    public void setPositionName(String positionName) { this.positionName = positionName; }
    public String getMail() { return mail; }
    public void setMail(String mail) { this.mail = mail; }
    public String getUserIcon() { return userIcon; }
    public void setUserIcon(String userIcon) { this.userIcon = userIcon; }
    public String getTelephonenumber() { return telephonenumber; }
    public void setTelephonenumber(String telephonenumber) { this.telephonenumber = telephonenumber; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
}
