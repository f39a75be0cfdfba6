// Stand-in for the phone's contacts provider (authority com.android.contacts, Android's
// ContactsProvider2), which the JVM host does not have: the address book's phone numbers
// (ContactsContract.CommonDataKinds.Phone) kept in memory, answering queries of its rows with the
// columns asked for, in sort_key order. Register it under that authority (e.g. Robolectric's
// setupContentProvider) and add the phone's contacts with add().
package com.branoro.stub.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhoneBook extends ContentProvider {
    public static final String AUTHORITY = ContactsContract.AUTHORITY;

    private static final List<String[]> rows = new ArrayList<>();

    /** A contact of the phone with one number (its sort key is its name). */
    public static synchronized void add(String name, String number) {
        rows.add(new String[]{String.valueOf(rows.size() + 1), name, number, name});
    }

    public static synchronized void clear() {
        rows.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY};
        List<String[]> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[3].compareToIgnoreCase(b[3]);
            }
        });
        MatrixCursor cursor = new MatrixCursor(columns);
        for (String[] row : sorted) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = value(row, columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static String value(String[] row, String column) {
        if (ContactsContract.CommonDataKinds.Phone._ID.equals(column) || ContactsContract.CommonDataKinds.Phone.CONTACT_ID.equals(column)) {
            return row[0];
        }
        if (ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME.equals(column)) {
            return row[1];
        }
        if (ContactsContract.CommonDataKinds.Phone.NUMBER.equals(column)) {
            return row[2];
        }
        if (ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY.equals(column)) {
            return row[3];
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        add(values.getAsString(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME), values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
