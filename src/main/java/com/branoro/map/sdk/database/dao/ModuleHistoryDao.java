/*
 * Data access for per-module usage history, holding an open count and a last-opened time for each
 * module. It runs against the current uid's database and relies on ModuleDao for joins and
 * subqueries on the module table. increaseCount is the write path: it creates the row on the first
 * open and then bumps the count.
 */
package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class ModuleHistoryDao extends BaseDao<ModuleHistoryInfo, Integer> {

    private Context context;

    private static ModuleHistoryDao instance;
    ModuleDao mModuleDao;

    private ModuleHistoryDao(Context context) {
        this.context = context;
    }

    /**
     * Lazily created and not synchronized. init runs only once the instance exists, so the
     * ModuleDao dependency is ready before any query.
     */
    public static ModuleHistoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleHistoryDao(context.getApplicationContext());
            instance.init();
        }
        return instance;
    }

    private void init() {
        mModuleDao = ModuleDao.getInstance(context);
    }

    @Override
    public Dao<ModuleHistoryInfo, Integer> getDao() throws SQLException {
        return MSSqliteOpenHelper.getHelperWithUid(context, MapSDK.getUid()).getModuleHistoryDao();
    }


    public ModuleHistoryInfo queryForModuleId(String identifier) throws SQLException {
        QueryBuilder<ModuleHistoryInfo, Integer> queryBuilder = getDao().queryBuilder();
        queryBuilder.where().eq("identifier", identifier);
        return queryBuilder.queryForFirst();
    }

    public List<ModuleHistoryInfo> queryForCount(long limit) throws SQLException {
        QueryBuilder<ModuleHistoryInfo, Integer> queryBuilder = getDao().queryBuilder();
        // The most-used modules first, with at most limit rows.
        queryBuilder.orderBy("count", false);
        queryBuilder.limit(limit);
        return queryBuilder.query();
    }

    public List<ModuleHistoryInfo> queryForLastTime(long limit) throws SQLException {
        QueryBuilder<ModuleHistoryInfo, Integer> queryBuilder = getDao().queryBuilder();
        // ORMLite joins through the foreign module field, so only history rows with a matching
        // module row are returned, newest lastTime first.
        queryBuilder.join(mModuleDao.getDao().queryBuilder());
        queryBuilder.orderBy("lastTime", false);
        queryBuilder.limit(limit);
        return queryBuilder.query();
    }

    public void deleteAll() throws SQLException {

        DeleteBuilder<ModuleHistoryInfo, Integer> deleteBuilder = getDao().deleteBuilder();
        QueryBuilder<ModuleInfo, String> innerQuery = mModuleDao.getDao().queryBuilder();
        // The subquery selects every module identifier, so this deletes the history rows that
        // point at an existing module. History for modules no longer in the module table is kept.
        deleteBuilder.where().in("identifier", innerQuery.selectColumns("identifier"));
        deleteBuilder.delete();
    }

    public void deleteForModuleId(int id) throws SQLException {

        DeleteBuilder<ModuleHistoryInfo, Integer> deleteBuilder = getDao().deleteBuilder();
        deleteBuilder.where().eq("identifier", id);
        deleteBuilder.delete();
    }

    /**
     * Returns the number of rows written: the updated row count when history exists, otherwise the
     * count from create.
     */
    public int increaseCount(ModuleInfo moduleInfo) throws SQLException {

        int result;
        // A missing row starts at count 1. An existing row with count 4 becomes 5, and lastTime is
        // refreshed in both cases.
        ModuleHistoryInfo old = queryForModuleId(moduleInfo.getIdentifier());
        if (old != null) {
            old.setCount(old.getCount() + 1);
            old.setLastTime(new Date());
            result = old.update();
        } else {

            old = new ModuleHistoryInfo();
            old.setModule(moduleInfo);
            old.setCount(1);
            old.setLastTime(new Date());
            result = getDao().create(old);
        }

        return result;
    }
}
