/*
 * Binds a user to OrganizationUserTable. Equality and hash follow uid alone. parseFrom copies a
 * protobuf user into a new instance field by field. sql is a REPLACE statement whose column list
 * fixes the order in which values must be bound.
 */
package com.branoro.model;

import com.j256.ormlite.table.DatabaseTable;
import com.branoro.model.pb.PbOrganizationUser;

@DatabaseTable(tableName = "OrganizationUserTable")
public class OrganizationUser extends BaseOrganizationUser {

	@Override
	public int hashCode() {
		return getId() != null ? getId().hashCode() : super.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		boolean result;
		// Rows with the same uid but different departmentnumber count as equal here, so a HashSet
		// of users keeps only one of them.
		if (object instanceof OrganizationUser && getId() != null) {
			result = getId().equals(((OrganizationUser) object).getId());
		} else {
			result = super.equals(object);
		}
		return result;
	}

	public static final String SEPARATE_FLAG = "separate";

	public static OrganizationUser parseFrom(PbOrganizationUser.User pojo) {
		OrganizationUser orgUser = new OrganizationUser();
		orgUser.setCn(pojo.getCn());
		orgUser.setCompanyname(pojo.getCompanyname());
		orgUser.setCompanynumber(pojo.getCompanynumber());
		orgUser.setDepartmentname(pojo.getDepartmentname());
		orgUser.setDepartmentnumber(pojo.getDepartmentnumber());
		// A displayId of 0 is stored as String.valueOf(Integer.MAX_VALUE), which places that user
		// after every user with a positive displayId under compareTo.
		orgUser.setDisplayId(String.valueOf(pojo.getDisplayId() == 0 ? Integer.MAX_VALUE : pojo.getDisplayId()));
		orgUser.setEmployeenumber(pojo.getEmployeenumber());
		orgUser.setEmpstatus(pojo.getEmpstatus());
		orgUser.setGender(pojo.getGender());
		orgUser.setMail(pojo.getMail());
		orgUser.setManager(pojo.getManager());
		orgUser.setMobile(pojo.getMobile());
		orgUser.setModifytimestamp(pojo.getModifytimestamp());
		orgUser.setPosition(pojo.getPosition());
		orgUser.setPositionname(pojo.getPositionname());
		orgUser.setPositiontype(pojo.getPositiontype());
		orgUser.setPy(pojo.getPy());
		orgUser.setRank(pojo.getRank());
		orgUser.setTelephonenumber(pojo.getTelephonenumber());
		orgUser.setUid(pojo.getUid());
        orgUser.setContactExtras(pojo.getContactExtras());
        orgUser.setExtras(pojo.getExtras());
		orgUser.setCodeDept(pojo.getCodeDept());
		orgUser.setAppkey(pojo.getToAppKey());
		orgUser.setEn(pojo.getEn());
		orgUser.setDepartmentnameEn(pojo.getDepartmentnameEn());
		orgUser.setPositionNameEn(pojo.getPositionnameEn());
		return orgUser;
	}

	/**
	 * REPLACE first deletes any row whose uid and departmentnumber pair matches through the unique
	 * index, then inserts. visible is not listed, so the new row takes the column default for it.
	 */
	public static final String sql = "REPLACE INTO \"main\".\"OrganizationUserTable\" (\"cn\", \"companyname\", \"companynumber\", \"departmentname\", \"departmentnumber\", \"displayId\", \"employeenumber\", \"empstatus\", \"gender\", \"mail\", \"manager\", \"mobile\", \"modifytimestamp\", \"position\", \"positionname\", \"positiontype\", \"py\", \"rank\", \"telephonenumber\", \"uid\", \"contactExtras\", \"extras\", \"codeDept\", \"appkey\", \"en\", \"departmentnameEn\", \"positionnameEn\") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";


}
