/*
 * Stores and reads group-send messages in a per-user SQLite database. The constructor opens a
 * writable connection through AssistantDbHelper and holds it until close. insertMessage adds one
 * row, and getMessages returns every row, newest first, as AssistantMessage objects.
 */
package com.branoro.assistant.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branoro.assistant.rest.result.AssistantMessage;

import java.util.ArrayList;
import java.util.List;

public class AssistantDao {
    private SQLiteDatabase database;
    private Context context;

    public AssistantDao(Context context, String uid) {
        // The application context is kept rather than the caller's, so holding the DAO does not
        // retain an activity.
        this.context = context.getApplicationContext();
        AssistantDbHelper helper = new AssistantDbHelper(context, uid);
        database = helper.getWritableDatabase();
    }

    public long insertMessage(String time, String content, String uids, String names) {
        ContentValues values = new ContentValues();
        values.put(AssistantDbHelper.COLUMN_CREATE_TIME, time);
        values.put(AssistantDbHelper.COLUMN_CONTENT, content);
        values.put(AssistantDbHelper.COLUMN_UIDS, uids);
        values.put(AssistantDbHelper.COLUMN_NAMES, names);
        // Returns the new row id, or -1 if the insert fails. The extra column is left null.
        return database.insert(AssistantDbHelper.TABLE_NAME, null, values);
    }

    public List<AssistantMessage> getMessages() {
        // Ordering by id descending lists the most recently inserted message first.
        Cursor cursor = database.query(AssistantDbHelper.TABLE_NAME, null, null, null, null, null, "id desc");
        // Stays null only if query returns no cursor. An empty table yields an empty list.
        List<AssistantMessage> messages = null;
        if (cursor != null) {
            messages = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    AssistantMessage message = new AssistantMessage();
                    String createTime = cursor.getString(cursor.getColumnIndex(AssistantDbHelper.COLUMN_CREATE_TIME));
                    String content = cursor.getString(cursor.getColumnIndex(AssistantDbHelper.COLUMN_CONTENT));
                    String uids = cursor.getString(cursor.getColumnIndex(AssistantDbHelper.COLUMN_UIDS));
                    String names = cursor.getString(cursor.getColumnIndex(AssistantDbHelper.COLUMN_NAMES));
                    message.setCreateTime(createTime);
                    message.setContent(content);
                    message.setNames(names);
                    message.setUids(uids);
                    messages.add(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return messages;
    }

    public void close() {
        database.close();
    }
}
