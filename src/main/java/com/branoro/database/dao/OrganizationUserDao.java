/*
 * Serves organization-user lookups and writes from the table reached through OrgDatabaseHelper
 * with the application context. One shared instance keeps an LRU cache keyed by uid joined with
 * appkey. Only searchUserByUid fills that cache, and only clearCache empties it, so rows changed
 * by deleteAll, deleteUser or insertUser can still come back from the cache until clearCache runs.
 * Keyword search uses raw SQL that joins the contact table to rank its hits. insertUser writes
 * protobuf users with REPLACE, so a row that clashes with an existing one overwrites it.
 */
package com.branoro.database.dao;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.LruCache;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.branoro.common.sdk.dao.BaseDao;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.OrgDatabaseHelper;
import com.branoro.model.OrganizationUser;
import com.branoro.model.pb.PbOrganizationUser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrganizationUserDao extends BaseDao<OrganizationUser, String> {

    private static OrganizationUserDao INSTANCE = null;
    /**
     * Holds at most 1000 users, because LruCache counts entries unless sizeOf is overridden. The
     * key is the plain concatenation uid + appkey, so a lookup with a null appkey is stored under
     * a key ending in "null".
     */
    private LruCache<String, OrganizationUser> cache = new LruCache<>(1000);

    private OrganizationUserDao() {

    }

    /**
     * Creates the instance lazily. The second null check inside the lock stops a thread that
     * waited on the lock from building a second instance after another thread already built one.
     */
    public static OrganizationUserDao getInstance() {
        if (INSTANCE == null) {
            synchronized (OrganizationUserDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new OrganizationUserDao();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public Dao<OrganizationUser, String> getDao() {
        // Resolves the DAO through the helper on every call instead of keeping a reference in a
        // field.
        return OrgDatabaseHelper.getHelper(CommonApplication.getAppContext()).getOrganizationUserDao();
    }

    /**
     * 此方法已过期 请使用{@link #searchUserByUid(String, String)}
     */
    @Deprecated
    public OrganizationUser queryForId(@NonNull String uid) {
        // Passing a null appkey makes searchUserByUid match the uid under any appkey.
        return searchUserByUid(uid, null);
    }

    @Deprecated
    @Nullable
    public OrganizationUser queryForId(@NonNull String uid, @Nullable String appkey) {
        return searchUserByUid(uid, appkey);
    }

    @Nullable
    public String[] queryNamesForIds(String... ids) throws SQLException {
        // Grouping by uid and selecting only cn gives one name per distinct matching uid. Ids with
        // no row add nothing, so the array can be shorter than ids. Its order follows the query
        // result, not the order of ids.
        List<OrganizationUser> list = getDao().queryBuilder().groupBy("uid").selectColumns("cn").where().in("uid", (Object[]) ids).query();
        int len = list.size();
        String[] cns = new String[len];
        for (int i = 0; i < len; i++) {
            cns[i] = list.get(i).getCn();
        }
        return cns;
    }


    /**
     * 通过关键字查找用户
     *
     * @param keyword 关键字
     * @return 结果列表
     * @throws SQLException
     */
    public List<OrganizationUser> queryListByKeyword(String keyword, String friends) throws SQLException {
        // Uses limit 1 and offset 0, so this overload returns at most one user.
        return queryListByKeyword(keyword, friends, 1, 0);

    }

    /**
     * 模糊查询用户们
     */
    public List<OrganizationUser> queryListByKeyword(String keyword, String friends, long limit, long offset) throws SQLException {
        List<OrganizationUser> list = new ArrayList<>();
        try {
            // The first parameter, friends, is read as a list of uids each ended by ';'. priority
            // is 1 when it contains the row's uid followed by ';'. For example, friends "a1;b2;"
            // with uid "b2" matches '%b2;%', which gives priority 1. SessionDao.getLastUidString
            // builds strings in this format. keyword is bound unchanged into all eight LIKE tests,
            // so any % wildcards must already be in it. The LEFT JOIN keeps users with no contact
            // row; their createTime is NULL, and SQLite sorts NULL last under DESC.
            Cursor cursor = OrgDatabaseHelper.getHelper(CommonApplication.getAppContext()).getReadableDatabase().rawQuery("SELECT OrganizationUserTable.*," +
                            "ContactTable.createTime, ? LIKE '%'||OrganizationUserTable.uid||';%' AS priority FROM OrganizationUserTable " +
                            "LEFT JOIN ContactTable ON ContactTable.fUid = OrganizationUserTable.uid " +
                            "WHERE OrganizationUserTable.uid LIKE ? OR OrganizationUserTable.py LIKE ? " +
                            "OR OrganizationUserTable.cn LIKE ? OR OrganizationUserTable.en LIKE ? " +
                            "OR OrganizationUserTable.employeenumber LIKE ? OR OrganizationUserTable.mobile LIKE ? " +
                            "OR OrganizationUserTable.telephonenumber LIKE ? OR OrganizationUserTable.mail LIKE ? " +
                            "ORDER BY ContactTable.createTime DESC ,priority DESC ,OrganizationUserTable.mail ASC " +
                            "LIMIT ? OFFSET ? " +
                            "COLLATE NOCASE"
                    , new String[]{friends, keyword, keyword, keyword, keyword, keyword, keyword, keyword, keyword, String.valueOf(limit), String.valueOf(offset)});

            // Only six columns are copied into each user, so every other field keeps its default
            // value.
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        OrganizationUser user = new OrganizationUser();
                        user.setCn(cursor.getString(cursor.getColumnIndex("cn")));
                        user.setEn(cursor.getString(cursor.getColumnIndex("en")));
                        user.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                        user.setPositionname(cursor.getString(cursor.getColumnIndex("positionname")));
                        user.setPositionNameEn(cursor.getString(cursor.getColumnIndex("positionnameEn")));
                        user.setAppkey(cursor.getString(cursor.getColumnIndex("appkey")));
                        list.add(user);
                    }
                }
                cursor.close();
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed, and the users read before it are still
            // returned.
            MLog.e(ex);
        }
        return list;
    }

    /**
     * Wraps keyword in % so that a substring of cn or uid matches. On SQLException the empty list
     * is returned.
     */
    public List<OrganizationUser> searchUserByName(String keyword) {
        List<OrganizationUser> list = new ArrayList<>();
        try {
            list = OrganizationUserDao.getInstance().getDao()
                    .queryBuilder()
                    .where()
                    .like("cn", "%" + keyword + "%")
                    .or()
                    .like("uid", "%" + keyword + "%")
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Nullable
    public OrganizationUser searchUserByUid(@NonNull String uid, @Nullable String appkey) {
        // A null or empty uid returns null before the cache or the database is touched.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        try {
            // For uid "u1", appkey null gives key "u1null" and appkey "k" gives "u1k". An empty
            // appkey gives "u1", which is a different entry from the null case even though both
            // run the same query.
            OrganizationUser user = cache.get(uid + appkey);
            if (user != null) {
                return user;
            }
            // With no appkey, the first row having this uid is taken, whatever its appkey.
            if (TextUtils.isEmpty(appkey)) {
                user = OrganizationUserDao.getInstance().getDao()
                        .queryBuilder()
                        .where()
                        .eq("uid", uid)
                        .queryForFirst();
            } else {
                user = OrganizationUserDao.getInstance().getDao()
                        .queryBuilder()
                        .where()
                        .eq("uid", uid)
                        .and()
                        .eq("appkey", appkey)
                        .queryForFirst();
            }
            // Misses are not cached, so an unknown uid queries the database on every call.
            if (user != null) {
                cache.put(uid + appkey, user);
            }
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearCache() {
        cache.evictAll();
    }

    /**
     * Returns the number of rows removed. The cache is left as it was.
     */
    public int deleteAll() throws SQLException {
        DeleteBuilder<OrganizationUser, String> builder = getDao().deleteBuilder();
        return builder.delete();
    }

    /**
     * A row is removed only when both uid and employeenumber match.
     */
    public int deleteUser(String uid, String employeenumber) throws SQLException {
        DeleteBuilder<OrganizationUser, String> builder = getDao().deleteBuilder();
        builder.where().eq("uid", uid).and().eq("employeenumber", employeenumber);
        return builder.delete();
    }

    /**
     * Returns the affected-row count from executeRaw. REPLACE deletes any row that conflicts on a
     * unique key of the table before inserting the new one.
     */
    public int insertUser(PbOrganizationUser.User user, boolean separate) throws SQLException {
        Dao<OrganizationUser, String> organizationUserDao = getDao();
        // REPLACE插入新行或覆盖已存在的行
        String sql = "REPLACE INTO \"main\".\"OrganizationUserTable\" (\"cn\", \"companyname\", \"companynumber\", \"departmentname\", \"departmentnumber\", \"displayId\", \"employeenumber\", \"empstatus\", \"gender\", \"mail\", \"manager\", \"mobile\", \"modifytimestamp\", \"position\", \"positionname\", \"positiontype\", \"py\", \"rank\", \"telephonenumber\", \"uid\", \"contactExtras\", \"extras\", \"codeDept\", \"appkey\", \"en\", \"departmentnameEn\", \"positionnameEn\")"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // Arguments bind to the placeholders by position, so they must stay in the column list's
        // order. displayId is turned into a string by concatenation. When separate is true,
        // codeDept stores the literal "separate". The appkey column takes getToAppKey.
        return organizationUserDao.executeRaw(sql, user.getCn(), user.getCompanyname(), user.getCompanynumber(),
                user.getDepartmentname(), user.getDepartmentnumber(), "" + user.getDisplayId(),
                user.getEmployeenumber(), user.getEmpstatus(),
                user.getGender(), user.getMail(), user.getManager(), user.getMobile(),
                user.getModifytimestamp(), user.getPosition(), user.getPositionname(),
                user.getPositiontype(), user.getPy(), user.getRank(), user.getTelephonenumber(),
                user.getUid(), user.getContactExtras(), user.getExtras(), separate ? "separate" : user.getCodeDept(),
                user.getToAppKey(), user.getEn(), user.getDepartmentnameEn(), user.getPositionnameEn());
    }
}
