// Stand-in for SQLCipher's net.sqlcipher.CursorWrapper: wraps an Android SQLite cursor as a
// net.sqlcipher.Cursor (see net.sqlcipher.Cursor).
package net.sqlcipher;

public class CursorWrapper extends android.database.CursorWrapper implements Cursor {

    public CursorWrapper(android.database.Cursor cursor) {
        super(cursor);
    }
}
