/*
 * Exposes ServiceMessageInfo rows of the per-user service database only through the inherited
 * findAll and save, getting the Dao from the helper singleton on each call with the application's
 * last uid.
 */
package com.branoro.serviceno.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.branoro.commonui.CommonApplication;
import com.branoro.serviceno.dao.helper.ServiceDatabaseHelper;
import com.branoro.serviceno.info.ServiceMessageInfo;

import java.sql.SQLException;

public class ServiceMessageDao extends BaseDao2<ServiceMessageInfo, Integer> {

    public Context context;

    public ServiceMessageDao(Context context) {
        this.context = context;
    }

    @Override
    public Dao<ServiceMessageInfo, Integer> getDao() throws SQLException {
        return ServiceDatabaseHelper.getInstance(context, getCurrentUid()).getServiceMessageDao();
    }

    private String getCurrentUid() {
        return ((CommonApplication) context.getApplicationContext()).getLastUid();
    }

}
