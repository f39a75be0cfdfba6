/*
 * Declares a content provider with a fixed authority and a single data URI; its operations do no
 * work, so query and insert return null, getType returns an empty string, and delete and update
 * report zero rows.
 */
package com.branoro.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

public class MideaAccountProvider extends ContentProvider {
    private static final String AUTHORITY = "com.kinglong.meicloud";
    private static final String CONTENT_PREFIX = "content://" + AUTHORITY;
    public static final String PATH_DATA = "data";

    public static final Uri CONTENT_URI = Uri.parse(CONTENT_PREFIX + "/" + PATH_DATA);
    public static final String TAG = MideaAccountProvider.class.getSimpleName();

    /**
     * Returning true reports the provider as loaded; nothing is prepared here.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return "";
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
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
