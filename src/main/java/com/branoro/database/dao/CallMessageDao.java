/*
 * Reads and writes call records in the current user's database through BaseDao, fetching the DAO
 * from McDatabaseHelper on each call. Listing returns rows newest first, and saving replaces any
 * rows with the same sId.
 */
package com.branoro.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.branoro.common.sdk.dao.BaseDao;
import com.branoro.database.McDatabaseHelper;
import com.branoro.model.CallMessage;

import java.sql.SQLException;
import java.util.List;

public class CallMessageDao extends BaseDao<CallMessage, Integer> {

    @Override
    public Dao<CallMessage, Integer> getDao() throws SQLException {
        // Goes through McDatabaseHelper.getHelper, so each call raises that helper's usage count.
        return McDatabaseHelper.getHelper().getCallMessageDao();
    }


    @Override
    public List<CallMessage> queryAll() throws SQLException {
        // false sorts timestamp in descending order, so the newest call comes first.
        return getDao().queryBuilder().orderBy("timestamp", false).query();
    }


    /**
     * 保存  编辑
     *
     * @throws SQLException
     */
    public void save(CallMessage informationInfo) throws SQLException {
        if (informationInfo != null) {
            // Deleting by sId first means saving a record twice leaves one row, not a duplicate; a
            // null record is ignored.
            remove(informationInfo.getSId());
            getDao().create(informationInfo);
        }

    }

    /**
     * 删除
     *
     * @throws SQLException
     */
    public void remove(String id) throws SQLException {
        DeleteBuilder<CallMessage, Integer> deleteBuilder = getDao().deleteBuilder();
        deleteBuilder.where().eq("sId", id);
        deleteBuilder.delete();
    }
}
