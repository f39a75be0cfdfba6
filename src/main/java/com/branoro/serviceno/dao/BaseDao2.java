/*
 * Gives subclasses shared list-all and insert-or-update helpers, each of which fetches its ORMLite
 * Dao through the abstract getDao on every call.
 */
package com.branoro.serviceno.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public abstract class BaseDao2<T, ID> {

    public abstract Dao<T, ID> getDao() throws SQLException;

    public List<T> findAll() throws SQLException {
        return getDao().queryForAll();
    }

    public void save(T t) throws SQLException {
        getDao().createOrUpdate(t);
    }

}
