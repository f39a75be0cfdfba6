/*
 * Creates the per-user message table in a database file named from the uid. Any version change
 * rebuilds the table from scratch.
 */
package com.branoro.assistant.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AssistantDbHelper extends SQLiteOpenHelper {

    protected static final String TABLE_NAME = "assistant_table";

    protected static final String COLUMN_ID = "id",
            COLUMN_CREATE_TIME = "createTime", COLUMN_CONTENT = "content", COLUMN_UIDS = "uids",
            COLUMN_NAMES = "names", COLUMN_EXTRA = "extra";

    /**
     * For uid 42 this gives the file name 42_assistant.db.
     */
    private static final String DB_NAME_FORMAT = "%s_assistant.db";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private final static int DB_VERSION = 3;

    public AssistantDbHelper(Context context, String uid) {
        super(context, String.format(DB_NAME_FORMAT, uid), null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID
                + " INTEGER primary key autoincrement, " + COLUMN_CREATE_TIME
                + " text, " + COLUMN_CONTENT + " text, " + COLUMN_UIDS
                + " text, " + COLUMN_NAMES + " text, " + COLUMN_EXTRA + " text);";

        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades drop the table, so every stored message is lost before onCreate recreates the
        // empty schema.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

}
