/*
 * Reads and writes the department table in the organization database and builds the lists behind
 * an organization tree browser. A single shared instance fetches its DAO from OrgDatabaseHelper on
 * each call, and user rows are read through OrganizationUserDao. The tree queries return
 * departments and users together as OrganizationNode lists and set each child's parent to the node
 * asked for. User queries match a department's code either exactly, for direct members, or as a
 * prefix, for all members below it. insertDepartment writes a protobuf department straight into
 * the table with REPLACE.
 */
package com.branoro.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.common.sdk.dao.BaseDao;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.OrgDatabaseHelper;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.pb.PbOrganizationDept;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 组织部门数据库操作类
 */

public class OrganizationDepartDao extends BaseDao<OrganizationDepart, String> {

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    private static OrganizationDepartDao INSTANCE = null;

    private OrganizationDepartDao() {
    }

    /**
     * 单例模式
     */
    public static OrganizationDepartDao getInstance() {
        if (INSTANCE == null) {
            synchronized (OrganizationDepartDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OrganizationDepartDao();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public Dao<OrganizationDepart, String> getDao() {
        // Each call goes through OrgDatabaseHelper.getHelper, so it raises that helper's usage
        // count.
        return OrgDatabaseHelper.getHelper(CommonApplication.getAppContext()).getOrganizationDepartDao();
    }

    /**
     * 查询根节点:独立人员及根部门
     */
    public List<OrganizationNode> getRoot(OrganizationNode node) throws SQLException {
        // Users come first, sorted by their own ordering, followed by the root departments in the
        // order the query returns them.
        List<OrganizationNode> list = new ArrayList<>();
        QueryBuilder<OrganizationDepart, String> builder = getDao().queryBuilder();
        // isRoot is compared as the string "1", the same value insertDepartment writes for root
        // departments.
        builder.where().eq("isRoot", "1").and().eq("visible", true);
        List<OrganizationDepart> root = builder.query();
        // Users whose codeDept is "separate" belong to no department and are shown at the top
        // level.
        List<OrganizationUser> personRoot = OrganizationUserDao.getInstance().getDao().queryBuilder().where().eq("codeDept", "separate").and().eq("visible", true).query();
        Collections.sort(personRoot);
        for (OrganizationUser o : personRoot) {
            o.setParent(node);
            list.add(o);
        }
        for (OrganizationDepart item : root) {
            item.setParent(node);
            list.add(item);
        }

        return list;
    }

    /**
     * Looks up by the departmentNumber column and returns the first match, or null if there is
     * none.
     */
    public OrganizationDepart queryForId(String departmentNumber) throws SQLException {
        QueryBuilder<OrganizationDepart, String> builder = getDao().queryBuilder();
        builder.where().eq("departmentNumber", departmentNumber);
        return builder.queryForFirst();
    }

    public List<OrganizationNode> queryChildrenDepart(OrganizationNode node) throws SQLException {
        String departmentNumber = node.getId();
        List<OrganizationNode> list = new ArrayList<>();
        QueryBuilder<OrganizationDepart, String> builder = getDao().queryBuilder();
        builder.where().eq("parentId", departmentNumber).and().eq("visible", true);
        // The final order comes from Collections.sort and OrganizationDepart's own ordering;
        // because that sort is stable, items that compare equal keep this displayId order.
        builder.orderBy("displayId", true);
        List<OrganizationDepart> childreDepart = builder.query();
        Collections.sort(childreDepart);
        for (OrganizationDepart item : childreDepart) {
            item.setParent(node);
            list.add(item);
        }
        return list;
    }

    /**
     * Same query and ordering as queryChildrenDepart, but it returns departments only and does not
     * set their parent.
     */
    public List<OrganizationDepart> queryChildrenDepart2(OrganizationNode node) throws SQLException {
        String departmentNumber = node.getId();
        QueryBuilder<OrganizationDepart, String> builder = getDao().queryBuilder();
        builder.where().eq("parentId", departmentNumber).and().eq("visible", true);
        builder.orderBy("displayId", true);
        List<OrganizationDepart> childreDepart = builder.query();
        Collections.sort(childreDepart);
        return childreDepart;
    }

    /**
     * 查询子部门及部门下的人员
     */
    public List<OrganizationNode> queryChildrenForId(OrganizationNode node) throws SQLException {
        // Returns the child departments first and then the department's own users, each group
        // sorted the same way.
        String departmentNumber = node.getId();
        List<OrganizationNode> list = new ArrayList<>();
        QueryBuilder<OrganizationDepart, String> builder = getDao().queryBuilder();
        builder.where().eq("parentId", departmentNumber).and().eq("visible", true);
        builder.orderBy("displayId", true);
        List<OrganizationDepart> childreDepart = builder.query();
        Collections.sort(childreDepart);
        for (OrganizationDepart item : childreDepart) {
            item.setParent(node);
            list.add(item);
        }

        QueryBuilder<OrganizationUser, String> builder2 = OrganizationUserDao.getInstance().getDao().queryBuilder();
        // Users are matched on their departmentnumber column against the node id, so only the
        // department's direct members are returned.
        builder2.where().eq("departmentnumber", departmentNumber).and().eq("visible", true);
        builder2.orderBy("displayId", true);
        List<OrganizationUser> childreUser = builder2.query();
        Collections.sort(childreUser);
        for (OrganizationUser item : childreUser) {
            item.setParent(node);
            list.add(item);
        }
        return list;
    }


    public List<OrganizationUser> queryDepartmentUsers2(OrganizationNode node) throws SQLException {
        List<OrganizationUser> list = null;
        // Only department nodes are queried; any other node type gets null, not an empty list.
        if (node.getType() == OrganizationNode.NodeType.DEPART) {
            QueryBuilder<OrganizationUser, String> builder = OrganizationUserDao.getInstance().getDao().queryBuilder();
            builder.where().eq("codeDept", node.getCode()).and().eq("visible", true);
            list = builder.query();
        }
        return list;
    }

    public List<OrganizationUser> queryDepartmentUsers(OrganizationNode node) throws SQLException {
        List<OrganizationUser> list = null;
        // Same exact codeDept match as queryDepartmentUsers2, returning only direct members, or
        // null for nodes that are not departments.
        if (node.getType() == OrganizationNode.NodeType.DEPART) {
            QueryBuilder<OrganizationUser, String> builder = OrganizationUserDao.getInstance().getDao().queryBuilder();
            builder.where().eq("codeDept", node.getCode()).and().eq("visible", true);
            list = builder.query();
        }
        return list;
    }

    public List<OrganizationUser> queryDepartmentAllUsers(OrganizationNode node) throws SQLException {
        List<OrganizationUser> list = null;
        if (node.getType() == OrganizationNode.NodeType.DEPART) {
            QueryBuilder<OrganizationUser, String> builder = OrganizationUserDao.getInstance().getDao().queryBuilder();
            // A prefix match: code "A01" becomes the pattern "A01%", which matches every codeDept
            // that begins with A01, including departments nested below it.
            builder.where().like("codeDept", node.getCode() + "%").and().eq("visible", true);
            list = builder.query();
        }
        return list;
    }

    public long queryDepartmentUserCount(OrganizationNode node) throws SQLException {
        // Any node that is not a department reports a count of 1; a department gets the number of
        // visible users under its code prefix.
        long count = 1;
        if (node.getType() == OrganizationNode.NodeType.DEPART) {
            QueryBuilder<OrganizationUser, String> builder = OrganizationUserDao.getInstance().getDao().queryBuilder();
            builder.where().like("codeDept", node.getCode() + "%").and().eq("visible", true);
            count = builder.countOf();
        }
        return count;
    }

    public int deleteAll() throws SQLException {
        // Returns the number of department rows deleted.
        return getDao().deleteBuilder().delete();
    }

    public int deleteDepartment(String departmentNumber) throws SQLException {
        DeleteBuilder<OrganizationDepart, String> builder = getDao().deleteBuilder();
        builder.where().eq("departmentNumber", departmentNumber);
        return builder.delete();
    }

    /**
     * isRoot has three states: null keeps the department's own value, true writes "1" and false
     * writes "0". Because SQLite REPLACE deletes a conflicting row and inserts a new one, columns
     * not listed here, such as visible, go back to their defaults.
     */
    public int insertDepartment(PbOrganizationDept.Dept dept, Boolean isRoot) throws SQLException {
        return getDao().executeRaw(
                "REPLACE INTO \"main\".\"OrganizationDepartTable\" " +
                        "(\"departmentName\", \"departmentNumber\", \"displayId\", \"displayName\", " +
                        "\"isRoot\", \"mail\", \"modifytimestamp\", \"ostyle\", \"parentId\", " +
                        "\"parentName\", \"personIncharge\", \"code\", \"displayNameEn\") " +
                        "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)",
                dept.getDepartmentName(),
                dept.getDepartmentNumber(),
                dept.getDisplayId(),
                dept.getDisplayName(),
                isRoot == null ? dept.getIsRoot() : isRoot ? "1" : "0",
                dept.getMail(),
                dept.getModifytimestamp(),
                dept.getOstyle(),
                dept.getParentId(),
                dept.getParentName(),
                dept.getPersonIncharge(),
                dept.getCode(),
                dept.getDisplayNameEn()
        );
    }
}
