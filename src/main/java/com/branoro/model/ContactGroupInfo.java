package com.branoro.model;

/**
 * One row of the contacts tab: a contact (contactEntry, from the organization table) under its
 * contact group, with the group's name and count.
 */
public class ContactGroupInfo {

    private String groupName;
    private String uid;
    private String appkey;
    private int groupCount;
    private OrganizationUser contactEntry;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public OrganizationUser getContactEntry() {
        return contactEntry;
    }

    public void setContactEntry(OrganizationUser contactEntry) {
        this.contactEntry = contactEntry;
    }
}
