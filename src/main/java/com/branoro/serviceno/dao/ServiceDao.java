/*
 * Reads and writes ServiceInfo rows in the per-user service database, getting the Dao on every
 * call through the helper singleton, which is keyed by the application's last uid. Lookups match
 * on the sid column, and the active lookups also require isBlock and isDeleted to equal 0.
 */
package com.branoro.serviceno.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.dao.helper.ServiceDatabaseHelper;
import com.branoro.serviceno.info.ServiceInfo;

import java.sql.SQLException;
import java.util.List;

public class ServiceDao extends BaseDao2<ServiceInfo, Integer> {

    private Context context;

    public ServiceDao(Context context) {
        this.context = context;
    }

    @Override
    public Dao<ServiceInfo, Integer> getDao() throws SQLException {
        // The uid only picks the database file when no helper exists yet; once a helper is open, a
        // call with a different uid still returns that same helper.
        return ServiceDatabaseHelper.getInstance(context, getCurrentUid()).getServiceInfoDao();
    }

    private String getCurrentUid() {
        return ((CommonApplication) context.getApplicationContext()).getLastUid();
    }

    public long countByServiceId(Integer serviceId) throws SQLException {
        QueryBuilder<ServiceInfo, Integer> query = getDao().queryBuilder();
        query.where().eq("sid", serviceId);
        return query.countOf();
    }

    public List<ServiceInfo> findActive() throws SQLException {
        QueryBuilder<ServiceInfo, Integer> query = getDao().queryBuilder();
        query.where().eq("isBlock", 0).and().eq("isDeleted", 0); //未拉黑且未删除
        return query.query();
    }

    public ServiceInfo findByServiceId(Integer serviceId) throws SQLException {
        QueryBuilder<ServiceInfo, Integer> query = getDao().queryBuilder();
        query.where().eq("sid", serviceId).and().eq("isBlock", 0).and().eq("isDeleted", 0);
        // Returns null when no active row matches; if several match, the first row the query
        // returns is used.
        return query.queryForFirst();
    }

    public void saveIfAbsent(ServiceInfo serviceInfo) throws SQLException {
        // Any row with this sid prevents the insert, even one that is blocked or deleted, because
        // the count ignores those flags.
        long count = countByServiceId(serviceInfo.getSid());
        if (count <= 0) {
            // createIfNotExists also skips the insert when a row with the object's id already
            // exists.
            getDao().createIfNotExists(serviceInfo);
        }
    }

    public void deleteByServiceId(Integer serviceId) throws SQLException {
        DeleteBuilder<ServiceInfo, Integer> query = getDao().deleteBuilder();
        query.where().eq("sid", serviceId);
        query.delete();
    }

}
