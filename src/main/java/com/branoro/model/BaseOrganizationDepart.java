/*
 * Holds one department as a node of the organization structure. Gson fills the annotated fields by
 * their serialized keys, and ORMLite stores them as columns keyed by departmentNumber. The
 * OrganizationNode methods expose this data to code that walks the structure. getId returns
 * departmentNumber, so the database key and the node id are the same value. The parent link exists
 * only in memory, set through setParent. Ordering reads displayId as an integer, so numeric order
 * rather than text order decides position.
 */
package com.branoro.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.commonui.CommonApplication;

import java.io.Serializable;

public abstract class BaseOrganizationDepart extends BaseDaoEnabled<BaseOrganizationDepart, String> implements OrganizationNode, Serializable, Comparable<BaseOrganizationDepart> {

    @SerializedName("departmentName")
    @DatabaseField
    private String departmentName;
    @SerializedName("departmentNumber")
    @DatabaseField(id = true)
    private String departmentNumber;
    @SerializedName("displayId")
    @DatabaseField
    private String displayId;
    @SerializedName("displayName")
    @DatabaseField
    private String displayName;
    @SerializedName("isRoot")
    @DatabaseField
    private String isRoot;
    @SerializedName("mail")
    @DatabaseField
    private String mail;
    @SerializedName("modifytimestamp")
    @DatabaseField
    private String modifytimestamp;
    @SerializedName("ostyle")
    @DatabaseField
    private String ostyle;
    @Expose
    @SerializedName("parentId")
    @DatabaseField
    private String parentId;
    @SerializedName("parentName")
    @DatabaseField
    private String parentName;
    @SerializedName("personIncharge")
    @DatabaseField
    private String personIncharge;
    /**
     * This is a primitive boolean, so it stays false when the JSON has no "visible" key.
     */
    @SerializedName("visible")
    @DatabaseField
    private boolean visible;
    @SerializedName("code")
    @DatabaseField
    private String code;
    @SerializedName("displayNameEn")
    @DatabaseField
    private String displayNameEn;

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(String departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getIsRoot() {
        return isRoot;
    }

    public void setIsRoot(String isRoot) {
        this.isRoot = isRoot;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getModifytimestamp() {
        return modifytimestamp;
    }

    public void setModifytimestamp(String modifytimestamp) {
        this.modifytimestamp = modifytimestamp;
    }

    public String getOstyle() {
        return ostyle;
    }

    public void setOstyle(String ostyle) {
        this.ostyle = ostyle;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getPersonIncharge() {
        return personIncharge;
    }

    public void setPersonIncharge(String personIncharge) {
        this.personIncharge = personIncharge;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDisplayNameEn() {
        return displayNameEn;
    }

    public void setDisplayNameEn(String displayNameEn) {
        this.displayNameEn = displayNameEn;
    }

    @Override
    public NodeType getType() {
        return NodeType.DEPART;
    }

    @Override
    public String getName() {
        // Returns displayNameEn only when isCnLanguage returns false for the app context and
        // displayNameEn is non-empty. Otherwise it returns displayName, which may itself be null.
        // For example, with isCnLanguage false and displayNameEn "", displayName is returned.
        return !SystemUtil.isCnLanguage(CommonApplication.getAppContext()) && !TextUtils.isEmpty(displayNameEn) ? displayNameEn : displayName;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public void setParent(OrganizationNode parent) {
        this.parent = parent;
    }

    @Override
    public OrganizationNode getParent() {
        return parent;
    }

    @Override
    public String getId() {
        return departmentNumber;
    }

    @Override
    public CharSequence getPosition() {
        // Departments carry no position, so both position getters return an empty string rather
        // than null, and callers can display them without a null check.
        return "";
    }

    @Override
    public CharSequence getPositionname() {
        return "";
    }

    private OrganizationNode parent;

    @Override
    public int compareTo(BaseOrganizationDepart o) {
        int result = 0;
        try {
            // Parses both displayIds as integers and compares them numerically, so "3" sorts
            // before "12" even though it follows it as text. If either value is null or not a
            // number, the parse throws, the exception is dropped, and result stays 0, so the two
            // count as equal.
            result = Integer.valueOf(getDisplayId()).compareTo(Integer.valueOf(o.getDisplayId()));
        } catch (Exception ignored) {

        }
        return result;
    }
}
