/*
 * Reads and writes chat session rows through McDatabaseHelper, whose helper can be absent. getDao
 * turns that case into an SQLException, so every method here fails the same way. Most list and
 * single-row queries put pinned sessions (isTop) first, then sort by last descending. Updates
 * select rows by id or sid and change only the columns they name, leaving the rest of the row
 * untouched.
 */
package com.branoro.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.branoro.common.sdk.dao.BaseDao;
import com.branoro.database.McDatabaseHelper;
import com.branoro.model.SessionInfo;
import com.branoro.type.SessionType;

import java.sql.SQLException;
import java.util.List;

public class SessionDao extends BaseDao<SessionInfo, Integer> {

    private static SessionDao sessionDao;

    /**
     * Builds the instance on first call. There is no locking around the null check.
     */
    public static SessionDao getInstance() {
        if (sessionDao == null) {
            sessionDao = new SessionDao();
        }
        return sessionDao;
    }

    private SessionDao() {
    }

    @Override
    public Dao<SessionInfo, Integer> getDao() throws SQLException {
        // The helper is fetched again for the return, so the check and the use are two separate
        // calls.
        if (McDatabaseHelper.getHelper() == null) {
            throw new SQLException("McDatabaseHelper.getHelper() == null; 可能用户已退出登录");
        }
        return McDatabaseHelper.getHelper().getSessionDao();
    }

    /**
     * 根据sid查找会话
     */
    public SessionInfo query(String sid) throws SQLException {
        // Several rows may share a sid; ordering by last descending returns the most recent one.
        QueryBuilder<SessionInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("sid", sid);
        builder.orderBy("last", false);
        return builder.queryForFirst();
    }

    @Override
    public List<SessionInfo> queryAll() throws SQLException {
        QueryBuilder<SessionInfo, Integer> builder = getDao().queryBuilder();
        // Despite its name, this returns only sessions whose aid_type is 0.
        builder.where().eq("aid_type", 0);
        builder.orderBy("isTop", false).orderBy("last", false);
        return builder.query();
    }

    public List<SessionInfo> queryByAidType(int aid_type) throws SQLException {
        QueryBuilder<SessionInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("aid_type", aid_type);
        builder.orderBy("isTop", false).orderBy("last", false);
        return builder.query();
    }

    public List<SessionInfo> queryByAidTypeAndAt(int aid_type) throws SQLException {
        QueryBuilder<SessionInfo, Integer> builder = getDao().queryBuilder();
        // A session with hasAt true is included whatever its aid_type.
        builder.where().eq("aid_type", aid_type).or().eq("hasAt", true);
        builder.orderBy("isTop", false).orderBy("last", false);
        return builder.query();
    }

    /**
     * 查询显示中的群会话，按groupId分组
     */
    public List<SessionInfo> query() throws SQLException {
        QueryBuilder<SessionInfo, Integer> builder = getDao().queryBuilder();
        builder.where().isNotNull("groupId").and().eq("isShown", true);
        // Grouping leaves one row per groupId, and the ordering is applied to those grouped rows.
        builder.groupBy("groupId");
        builder.orderBy("isTop", false);
        builder.orderBy("last", false);
        return builder.query();
    }

    /**
     * 根据SessionType查找会话
     */
    public SessionInfo query(SessionType type) throws SQLException {
        QueryBuilder<SessionInfo, Integer> builder = getDao().queryBuilder();
        // Matches on the enum ordinal, so reordering the SessionType constants changes which
        // stored rows match.
        builder.where().eq("typeOrdinal", type.ordinal()).and().eq("isShown", true);
        builder.orderBy("isTop", false);
        builder.orderBy("last", false);
        return builder.queryForFirst();
    }

    /**
     * 根据群会话Id查询
     */
    public List<SessionInfo> queryListByGroupId(String groupId) throws SQLException {
        QueryBuilder<SessionInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("groupId", groupId).and().eq("isShown", true);
        builder.orderBy("isTop", false);
        builder.orderBy("last", false);
        return builder.query();
    }

    /**
     * 保存会话
     */
    public void save(SessionInfo sessionInfo) throws SQLException {
        if (sessionInfo == null)
            return;
        // create always inserts. A null session is skipped without error.
        getDao().create(sessionInfo);
    }

    public void save(List<SessionInfo> sessionInfoList) throws SQLException {
        // Each session is created separately with no transaction, so an exception partway leaves
        // the earlier ones stored.
        for (SessionInfo sessionInfo : sessionInfoList) {
            save(sessionInfo);
        }
    }

    /**
     * 根据id更新serviceNo和groupId
     */
    public int update(SessionInfo sessionInfo) throws SQLException {
        // Only serviceNo and groupId change, on the row whose id matches.
        UpdateBuilder<SessionInfo, Integer> builder = getDao().updateBuilder();
        builder.where().eq("id", sessionInfo.getId());
        builder.updateColumnValue("serviceNo", sessionInfo.getServiceNo());
        builder.updateColumnValue("groupId", sessionInfo.getGroupId());
        return builder.update();
    }

    /**
     * 根据id更新last、类型、serviceNo、groupId、isShown和extra
     */
    public int updateInfo(SessionInfo sessionInfo) throws SQLException {
        UpdateBuilder<SessionInfo, Integer> builder = getDao().updateBuilder();
        builder.where().eq("id", sessionInfo.getId());
        builder.updateColumnValue("last", sessionInfo.getLast());
        // The type is stored as its ordinal, so getType() must not be null here. name, isTop and
        // uid are not written.
        builder.updateColumnValue("typeOrdinal", sessionInfo.getType().ordinal());
        builder.updateColumnValue("serviceNo", sessionInfo.getServiceNo());
        builder.updateColumnValue("groupId", sessionInfo.getGroupId());
        builder.updateColumnValue("isShown", sessionInfo.isShown());

        builder.updateColumnValue("extra", sessionInfo.getExtra());

        return builder.update();
    }

    /**
     * 根据sessionInfo中的id删除会话
     */
    public void delete(SessionInfo sessionInfo) throws SQLException {
        DeleteBuilder<SessionInfo, Integer> builder = getDao().deleteBuilder();
        builder.where().eq("id", sessionInfo.getId());
        builder.delete();
    }

    /**
     * 根据sid删除会话
     */
    public void delete(String sid) throws SQLException {
        DeleteBuilder<SessionInfo, Integer> builder = getDao().deleteBuilder();
        builder.where().eq("sid", sid);
        builder.delete();
    }

    public void delete() throws SQLException {
        DeleteBuilder<SessionInfo, Integer> builder = getDao().deleteBuilder();
        // No where clause, so every session row is removed.
        builder.delete();
    }

    /**
     * 取会话表的行数
     *
     * @return 会话表的行数
     */
    public long getCount() throws SQLException {
        // Counts every row, including hidden sessions and every aid_type.
        return getDao().queryBuilder().countOf();
    }

    /**
     * 根据sid更新会话名称
     */
    public int updateSessionName(String sid, String name) throws SQLException {
        UpdateBuilder<SessionInfo, Integer> builder = getDao().updateBuilder();
        builder.where().eq("sid", sid);
        builder.updateColumnValue("name", name);
        return builder.update();
    }

    /**
     * 获得显示中会话的Uid
     *
     * @return 以分号结尾拼接的Uid
     */
    public String getLastUidString() throws SQLException {

        // distinct applies to whole rows, not to uid, so a uid shared by two shown sessions
        // appears twice.
        List<SessionInfo> sessionInfoList = getDao().queryBuilder().distinct().where()
                .eq("isShown", true)
                .and()
                .isNotNull("uid")
                .query();


        StringBuilder sb = new StringBuilder();

        for (SessionInfo sessionInfo : sessionInfoList) {
            sb.append(sessionInfo.getUid()).append(";");
        }

        // For uids "a" and "b" the result is "a;b;". With no matching sessions it is "".
        return sb.toString();
    }

    public void toggleTopSession(String sid, boolean isTop) throws SQLException {
        UpdateBuilder<SessionInfo, Integer> builder = getDao().updateBuilder();
        // Every row carrying this sid is pinned or unpinned.
        builder.where().eq("sid", sid);
        builder.updateColumnValue("isTop", isTop);
        builder.update();
    }
}
