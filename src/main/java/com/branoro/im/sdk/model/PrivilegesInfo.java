/*
 * Holds a user's access privileges: a bean of per-feature access strings, a contact-access value
 * and a list of role names. PrivilegesInfo and its nested AppAccessBean are both Parcelable so
 * they can cross Android component boundaries. Each writes its fields in a fixed order that its
 * Parcel constructor reads back in the same order. The nested bean is written as its own
 * Parcelable inside the outer parcel, and contact_access travels as a string and is rebuilt as a
 * new ObjString.
 */
package com.branoro.im.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.branoro.common.sdk.model.ObjString;

import java.util.List;

/**
 * Declares no no-argument constructor; its only constructor is the protected Parcel one that
 * CREATOR uses.
 */
public class PrivilegesInfo implements Parcelable {


    /**
     * app_access : 应用权限
     * contact_access : 联系人权限
     * roles : 角色列表
     */

    private AppAccessBean app_access;
    /**
     * Parcelled as its toString value and restored with new ObjString(text), so a round trip keeps
     * only what that string captures.
     */
    private ObjString contact_access;
    /**
     * Role names; a null list and an empty list stay distinct across a parcel round trip.
     */
    private List<String> roles;



    public AppAccessBean getApp_access() {
        return app_access;
    }

    public void setApp_access(AppAccessBean app_access) {
        this.app_access = app_access;
    }

    public ObjString getContact_access() {
        return contact_access;
    }

    public void setContact_access(ObjString contact_access) {
        this.contact_access = contact_access;
    }

    public List<String> getRoles() {
        return roles;
    }

    public void setRoles(List<String> roles) {
        this.roles = roles;
    }


    /**
     * 0 marks no special contents such as file descriptors; every field is written as a string, a
     * string list or a nested Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format: app_access, then contact_access, then roles. The
     * Parcel constructor must read the same three in the same order, or every later value is taken
     * from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes the bean's class name and then its fields, or a null marker when
        // app_access is null, so readParcelable below can rebuild it or return null.
        dest.writeParcelable(this.app_access, flags);
        // A null contact_access is written as a null string, which readString returns as null, so
        // null stays distinct from an empty value.
        dest.writeString(this.contact_access == null ? null : this.contact_access.toString());
        dest.writeStringList(this.roles);
    }

    protected PrivilegesInfo(Parcel in) {
        // The bean's class loader is passed so that the class name written by writeParcelable can
        // be resolved when the parcel is read in another component.
        this.app_access = in.readParcelable(AppAccessBean.class.getClassLoader());
        String contactAccess = in.readString();
        // Rebuilds the value from the string written by writeToParcel; null stays null rather than
        // becoming an ObjString.
        this.contact_access = contactAccess == null ? null : new ObjString(contactAccess);
        // createStringArrayList returns a new ArrayList, or null when a null list was written.
        this.roles = in.createStringArrayList();
    }

    /**
     * Holds 23 access settings as plain strings; nothing here parses or validates them, so any
     * interpretation happens in the caller.
     */
    public static class AppAccessBean implements Parcelable {

        private String TEAM_ZONE_ACCESS;
        private String WALLET_ACCESS;
        private String EMPLOYEE_ZONE_ACCESS;
        private String IMAGE_SAVE_ACCESS;
        private String IMAGE_ACCESS;
        private String IMAGE_WATER_MARK;
        private String IM_BG_WATER_MARK;
        private String ORG_BG_WATERMARK;
        private String FILE_ACCESS;
        private String FILE_LIMIT;
        private String GROUP_WITH_DEPART_ACCESS;
        private String MEIXIN_PHONE_ACCESS;
        private String EMAIL_ACCESS;
        private String GROUP_LIMIT;
        private String RED_PACKAGE_ACCESS;
        private String GROUP_ACCESS;
        private String C_PAPER;
        private String C_NEWS;
        private String GROUP_ASSIST;
        private String GROUP_CROSS_KEYLIST;
        private String MY_PC;
        private String GPS_C;
        private String MX_PHONE_VIDEO;

        public String getTEAM_ZONE_ACCESS() {
            return TEAM_ZONE_ACCESS;
        }

        public void setTEAM_ZONE_ACCESS(String TEAM_ZONE_ACCESS) {
            this.TEAM_ZONE_ACCESS = TEAM_ZONE_ACCESS;
        }

        public String getWALLET_ACCESS() {
            return WALLET_ACCESS;
        }

        public void setWALLET_ACCESS(String WALLET_ACCESS) {
            this.WALLET_ACCESS = WALLET_ACCESS;
        }

        public String getEMPLOYEE_ZONE_ACCESS() {
            return EMPLOYEE_ZONE_ACCESS;
        }

        public void setEMPLOYEE_ZONE_ACCESS(String EMPLOYEE_ZONE_ACCESS) {
            this.EMPLOYEE_ZONE_ACCESS = EMPLOYEE_ZONE_ACCESS;
        }

        public String getIMAGE_SAVE_ACCESS() {
            return IMAGE_SAVE_ACCESS;
        }

        public void setIMAGE_SAVE_ACCESS(String IMAGE_SAVE_ACCESS) {
            this.IMAGE_SAVE_ACCESS = IMAGE_SAVE_ACCESS;
        }

        public String getIMAGE_ACCESS() {
            return IMAGE_ACCESS;
        }

        public void setIMAGE_ACCESS(String IMAGE_ACCESS) {
            this.IMAGE_ACCESS = IMAGE_ACCESS;
        }

        public String getFILE_ACCESS() {
            return FILE_ACCESS;
        }

        public void setFILE_ACCESS(String FILE_ACCESS) {
            this.FILE_ACCESS = FILE_ACCESS;
        }

        public String getFILE_LIMIT() {
            return FILE_LIMIT;
        }

        public void setFILE_LIMIT(String FILE_LIMIT) {
            this.FILE_LIMIT = FILE_LIMIT;
        }

        public String getGROUP_WITH_DEPART_ACCESS() {
            return GROUP_WITH_DEPART_ACCESS;
        }

        public void setGROUP_WITH_DEPART_ACCESS(String GROUP_WITH_DEPART_ACCESS) {
            this.GROUP_WITH_DEPART_ACCESS = GROUP_WITH_DEPART_ACCESS;
        }

        public String getMEIXIN_PHONE_ACCESS() {
            return MEIXIN_PHONE_ACCESS;
        }

        public void setMEIXIN_PHONE_ACCESS(String MEIXIN_PHONE_ACCESS) {
            this.MEIXIN_PHONE_ACCESS = MEIXIN_PHONE_ACCESS;
        }

        public String getEMAIL_ACCESS() {
            return EMAIL_ACCESS;
        }

        public void setEMAIL_ACCESS(String EMAIL_ACCESS) {
            this.EMAIL_ACCESS = EMAIL_ACCESS;
        }

        public String getGROUP_LIMIT() {
            return GROUP_LIMIT;
        }

        public void setGROUP_LIMIT(String GROUP_LIMIT) {
            this.GROUP_LIMIT = GROUP_LIMIT;
        }

        public String getRED_PACKAGE_ACCESS() {
            return RED_PACKAGE_ACCESS;
        }

        public void setRED_PACKAGE_ACCESS(String RED_PACKAGE_ACCESS) {
            this.RED_PACKAGE_ACCESS = RED_PACKAGE_ACCESS;
        }

        public String getIMAGE_WATER_MARK() {
            return IMAGE_WATER_MARK;
        }

        public void setIMAGE_WATER_MARK(String IMAGE_WATER_MARK) {
            this.IMAGE_WATER_MARK = IMAGE_WATER_MARK;
        }

        public String getIM_BG_WATER_MARK() {
            return IM_BG_WATER_MARK;
        }

        public void setIM_BG_WATER_MARK(String IM_BG_WATER_MARK) {
            this.IM_BG_WATER_MARK = IM_BG_WATER_MARK;
        }

        public String getORG_BG_WATERMARK() {
            return ORG_BG_WATERMARK;
        }

        public void setORG_BG_WATERMARK(String ORG_BG_WATERMARK) {
            this.ORG_BG_WATERMARK = ORG_BG_WATERMARK;
        }

        public String getGROUP_ACCESS() {
            return GROUP_ACCESS;
        }

        public void setGROUP_ACCESS(String GROUP_ACCESS) {
            this.GROUP_ACCESS = GROUP_ACCESS;
        }

        public String getGROUP_CROSS_KEYLIST() {
            return GROUP_CROSS_KEYLIST;
        }

        public void setGROUP_CROSS_KEYLIST(String GROUP_CROSS_KEYLIST) {
            this.GROUP_CROSS_KEYLIST = GROUP_CROSS_KEYLIST;
        }

        public String getC_PAPER() {
            return C_PAPER;
        }

        /**
         * The parameter is lowercase, so the unqualified C_PAPER on the left refers to the field
         * and the assignment needs no this.
         */
        public void setC_PAPER(String c_paper) {
            C_PAPER = c_paper;
        }

        public String getC_NEWS() {
            return C_NEWS;
        }

        public void setC_NEWS(String c_news) {
            C_NEWS = c_news;
        }

        public String getGROUP_ASSIST() {
            return GROUP_ASSIST;
        }

        public void setGROUP_ASSIST(String GROUP_ASSIST) {
            this.GROUP_ASSIST = GROUP_ASSIST;
        }

        public String getMY_PC() {
            return MY_PC;
        }

        public void setMY_PC(String MY_PC) {
            this.MY_PC = MY_PC;
        }

        public String getGPS_C() {
            return GPS_C;
        }

        public void setGPS_C(String GPS_C) {
            this.GPS_C = GPS_C;
        }

        public String getMX_PHONE_VIDEO() {
            return MX_PHONE_VIDEO;
        }

        public void setMX_PHONE_VIDEO(String MX_PHONE_VIDEO) {
            this.MX_PHONE_VIDEO = MX_PHONE_VIDEO;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * All 23 strings are written in declaration order, and the Parcel constructor reads them
         * in that same order. Strings carry no names in a parcel, so a new field must be added at
         * the same position in both places.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.TEAM_ZONE_ACCESS);
            dest.writeString(this.WALLET_ACCESS);
            dest.writeString(this.EMPLOYEE_ZONE_ACCESS);
            dest.writeString(this.IMAGE_SAVE_ACCESS);
            dest.writeString(this.IMAGE_ACCESS);
            dest.writeString(this.IMAGE_WATER_MARK);
            dest.writeString(this.IM_BG_WATER_MARK);
            dest.writeString(this.ORG_BG_WATERMARK);
            dest.writeString(this.FILE_ACCESS);
            dest.writeString(this.FILE_LIMIT);
            dest.writeString(this.GROUP_WITH_DEPART_ACCESS);
            dest.writeString(this.MEIXIN_PHONE_ACCESS);
            dest.writeString(this.EMAIL_ACCESS);
            dest.writeString(this.GROUP_LIMIT);
            dest.writeString(this.RED_PACKAGE_ACCESS);
            dest.writeString(this.GROUP_ACCESS);
            dest.writeString(this.C_PAPER);
            dest.writeString(this.C_NEWS);
            dest.writeString(this.GROUP_ASSIST);
            dest.writeString(this.GROUP_CROSS_KEYLIST);
            dest.writeString(this.MY_PC);
            dest.writeString(this.GPS_C);
            dest.writeString(this.MX_PHONE_VIDEO);
        }

        /**
         * Public no-argument constructor for building a bean and filling it through the setters.
         */
        public AppAccessBean() {
        }

        /**
         * Reads the strings back in the order writeToParcel wrote them; a field written as null
         * comes back as null.
         */
        protected AppAccessBean(Parcel in) {
            this.TEAM_ZONE_ACCESS = in.readString();
            this.WALLET_ACCESS = in.readString();
            this.EMPLOYEE_ZONE_ACCESS = in.readString();
            this.IMAGE_SAVE_ACCESS = in.readString();
            this.IMAGE_ACCESS = in.readString();
            this.IMAGE_WATER_MARK = in.readString();
            this.IM_BG_WATER_MARK = in.readString();
            this.ORG_BG_WATERMARK = in.readString();
            this.FILE_ACCESS = in.readString();
            this.FILE_LIMIT = in.readString();
            this.GROUP_WITH_DEPART_ACCESS = in.readString();
            this.MEIXIN_PHONE_ACCESS = in.readString();
            this.EMAIL_ACCESS = in.readString();
            this.GROUP_LIMIT = in.readString();
            this.RED_PACKAGE_ACCESS = in.readString();
            this.GROUP_ACCESS = in.readString();
            this.C_PAPER = in.readString();
            this.C_NEWS = in.readString();
            this.GROUP_ASSIST = in.readString();
            this.GROUP_CROSS_KEYLIST = in.readString();
            this.MY_PC = in.readString();
            this.GPS_C = in.readString();
            this.MX_PHONE_VIDEO = in.readString();
        }

        /**
         * Android looks up this public static field by the name CREATOR; readParcelable in
         * PrivilegesInfo reaches it through the class name written by writeParcelable.
         */
        public static final Parcelable.Creator<AppAccessBean> CREATOR = new Parcelable.Creator<AppAccessBean>() {
            @Override
            public AppAccessBean createFromParcel(Parcel source) {
                return new AppAccessBean(source);
            }

            // Lets a parcel build typed arrays of the bean.
            @Override
            public AppAccessBean[] newArray(int size) {
                return new AppAccessBean[size];
            }
        };

    }

    /**
     * Creator for the outer class; createFromParcel calls the protected Parcel constructor, which
     * reads the nested bean through the bean's own CREATOR.
     */
    public static final Parcelable.Creator<PrivilegesInfo> CREATOR = new Parcelable.Creator<PrivilegesInfo>() {
        @Override
        public PrivilegesInfo createFromParcel(Parcel source) {
            return new PrivilegesInfo(source);
        }

        @Override
        public PrivilegesInfo[] newArray(int size) {
            return new PrivilegesInfo[size];
        }
    };
}
