/*
 * Holds one user as a node of the organization structure, filled by Gson from the annotated keys
 * and stored by ORMLite. In the table, uid and departmentnumber together form one unique index, so
 * the same uid can own one row per department. getId returns uid and getCode returns codeDept.
 * getName and getPositionname each choose between two stored variants depending on isCnLanguage
 * for the app context. The parent link lives only in memory, and ordering uses displayId parsed as
 * an integer.
 */
package com.branoro.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.commonui.CommonApplication;

import java.io.Serializable;

public abstract class BaseOrganizationUser extends BaseDaoEnabled<BaseOrganizationUser, String> implements OrganizationNode, Serializable, Comparable<BaseOrganizationUser> {

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getCompanynumber() {
        return companynumber;
    }

    public void setCompanynumber(String companynumber) {
        this.companynumber = companynumber;
    }

    public String getDepartmentname() {
        return departmentname;
    }

    public void setDepartmentname(String departmentname) {
        this.departmentname = departmentname;
    }

    public String getDepartmentnumber() {
        return departmentnumber;
    }

    public void setDepartmentnumber(String departmentnumber) {
        this.departmentnumber = departmentnumber;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getEmployeenumber() {
        return employeenumber;
    }

    public void setEmployeenumber(String employeenumber) {
        this.employeenumber = employeenumber;
    }

    public String getEmpstatus() {
        return empstatus;
    }

    public void setEmpstatus(String empstatus) {
        this.empstatus = empstatus;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getModifytimestamp() {
        return modifytimestamp;
    }

    public void setModifytimestamp(String modifytimestamp) {
        this.modifytimestamp = modifytimestamp;
    }

    @Override
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public String getPositionname() {
        // Returns positionNameEn only when isCnLanguage is false and positionNameEn is non-empty,
        // and positionname in every other case, even when that is empty. The setter below writes
        // only positionname; positionNameEn is set through setPositionNameEn.
        return !SystemUtil.isCnLanguage(CommonApplication.getAppContext()) && !TextUtils.isEmpty(positionNameEn) ? positionNameEn : positionname;
    }


    public void setPositionname(String positionname) {
        this.positionname = positionname;
    }

    public String getPositiontype() {
        return positiontype;
    }

    public void setPositiontype(String positiontype) {
        this.positiontype = positiontype;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getTelephonenumber() {
        return telephonenumber;
    }

    public void setTelephonenumber(String telephonenumber) {
        this.telephonenumber = telephonenumber;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public String getContactExtras() {
        return contactExtras;
    }

    public void setContactExtras(String contactExtras) {
        this.contactExtras = contactExtras;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public String getCode() {
        // The node code comes from codeDept. This class has no separate code field, so getCode and
        // getCodeDept return the same value.
        return codeDept;
    }

    public String getCodeDept() {
        return codeDept;
    }

    public void setCodeDept(String codeDept) {
        this.codeDept = codeDept;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getDepartmentnameEn() {
        return departmentnameEn;
    }

    public void setDepartmentnameEn(String departmentnameEn) {
        this.departmentnameEn = departmentnameEn;
    }

    public String getPositionNameEn() {
        return positionNameEn;
    }

    public void setPositionNameEn(String positionNameEn) {
        this.positionNameEn = positionNameEn;
    }

    @Override
    public NodeType getType() {
        return NodeType.USER;
    }

    @Override
    public String getName() {
        // Picks en when isCnLanguage is false and en is non-empty, and cn otherwise. For example,
        // with isCnLanguage false and en empty, cn is returned.
        return !SystemUtil.isCnLanguage(CommonApplication.getAppContext()) && !TextUtils.isEmpty(en) ? en : cn;
    }

    @Override
    public boolean isOnline() {
        // Users never report online here, whatever their data.
        return false;
    }

    @Override
    public OrganizationNode getParent() {
        return parent;
    }

    @Override
    public String getId() {
        // uid is the node id. Because rows are unique only on uid plus departmentnumber, several
        // rows can report the same id.
        return uid;
    }

    @Override
    public void setParent(OrganizationNode parent) {
        this.parent = parent;
    }

    @Override
    public int compareTo(BaseOrganizationUser o) {
        int result = 0;
        try {
            // Orders by the integer difference of the two displayIds: "5" against "12" gives 5 -
            // 12 = -7, so "5" comes first. A null or non-numeric displayId on either side makes
            // the parse throw, and the pair is then treated as equal, with result left at 0.
            result = Integer.valueOf(getDisplayId()) - Integer.valueOf(o.getDisplayId());
        } catch (Exception ignored) {

        }
        return result;
    }

    @SerializedName("cn")
    @DatabaseField
    private String cn;
    @SerializedName("companyname")
    @DatabaseField
    private String companyname;
    @SerializedName("companynumber")
    @DatabaseField
    private String companynumber;
    @SerializedName("departmentname")
    @DatabaseField
    private String departmentname;
    /**
     * This column shares the index name unique_uid_departmentnumber with uid, so ORMLite builds
     * one unique index over both columns. A repeated uid is accepted only with a different
     * departmentnumber.
     */
    @SerializedName("departmentnumber")
    @DatabaseField(uniqueCombo = true, uniqueIndexName = "unique_uid_departmentnumber")
    private String departmentnumber;
    @SerializedName("displayId")
    @DatabaseField
    private String displayId;
    @SerializedName("employeenumber")
    @DatabaseField
    private String employeenumber;
    @SerializedName("empstatus")
    @DatabaseField
    private String empstatus;
    @SerializedName("gender")
    @DatabaseField
    private String gender;
    @SerializedName("mail")
    @DatabaseField
    private String mail;
    @SerializedName("manager")
    @DatabaseField
    private String manager;
    @SerializedName("mobile")
    @DatabaseField
    private String mobile;
    @SerializedName("modifytimestamp")
    @DatabaseField
    private String modifytimestamp;
    @SerializedName("position")
    @DatabaseField
    private String position;
    @SerializedName("positionname")
    @DatabaseField
    private String positionname;
    //职位英文名称
    @SerializedName("positionnameEn")
    @DatabaseField(columnName = "positionnameEn")
    private String positionNameEn;
    @SerializedName("positiontype")
    @DatabaseField
    private String positiontype;
    @SerializedName("py")
    @DatabaseField
    private String py;
    @SerializedName("rank")
    @DatabaseField
    private String rank;
    @SerializedName("telephonenumber")
    @DatabaseField
    private String telephonenumber;
    /**
     * 联系人扩展字段
     */
    @SerializedName("contactExtras")
    @DatabaseField()
    private String contactExtras;

    /**
     * uid 与 departmentnumber 组成联合唯一索引
     */
    @DatabaseField(uniqueCombo = true, uniqueIndexName = "unique_uid_departmentnumber")
    @SerializedName("uid")
    private String uid;

    @SerializedName("extras")
    @DatabaseField
    private String extras;

    /**
     * This is a primitive boolean, so it is false when the JSON omits "visible".
     * OrganizationUser.parseFrom never sets it.
     */
    @SerializedName("visible")
    @DatabaseField
    private boolean visible;

    /**
     * Backs both getCode and getCodeDept.
     */
    @SerializedName("codeDept")
    @DatabaseField
    private String codeDept;

    /**
     * OrganizationUser.parseFrom fills this from the protobuf's getToAppKey.
     */
    @SerializedName("appkey")
    @DatabaseField
    private String appkey;

    @SerializedName("en")
    @DatabaseField
    private String en;

    @SerializedName("departmentnameEn")
    @DatabaseField
    private String departmentnameEn;

    private OrganizationNode parent;
}
