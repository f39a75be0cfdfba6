/*
 * Singleton data access for the module table, resolved per call against the current uid's
 * database. insertOrUpdate merges server data with local state, and several update builders flip
 * single columns. queryForEffective joins modules to categories through a raw SQL query, which
 * ModuleRowMapper turns back into ModuleInfo objects. The deprecated flag ties these together:
 * deprecateAll marks every row, insertOrUpdate clears the flag for each module it writes, and the
 * query methods skip rows that are still deprecated.
 */
package com.branoro.map.sdk.database.dao;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.branoro.common.sdk.log.MLog;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.model.ModuleInfo;

import java.sql.SQLException;
import java.util.List;

public class ModuleDao extends BaseDao<ModuleInfo, String> {

    private static ModuleDao instance;
    private Context context;

    public ModuleDao(Context context) {
        this.context = context;
    }

    /**
     * Lazily created and not synchronized. It keeps the application context.
     */
    public static ModuleDao getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new ModuleDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public Dao<ModuleInfo, String> getDao() throws SQLException {
        return MSSqliteOpenHelper.getHelperWithUid(context, MapSDK.getUid()).getNewModuleDao();
    }

    /**
     * Looks up an existing row by identifier. A new module is inserted as not deprecated. An
     * existing one is overwritten with the incoming data, except that local state, taskCount and
     * old-version tracking are carried over from the stored row.
     */
    public void insertOrUpdate(ModuleInfo moduleInfo) throws SQLException {
        QueryBuilder<ModuleInfo, String> queryBuilder = getDao().queryBuilder();
        queryBuilder.where().eq("identifier", moduleInfo.getIdentifier());
        ModuleInfo module = queryBuilder.queryForFirst();
        if (module == null) {
            moduleInfo.setDisplayType(moduleInfo.getDisplayType());
            moduleInfo.setDeprecated(false);
            moduleInfo.setHidden(moduleInfo.isHidden());
            getDao().create(moduleInfo);
        } else {
            // Old-version tracking: if the stored build is "10" and the incoming build is "11",
            // the old build becomes "10" along with the stored version. If both builds are "11",
            // the stored old values are kept, so repeated syncs do not lose the previous build.
            if (!TextUtils.equals(module.getBuildNo(), moduleInfo.getBuildNo())) {
                moduleInfo.setOldBuildNo(module.getBuildNo());
                moduleInfo.setOldVersion(module.getVersion());
            } else {
                moduleInfo.setOldBuildNo(module.getOldBuildNo());
                moduleInfo.setOldVersion(module.getOldVersion());
            }
            // State and badge count are local data that the incoming object does not carry
            // reliably, so the stored values win.
            moduleInfo.setState(module.getState());
            moduleInfo.setTaskCount(module.getTaskCount());
            moduleInfo.setDeprecated(false);
            moduleInfo.setHidden(moduleInfo.isHidden());
            getDao().update(moduleInfo);
        }
    }

    public List<ModuleInfo> queryForFavorite() throws SQLException {
        QueryBuilder<ModuleInfo, String> queryBuilder = getDao().queryBuilder();
        // Favorites are visible, non-deprecated rows with displayType below 3. addFavorite sets 2
        // and removeFavorite sets 3.
        queryBuilder.where().eq("hidden", false).and()
                .lt("displayType", 3)
                .and().eq("deprecated", false);
        // Descending seq order.
        queryBuilder.orderBy("seq", false);
        return queryBuilder.query();
    }

    public ModuleInfo queryForIdentifier(String id) throws SQLException {
        return getDao().queryForId(id);
    }

    public void setState(String identifier, int state) {
        try {
            UpdateBuilder<ModuleInfo, String> updateBuilder = getDao().updateBuilder();
            updateBuilder.where().eq("identifier", identifier);
            updateBuilder.updateColumnValue("state", state);
            updateBuilder.update();
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /**
     * Marks every row deprecated, with no where clause. Rows that a following insertOrUpdate does
     * not touch stay hidden from the favorite, effective and auto-download queries.
     */
    public void deprecateAll() {
        try {
            UpdateBuilder<ModuleInfo, String> updateBuilder = getDao().updateBuilder();
            updateBuilder.updateColumnValue("deprecated", true);
            updateBuilder.update();
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    public List<ModuleInfo> queryForEffective() throws SQLException {

        // An inner join on ModuleTable.categoryName = CategoryTable.name drops modules whose
        // category does not exist. It keeps visible, non-deprecated rows, sorted by category seq
        // and then by module sort, and exposes the category alias as categoryAlias for the mapper.
        GenericRawResults<ModuleInfo> rawResults = getDao().queryRaw(
                String.format("SELECT %s.*, %s.%s AS categoryAlias FROM %s INNER JOIN %s WHERE %s.%s = %s.%s AND %s.%s == 0 AND %s.%s == 0 " +
                                "ORDER BY %s.%s ASC , %s.%s ASC ;",
                        "ModuleTable", "CategoryTable", "alias", "ModuleTable", "CategoryTable",
                        "ModuleTable", "categoryName", "CategoryTable", "name",
                        "ModuleTable", "deprecated", "ModuleTable", "hidden",
                        "CategoryTable", "seq", "ModuleTable", "sort"),
                new ModuleRowMapper(this));
        return rawResults.getResults();
    }

    /**
     * Non-deprecated modules flagged for auto download, in ascending seq order.
     */
    public List<ModuleInfo> queryForAutoDownload() throws SQLException {
        QueryBuilder<ModuleInfo, String> queryBuilder = getDao().queryBuilder();
        queryBuilder.where().eq("deprecated", false).and()
                .eq("autoDownload", true);
        queryBuilder.orderBy("seq", true);
        return queryBuilder.query();
    }

    public void addFavorite(ModuleInfo moduleInfo) throws SQLException {
        UpdateBuilder<ModuleInfo, String> updateBuilder = getDao().updateBuilder();
        updateBuilder.where().eq("identifier", moduleInfo.getIdentifier());
        updateBuilder.updateColumnValue("displayType", 2);
        // Java evaluates (-1 * millis) % 100000000, so seq lies in (-100000000, 0]. For example,
        // millis 12345678901 gives -45678901.
        updateBuilder.updateColumnValue("seq", -1L * System.currentTimeMillis() % 100000000L);
        updateBuilder.update();
    }

    public void removeFavorite(ModuleInfo moduleInfo) throws SQLException {
        UpdateBuilder<ModuleInfo, String> updateBuilder = getDao().updateBuilder();
        updateBuilder.where().eq("identifier", moduleInfo.getIdentifier());
        // Clearing state along with the display type resets the module's local state when it
        // leaves favorites.
        updateBuilder.updateColumnValue("displayType", 3);
        updateBuilder.updateColumnValue("state", 0);
        updateBuilder.update();
    }

    public List<ModuleInfo> queryForAutoUpdate() throws SQLException {
        QueryBuilder<ModuleInfo, String> queryBuilder = getDao().queryBuilder();
        // The condition is (autoUpdate, or state 5, or displayType below 3) AND not deprecated.
        // The group is built inside and() before the deprecated check is added.
        Where<ModuleInfo, String> where = queryBuilder.where();
        where.and(where.eq("autoUpdate", true)
                        .or().eq("state", 5)
                        .or().lt("displayType", 3),
                where.eq("deprecated", false));
        // where.query() runs the same QueryBuilder, so this ordering applies: visible rows first,
        // then descending seq.
        queryBuilder.orderBy("hidden", true);
        queryBuilder.orderBy("seq", false);
        return where.query();
    }

    public void convertVersion(ModuleInfo moduleInfo) {
        try {
            UpdateBuilder<ModuleInfo, String> updateBuilder = getDao().updateBuilder();
            updateBuilder.where().eq("identifier", moduleInfo.getIdentifier());
            // Copies the current version and build into the old columns, which marks the installed
            // build as up to date. Errors are only logged.
            updateBuilder.updateColumnValue("oldVersion", moduleInfo.getVersion());
            updateBuilder.updateColumnValue("oldBuildNo", moduleInfo.getBuildNo());
            updateBuilder.update();
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    public void updateBadgeCount(String identifier, int taskCount) {

        try {
            UpdateBuilder<ModuleInfo, String> updateBuilder = getDao().updateBuilder();
            updateBuilder.where().eq("identifier", identifier);
            // Updates only the badge column for the identifier. An unknown identifier updates no
            // rows, and errors are logged, not thrown.
            updateBuilder.updateColumnValue("taskCount", taskCount);
            updateBuilder.update();
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
