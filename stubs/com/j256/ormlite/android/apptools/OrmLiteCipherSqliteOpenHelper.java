// Stand-in for the SQLCipher flavour of ORMLite's open helper (OrmLiteSqliteOpenHelper over
// net.sqlcipher): SQLCipher's native code cannot load on the JVM, so this helper opens the same
// database with Android's SQLiteOpenHelper (run by Robolectric) and gives ORMLite an
// AndroidConnectionSource over it. The password is accepted and not used: the file is plain SQLite.
package com.j256.ormlite.android.apptools;

import android.content.Context;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import net.sqlcipher.database.SQLiteDatabase;

import java.sql.SQLException;

public abstract class OrmLiteCipherSqliteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper openHelper;
    protected final AndroidConnectionSource connectionSource;

    public OrmLiteCipherSqliteOpenHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
                                         int databaseVersion, String password) {
        openHelper = new android.database.sqlite.SQLiteOpenHelper(context, databaseName, null, databaseVersion) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                DatabaseConnection conn = useSpecialConnection(db);
                try {
                    OrmLiteCipherSqliteOpenHelper.this.onCreate(new SQLiteDatabase(db), connectionSource);
                } finally {
                    clearSpecialConnection(conn);
                }
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseConnection conn = useSpecialConnection(db);
                try {
                    OrmLiteCipherSqliteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), connectionSource, oldVersion, newVersion);
                } finally {
                    clearSpecialConnection(conn);
                }
            }
        };
        connectionSource = new AndroidConnectionSource(openHelper);
    }

    /**
     * While the database is being created or upgraded, ORMLite must use the database being opened
     * (asking the open helper again would recurse), as OrmLiteSqliteOpenHelper does.
     */
    private DatabaseConnection useSpecialConnection(android.database.sqlite.SQLiteDatabase db) {
        try {
            if (connectionSource.getSpecialConnection(null) == null) {
                DatabaseConnection conn = new AndroidDatabaseConnection(db, true);
                connectionSource.saveSpecialConnection(conn);
                return conn;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Could not save special connection", e);
        }
        return null;
    }

    private void clearSpecialConnection(DatabaseConnection conn) {
        if (conn != null) {
            connectionSource.clearSpecialConnection(conn);
        }
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion);

    public ConnectionSource getConnectionSource() {
        return connectionSource;
    }

    public SQLiteDatabase getWritableDatabase(String password) {
        return new SQLiteDatabase(openHelper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase(String password) {
        return new SQLiteDatabase(openHelper.getReadableDatabase());
    }

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return DaoManager.createDao(connectionSource, clazz);
    }

    public void close() {
        connectionSource.close();
        openHelper.close();
    }
}
