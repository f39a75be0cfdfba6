package com.branoro.common.sdk.dao;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Base of the ORMLite DAOs: subclasses supply getDao.
 */
public abstract class BaseDao<T, ID> {

    public abstract Dao<T, ID> getDao() throws SQLException;

    public List<T> queryAll() throws SQLException {
        return getDao().queryForAll();
    }

    public T queryById(ID id) throws SQLException {
        return getDao().queryForId(id);
    }

    public void save(T t) throws SQLException {
        getDao().createOrUpdate(t);
    }

    public int update(T t) throws SQLException {
        return getDao().update(t);
    }

    public void delete(T t) throws SQLException {
        getDao().delete(t);
    }
}
