// Stand-in for SQLCipher's net.sqlcipher.Cursor (android-database-sqlcipher): its native library
// does not load on the JVM, so the encrypted database is replaced by Android's own SQLite (which
// Robolectric runs). The cursor is Android's cursor under SQLCipher's type.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
