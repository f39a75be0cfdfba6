/*
 * Caches each service's menu list as one JSON string, keyed by the service id as text, in the
 * per-user service database. saveMenu serializes the list with Gson and upserts the row; loadMenu
 * reads the row back and parses it. Both methods catch their errors, so callers never see an
 * exception from them.
 */
package com.branoro.serviceno.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.dao.helper.ServiceDatabaseHelper;
import com.branoro.serviceno.info.ServiceMenuInfo;
import com.branoro.serviceno.info.ServiceMenuLocalInfo;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

public class ServiceMenuDao extends BaseDao2<ServiceMenuLocalInfo, String> {

    private Context context;

    public ServiceMenuDao(Context context) {
        this.context = context;
    }

    @Override
    public Dao<ServiceMenuLocalInfo, String> getDao() throws SQLException {
        return ServiceDatabaseHelper.getInstance(context, getCurrentUid()).getServiceMenuDao();
    }

    private String getCurrentUid() {
        return ((CommonApplication) context.getApplicationContext()).getLastUid();
    }

    public ServiceMenuLocalInfo findByServiceId(String serviceId) throws SQLException {
        QueryBuilder<ServiceMenuLocalInfo, String> query = getDao().queryBuilder();
        query.where().eq("sid", serviceId);
        return query.queryForFirst();
    }

    public void saveMenu(Integer serviceId, List<ServiceMenuInfo> menuInfos) {
        try {
            // The Integer id is made into a String by concatenation, so a null serviceId becomes
            // the text "null" instead of failing.
            ServiceMenuLocalInfo info = findByServiceId("" + serviceId);
            if (info == null) {
                info = new ServiceMenuLocalInfo();
                info.setServiceId("" + serviceId);
            }
            // The stored content is replaced whole, not merged: saving two items over a stored
            // list of five leaves two.
            info.setContent(new Gson().toJson(menuInfos));
            getDao().createOrUpdate(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<ServiceMenuInfo> loadMenu(Integer serviceId) {
        List<ServiceMenuInfo> serviceMenuInfos = null;
        try {
            ServiceMenuLocalInfo info = findByServiceId("" + serviceId);
            Type type = new TypeToken<List<ServiceMenuInfo>>() {
            }.getType();
            // If no row exists, info is null and this line throws; the catch below then makes the
            // method return null.
            serviceMenuInfos = new Gson().fromJson(info.getContent(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serviceMenuInfos;
    }

}
