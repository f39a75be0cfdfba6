/*
 * Binds a department to OrganizationDepartTable. It gives the department identity by id, converts
 * a protobuf department into a model, and holds a raw REPLACE statement for writing rows.
 */
package com.branoro.model;

import android.text.TextUtils;

import com.j256.ormlite.table.DatabaseTable;
import com.branoro.model.pb.PbOrganizationDept;

@DatabaseTable(tableName = "OrganizationDepartTable")
public class OrganizationDepart extends BaseOrganizationDepart {
    /**
     * REPLACE deletes any existing row with the same departmentNumber primary key, then inserts
     * the new one. Values must be bound in the listed column order. visible is not listed, so a
     * replaced row takes the column default for it.
     */
    public static final String sql = "REPLACE INTO \"main\".\"OrganizationDepartTable\" (\"departmentName\", \"departmentNumber\", \"displayId\", \"displayName\", \"isRoot\", \"mail\", \"modifytimestamp\", \"ostyle\", \"parentId\", \"parentName\", \"personIncharge\", \"code\", \"displayNameEn\") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";

    @Override
    public int hashCode() {
        return getId() == null ? super.hashCode() : getId().hashCode();
    }

    @Override
    public boolean equals(Object object) {
        boolean result;
        // Two departments are equal when their departmentNumber ids match. A null id, or an object
        // of another type, falls back to super.equals, matching the hashCode fallback above.
        if (object instanceof OrganizationDepart && getId() != null) {
            result = getId().equals(((OrganizationDepart) object).getId());
        } else {
            result = super.equals(object);
        }
        return result;
    }

    public static OrganizationDepart parseFrom(PbOrganizationDept.Dept pojo) {
        OrganizationDepart model = new OrganizationDepart();
        model.setDepartmentName(pojo.getDepartmentName());
        model.setDepartmentNumber(pojo.getDepartmentNumber());
        // An empty or "0" displayId is stored as "2147483647", the text of Integer.MAX_VALUE, so
        // such departments sort after every other numeric displayId in compareTo.
        model.setDisplayId(! TextUtils.isEmpty(pojo.getDisplayId()) && ! TextUtils.equals(pojo.getDisplayId(), "0") ? pojo.getDisplayId() : String.valueOf(Integer.MAX_VALUE));
        model.setDisplayName(pojo.getDisplayName());
        model.setIsRoot(pojo.getIsRoot());
        model.setMail(pojo.getMail());
        model.setModifytimestamp(pojo.getModifytimestamp());
        model.setOstyle(pojo.getOstyle());
        model.setParentId(pojo.getParentId());
        model.setParentName(pojo.getParentName());
        model.setPersonIncharge(pojo.getPersonIncharge());
        model.setCode(pojo.getCode());
        model.setDisplayNameEn(pojo.getDisplayNameEn());
        return model;
    }

}
