/*
 * Singleton data access for the category table, ordered by its seq column. Each call resolves the
 * helper for the current MapSDK uid, so queries always hit the signed-in user's database.
 */
package com.branoro.map.sdk.database.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.model.CategoryInfo;

import java.sql.SQLException;
import java.util.List;

public class CategoryDao extends BaseDao<CategoryInfo, String> {

    private static CategoryDao instance;
    private ModuleDao newModuleDao;
    private Context context;

    public CategoryDao(Context context) {
        this.context = context;
    }

    /**
     * The singleton is not synchronized, and it keeps the application context so that no Activity
     * is held.
     */
    public static CategoryDao getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryDao(context.getApplicationContext());
            instance.newModuleDao = ModuleDao.getInstance(context);
        }
        return instance;
    }

    @Override
    public Dao<CategoryInfo, String> getDao() throws SQLException {
        // Looked up on every call instead of cached, so a uid change takes effect immediately.
        return MSSqliteOpenHelper.getHelperWithUid(context, MapSDK.getUid()).getNewCategoryDao();
    }

    public List<CategoryInfo> queryAllBySort() throws SQLException {
        QueryBuilder<CategoryInfo, String> queryBuilder = getDao().queryBuilder();
        // Ascending seq: the category with seq 1 comes before the one with seq 2.
        queryBuilder.orderBy("seq", true);
        return queryBuilder.query();
    }

}
