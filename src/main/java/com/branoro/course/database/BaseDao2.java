/*
 * Generic base for the ORMLite data-access classes below: a subclass supplies its table's Dao
 * through getDao and assigns context, and findAll, save and getCommonApplication all work through
 * those two.
 */
package com.branoro.course.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.branoro.commonui.CommonApplication;

import java.sql.SQLException;
import java.util.List;

public abstract class BaseDao2<T, ID> {

    protected Context context;

    public List<T> findAll() throws SQLException {
        return getDao().queryForAll();
    }

    public void save(T t) throws SQLException {
        Dao dao = getDao();
        dao.createOrUpdate(t);
    }

    protected CommonApplication getCommonApplication() {
        return context != null ? (CommonApplication) context.getApplicationContext() : null;
    }

    public abstract Dao<T, ID> getDao() throws SQLException;

}
