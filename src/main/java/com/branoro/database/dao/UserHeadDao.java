/*
 * Reads and writes user avatar and signature rows through McDatabaseHelper, throwing SQLException
 * when the helper is absent. Looking up one user never yields null, because a missing row is
 * replaced by UserHeadInfo.build. Writes either upsert a whole entity or change only the sign
 * column by uid.
 */
package com.branoro.database.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.branoro.common.sdk.dao.BaseDao;
import com.branoro.database.McDatabaseHelper;
import com.branoro.model.UserHeadInfo;

import java.sql.SQLException;
import java.util.List;

public class UserHeadDao extends BaseDao<UserHeadInfo, Integer> {

    @Override
    public Dao<UserHeadInfo, Integer> getDao() throws SQLException {
        McDatabaseHelper helper = McDatabaseHelper.getHelper();
        if (helper == null) {
            throw new SQLException("Database helper is not available");
        }
        return helper.getUserHeadDao();
    }

    /**
     * 获取全部的头像集合
     */
    public List<UserHeadInfo> query() throws SQLException {
        QueryBuilder<UserHeadInfo, Integer> builder = getDao().queryBuilder();
        return builder.query();
    }

    /**
     * 获取对应用户的头像信息
     *
     * @param friendLoginName 好友loginname
     */
    public UserHeadInfo query(String friendLoginName) throws SQLException {
        QueryBuilder<UserHeadInfo, Integer> builder = getDao().queryBuilder();
        builder.where().eq("uid", friendLoginName);
        UserHeadInfo headInfo = builder.queryForFirst();
        // When no row has this uid, the result of UserHeadInfo.build is returned instead of null.
        return headInfo == null ? UserHeadInfo.build(friendLoginName) : headInfo;
    }

    /**
     * 存在则更新，不存在则插入
     */
    public int update(UserHeadInfo userHeadInfo) throws SQLException {
        // createOrUpdate decides between insert and update by the entity's id field, not by uid.
        return getDao().createOrUpdate(userHeadInfo).getNumLinesChanged();
    }

    public int updateSignature(String uid, String sign) throws SQLException {
        UpdateBuilder<UserHeadInfo, Integer> builder = getDao().updateBuilder();
        builder.updateColumnValue("sign", sign);
        builder.where().eq("uid", uid);
        // Returns how many rows changed. If no row has this uid, it returns 0 and inserts nothing.
        return builder.update();
    }
}
