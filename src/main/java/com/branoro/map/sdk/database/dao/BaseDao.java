package com.branoro.map.sdk.database.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * Base of the map database DAOs: each names the ORMLite Dao of its table.
 */
public abstract class BaseDao<T, ID> {

    public abstract Dao<T, ID> getDao() throws SQLException;

    public Dao.CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
        return getDao().createOrUpdate(data);
    }
}
