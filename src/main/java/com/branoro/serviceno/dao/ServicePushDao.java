/*
 * Pages, looks up and deletes ServicePushInfo rows in the per-user service database, and each call
 * gets its Dao through the helper singleton with the application's last uid.
 */
package com.branoro.serviceno.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.dao.helper.ServiceDatabaseHelper;
import com.branoro.serviceno.info.ServicePushInfo;

import java.sql.SQLException;
import java.util.List;

public class ServicePushDao extends BaseDao2<ServicePushInfo, Integer> {

    private Context context;

    public ServicePushDao(Context context) {
        this.context = context;
    }

    private String getCurrentUid() {
        return ((CommonApplication) context.getApplicationContext()).getLastUid();
    }

    @Override
    public Dao<ServicePushInfo, Integer> getDao() throws SQLException {
        return ServiceDatabaseHelper.getInstance(context, getCurrentUid()).getServicePushDao();
    }

    public List<ServicePushInfo> findPage(Integer serviceId, int offset, int size) throws SQLException {
        QueryBuilder<ServicePushInfo, Integer> query = getDao().queryBuilder();
        query.where().eq("sid", serviceId);
        // Descending pushTime puts the newest pushes first, so offset 0 with size 20 returns the
        // service's 20 most recent pushes, and offset 20 returns the next 20.
        query.orderBy("pushTime", false);
        query.offset((long) offset);
        query.limit((long) size);
        return query.query();
    }

    public void deleteByServiceId(Integer serviceId) throws SQLException {
        DeleteBuilder<ServicePushInfo, Integer> query = getDao().deleteBuilder();
        query.where().eq("sid", serviceId);
        // Removes every push row of the service, whatever its pushId.
        query.delete();
    }

    public ServicePushInfo findByPushId(int pushId) throws Exception {
        ServicePushInfo push = null;
        // An id of zero or below skips the query and returns null, the same result as an id that
        // has no row.
        if (pushId > 0) {
            QueryBuilder<ServicePushInfo, Integer> query = getDao().queryBuilder();
            query.where().eq("pushId", pushId);
            push = query.queryForFirst();
        }
        return push;
    }
}
