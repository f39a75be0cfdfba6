/*
 * Mutable holder for the fields of one event record: it has only the implicit no-argument
 * constructor, every field starts null, and each setter stores its argument with no checks.
 */
package com.branoro.mideacountlysdk;

public class EventInfo {

    private String eventType;//事件名称
    private String pageName;//当前页面名称
    private String buttonLinkName;//操作名称
    private String errorDescribe;//错误信息
    private String extraOne;//其他信息1
    private String extraTwo;//其他信息2
    /**
     * The six user fields below have no comment of their own; like the event fields, they are
     * plain strings that nothing in this class fills or validates.
     */
    private String userAccount;
    private String userDept;
    private String userRole;
    private String userName;
    private String userPost;
    private String userDeptNumber;

    /**
     * Each getter returns the field as last set, or null if its setter was never called; nothing
     * ties one field to another, so any mix of fields may be set.
     */
    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getButtonLinkName() {
        return buttonLinkName;
    }

    public void setButtonLinkName(String buttonLinkName) {
        this.buttonLinkName = buttonLinkName;
    }

    public String getErrorDescribe() {
        return errorDescribe;
    }

    public void setErrorDescribe(String errorDescribe) {
        this.errorDescribe = errorDescribe;
    }

    public String getExtraOne() {
        return extraOne;
    }

    public void setExtraOne(String extraOne) {
        this.extraOne = extraOne;
    }

    public String getExtraTwo() {
        return extraTwo;
    }

    public void setExtraTwo(String extraTwo) {
        this.extraTwo = extraTwo;
    }
    /**
     * The user accessors follow the same pattern as the event ones above: one getter and one
     * setter per field.
     */
    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserDept() {
        return userDept;
    }

    public void setUserDept(String userDept) {
        this.userDept = userDept;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPost() {
        return userPost;
    }

    public void setUserPost(String userPost) {
        this.userPost = userPost;
    }

    public String getUserDeptNumber() {
        return userDeptNumber;
    }

    public void setUserDeptNumber(String userDeptNumber) {
        this.userDeptNumber = userDeptNumber;
    }
}
