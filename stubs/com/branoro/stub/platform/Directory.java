// Stand-in for the directory data behind the product's platform and organisation servers (see
// PlatformStubServer): departments and employees as the server keeps them, the user record that
// user/get answers with, and the organisation packages (organization/orgs, organization/emps):
// zips of length-delimited protobuf Dept / User records built from these tables.
package com.branoro.stub.platform;

import com.branoro.model.pb.PbOrganizationDept;
import com.branoro.model.pb.PbOrganizationUser;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Directory {

    public static final class Dept {
        public final String number;
        public String name;
        public String nameEn;
        /** parent department number; null for a root */
        public String parentId;
        /** hierarchical code, e.g. "01" then "0101" below it (the access rules match on it) */
        public String code;
        public String mail;
        public String personIncharge;
        public int displayId;
        public long modified = System.currentTimeMillis();

        Dept(String number) {
            this.number = number;
        }
    }

    public static final class Emp {
        public final String uid;
        public String cn;
        public String en;
        public String deptNumber;
        public String mail;
        public String mobile;
        public String telephone;
        public String gender;
        public String position;
        public String positionEn;
        public String employeeNumber;
        public String extras;
        public int displayId;
        public long modified = System.currentTimeMillis();

        Emp(String uid) {
            this.uid = uid;
        }
    }

    private final Map<String, Dept> depts = new LinkedHashMap<>();
    private final Map<String, Emp> emps = new LinkedHashMap<>();

    /** Adds or replaces a department; parentNumber null makes it a root. */
    public synchronized Dept addDept(String number, String name, String parentNumber, String code) {
        Dept d = depts.get(number);
        if (d == null) {
            d = new Dept(number);
            depts.put(number, d);
        }
        d.name = name;
        d.nameEn = name; // the names given here are English, shown when the app's language is not Chinese
        d.parentId = parentNumber;
        d.code = code;
        d.displayId = depts.size();
        d.modified = System.currentTimeMillis();
        return d;
    }

    /** Adds or replaces an employee in a department. */
    public synchronized Emp addEmp(String uid, String cn, String deptNumber) {
        Emp e = emps.get(uid);
        if (e == null) {
            e = new Emp(uid);
            emps.put(uid, e);
        }
        e.cn = cn;
        e.deptNumber = deptNumber;
        e.mail = uid + "@branoro.example";
        e.displayId = emps.size();
        e.modified = System.currentTimeMillis();
        return e;
    }

    public synchronized void removeEmp(String uid) {
        emps.remove(uid);
    }

    public synchronized Emp emp(String uid) {
        return emps.get(uid);
    }

    public synchronized Dept dept(String number) {
        return number == null ? null : depts.get(number);
    }

    public synchronized List<Emp> emps() {
        return new ArrayList<>(emps.values());
    }

    /** Department names from the root down to this one, joined by "/". */
    public synchronized String fullDeptName(String number) {
        StringBuilder sb = new StringBuilder();
        Dept d = depts.get(number);
        int guard = 0;
        while (d != null && guard++ < 64) {
            sb.insert(0, sb.length() == 0 ? d.name : d.name + "/");
            d = d.parentId == null ? null : depts.get(d.parentId);
        }
        return sb.toString();
    }

    /** The userInfo object of user/get (MapUserInfo); the account is known to the server. */
    public synchronized JsonObject userInfo(String account) {
        Emp e = emps.get(account);
        JsonObject u = new JsonObject();
        u.addProperty("uid", account);
        u.addProperty("username", account);
        u.addProperty("name", e != null ? e.cn : account);
        if (e == null) {
            u.addProperty("extras", new JsonObject().toString());
            return u;
        }
        Dept d = depts.get(e.deptNumber);
        u.addProperty("email", e.mail);
        u.addProperty("mobile", e.mobile);
        u.addProperty("sex", e.gender);
        u.addProperty("deptName", d != null ? d.name : null);
        u.addProperty("deptCode", d != null ? d.code : null);
        u.addProperty("fullDeptName", fullDeptName(e.deptNumber));
        u.addProperty("positionName", e.position);
        JsonObject extras = new JsonObject();
        extras.addProperty("employeeNumber", e.employeeNumber);
        extras.addProperty("positionName", e.position);
        u.addProperty("extras", extras.toString());
        return u;
    }

    /** organization/orgs: one file of delimited Dept records (one file = the whole table). */
    public synchronized byte[] deptPackage() throws IOException {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (Dept d : depts.values()) {
            Dept parent = d.parentId == null ? null : depts.get(d.parentId);
            PbOrganizationDept.Dept.Builder b = PbOrganizationDept.Dept.newBuilder()
                    .setDepartmentNumber(d.number)
                    .setDepartmentName(nz(d.name))
                    .setDisplayName(nz(d.name))
                    .setDisplayNameEn(nz(d.nameEn))
                    .setDisplayId(String.valueOf(d.displayId))
                    .setIsRoot(d.parentId == null ? "1" : "0")
                    .setParentId(nz(d.parentId))
                    .setParentName(parent == null ? "" : nz(parent.name))
                    .setCode(nz(d.code))
                    .setMail(nz(d.mail))
                    .setPersonIncharge(nz(d.personIncharge))
                    .setOstyle("")
                    .setModifytimestamp(String.valueOf(d.modified));
            b.build().writeDelimitedTo(records);
        }
        return zip("MideaDept", records.toByteArray());
    }

    /** organization/emps: one file of delimited User records, of the app the request names. */
    public synchronized byte[] empPackage(String appKey) throws IOException {
        ByteArrayOutputStream records = new ByteArrayOutputStream();
        for (Emp e : emps.values()) {
            Dept d = depts.get(e.deptNumber);
            PbOrganizationUser.User.newBuilder()
                    .setUid(e.uid)
                    .setCn(nz(e.cn))
                    .setPy(py(e.cn))
                    .setEn(nz(e.en))
                    .setDepartmentnumber(nz(e.deptNumber))
                    .setDepartmentname(d == null ? "" : nz(d.name))
                    .setDepartmentnameEn(d == null ? "" : nz(d.nameEn))
                    .setCodeDept(d == null ? "" : nz(d.code))
                    .setDisplayId(e.displayId)
                    .setMail(nz(e.mail))
                    .setMobile(nz(e.mobile))
                    .setTelephonenumber(nz(e.telephone))
                    .setGender(nz(e.gender))
                    .setPositionname(nz(e.position))
                    .setPositionnameEn(nz(e.positionEn))
                    .setEmployeenumber(nz(e.employeeNumber))
                    .setEmpstatus("1")
                    .setToAppKey(nz(appKey))
                    .setExtras(nz(e.extras))
                    .setModifytimestamp(String.valueOf(e.modified))
                    .build().writeDelimitedTo(records);
        }
        return zip("MideaUser", records.toByteArray());
    }

    private static byte[] zip(String entry, byte[] content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(content);
        zip.closeEntry();
        zip.close();
        return out.toByteArray();
    }

    /**
     * The name's pinyin as the app reads py: upper case without tones, the whole pinyin first (the
     * member lists sort by it and take its first letter), then the initials when they differ
     * ("陈晓明" -> "CHENXIAOMING CXM"), so a LIKE search finds "chen" and "cxm" alike.
     */
    static String py(String name) {
        if (name == null || name.trim().isEmpty()) return "";
        String whole = PinyinHelper.convertToPinyinString(name.trim(), "", PinyinFormat.WITHOUT_TONE).toUpperCase();
        String initials = PinyinHelper.getShortPinyin(name.trim()).toUpperCase();
        return initials.equals(whole) ? whole : whole + " " + initials;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
