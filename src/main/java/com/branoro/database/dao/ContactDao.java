/*
 * Reads and writes contacts in the organization database through OrgDatabaseHelper. Most methods
 * build OrmLite queries and deletes on the contact DAO. The keyword search instead runs raw SQL
 * that joins each contact to its organization user and copies each row into a Contact object by
 * hand. That search returns an empty list, not an exception, when the query fails.
 */
package com.branoro.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.branoro.common.sdk.dao.BaseDao;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.database.OrgDatabaseHelper;
import com.branoro.model.Contact;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ContactDao extends BaseDao<Contact, String> {

    @Override
    public Dao<Contact, String> getDao() throws SQLException {
        // Each call goes through OrgDatabaseHelper.getHelper, which raises that helper's usage
        // count.
        return OrgDatabaseHelper.getHelper(CommonApplication.getAppContext()).getContactDao();
    }


    public void delete() throws SQLException {
        // The delete has no where clause, so it removes every contact row.
        getDao().deleteBuilder().delete();
    }

    public void insert(Contact contact) throws SQLException {
        // OrmLite checks the id first; if a row with that id exists it is left unchanged and
        // nothing is inserted.
        getDao().createIfNotExists(contact);
    }

    public List<Contact> getAllContact(String ownUid) throws SQLException {
        // Filters on the uid column, the owner's id, while the lookups below match the contact's
        // own id in fUid.
        return getDao().queryBuilder().where().eq("uid", ownUid).query();
    }

    public Contact getContactByUid(String uid) throws SQLException {
        // Returns the first matching row, or null when none exists.
        return getDao().queryBuilder().where().eq("fUid", uid).queryForFirst();
    }

    /**
     * 删除
     *
     * @throws SQLException
     */
    public void remove(String fUid) throws SQLException {
        DeleteBuilder<Contact, String> deleteBuilder = getDao().deleteBuilder();
        deleteBuilder.where().eq("fUid", fUid);
        deleteBuilder.delete();
    }

    public List<Contact> getContactListByKeyword(String keyword) {
        // Defaults to a limit of 1 and offset 0, so at most one contact comes back.
        return getContactListByKeyword(keyword, 1, 0);
    }

    @NonNull
    public List<Contact> getContactListByKeyword(String keyword, int limi, int offset) {
        List<Contact> list = new ArrayList<>();
        try {
            SQLiteDatabase mDBConnection = OrgDatabaseHelper.getHelper(CommonApplication.getAppContext()).getWritableDatabase();
            // The WHERE clause tests columns of the joined user table, so contacts with no
            // matching organization user have NULLs there and are left out.
            final Cursor cursor = mDBConnection.rawQuery("SELECT ContactTable.*,OrganizationUserTable.cn,OrganizationUserTable.positionname FROM ContactTable LEFT JOIN OrganizationUserTable ON ContactTable.fUid= OrganizationUserTable.uid WHERE OrganizationUserTable.uid LIKE ? OR OrganizationUserTable.cn LIKE ? LIMIT ? OFFSET ?", new String[]{keyword, keyword, String.valueOf(limi), String.valueOf(offset)});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        Contact contact = new Contact();
                        contact.setAppKey(cursor.getString(cursor.getColumnIndex("appKey")));
                        contact.setCn(cursor.getString(cursor.getColumnIndex("cn")));
                        contact.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                        contact.setfUid(cursor.getString(cursor.getColumnIndex("fUid")));
                        contact.setGroupId(cursor.getInt(cursor.getColumnIndex("groupId")));
                        contact.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        contact.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
                        contact.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                        // The position name comes from the joined OrganizationUserTable row, not
                        // from ContactTable.
                        contact.setPositionName(cursor.getString(cursor.getColumnIndex("positionname")));

                        list.add(contact);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Any error is logged and swallowed, so the caller gets the rows collected before the
            // failure, possibly none.
            MLog.e(e);
        }
        return list;
    }


}
