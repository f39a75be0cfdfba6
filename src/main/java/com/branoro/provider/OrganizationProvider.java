/*
 * Serves organization users and departments from a local SQLite database through a content
 * provider, where only query reads data. onCreate builds the authority from the host package name,
 * publishes it as BASE_URI and registers five path patterns on a shared static UriMatcher. query
 * maps the matched code to a table. For id and search paths, it puts a filter taken from the URI
 * path ahead of the caller's selection and arguments. BASE_URI and the matcher are filled in only
 * by onCreate, so both must be used after the provider is created.
 */
package com.branoro.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.branoro.database.OrgDatabaseHelper;

/**
 * 组织结构provider
 */
public class OrganizationProvider extends ContentProvider {
    //根员工
    private static final int MATCH_USER_ROOT = 0;
    // 筛选部门员工
    private static final int MATCH_USER = MATCH_USER_ROOT;
    //按uid查询员工
    private static final int MATCH_USER_BY_ID = 1;
    //搜索员工
    private static final int MATCH_USER_SEARCH = 2;

    //查询子部门列表
    private static final int MATCH_DEPT = 3;
    //查询部门详情
    private static final int MATCH_DEPT_BY_ID = 4;

    /**
     * Set in onCreate from the host package name; for example, package a.b gives
     * a.b.provider.organization.
     */
    private static String authority;
    /**
     * Null until onCreate runs; it is public and static, so other code reads it after the provider
     * exists.
     */
    public static Uri BASE_URI;
    public static final String TAG = OrganizationProvider.class.getSimpleName();

    /**
     * Static, so the patterns added in onCreate stay for the process; unregistered URIs match
     * NO_MATCH (-1), which no case in query handles, so query returns null.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        authority = getContext().getPackageName() + ".provider.organization";
        BASE_URI= Uri.parse("content://" + authority);
        // MATCH_USER has the same code 0 as MATCH_USER_ROOT, so "user" takes the root branch in
        // query.
        URI_MATCHER.addURI(authority, "user", MATCH_USER);
        // The * wildcard covers exactly one segment, so user/abc matches code 1 while user/a/b
        // matches nothing.
        URI_MATCHER.addURI(authority, "user/*", MATCH_USER_BY_ID);
        URI_MATCHER.addURI(authority, "search/user/*", MATCH_USER_SEARCH);
        URI_MATCHER.addURI(authority, "dept", MATCH_DEPT);
        URI_MATCHER.addURI(authority, "dept/*", MATCH_DEPT_BY_ID);
        return true;
    }

    /**
     * Looks up the database through OrgDatabaseHelper.getHelper on every call; query uses it for
     * reads as well.
     */
    private SQLiteDatabase getWritableDb() {
        return OrgDatabaseHelper.getHelper(getContext()).getWritableDatabase();
    }

    /**
     * Joins the URI filter and the caller's selection with AND and wraps the caller's text in
     * parentheses, so an OR inside it cannot widen the filter; for example, " uid = ? " and "a=1
     * OR b=2" give " uid = ?  AND (a=1 OR b=2)". A null or empty caller selection leaves sel0
     * unchanged.
     */
    private String appendSelection(String sel0, String sel1){
        return sel0 + (TextUtils.isEmpty(sel1) ? "" : (" AND (" + sel1 + ")"));
    }

    /**
     * Keeps argument order in step with appendSelection, so the URI values bind to the first
     * placeholders; for example, {"u1"} and {"x"} give {"u1","x"}. A null or empty args0 returns
     * args1 as is, even null, and a null or empty args1 returns args0.
     */
    private String[] appendArgs(String[] args0, String[] args1){
        String[] args = args0;
        if(args0 == null || args0.length == 0){
            args = args1;
        } else if(args1 != null && args1.length != 0){
            args = new String[args0.length + args1.length];
            System.arraycopy(args0, 0, args, 0, args0.length);
            System.arraycopy(args1, 0, args, args0.length, args1.length);
        }
        return args;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null when the URI matches none of the registered patterns.
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_USER_ROOT:{
                cursor = getWritableDb().query("OrganizationUserTable", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case MATCH_USER_BY_ID:{
                // Segment 0 is "user", so index 1 is the uid; for example, .../user/u123 gives
                // "u123".
                String uid = uri.getPathSegments().get(1);
                String temp = String.format(" %s = ? ", "uid");
                cursor = getWritableDb().query("OrganizationUserTable", projection, appendSelection(temp, selection), appendArgs(new String[]{uid}, selectionArgs), null, null, sortOrder);
                break;
            }
            case MATCH_USER_SEARCH:{
                // Segments are "search", "user" and the keyword, so index 2 is the keyword; the %
                // wrapping turns each LIKE into a substring match, so "li" becomes "%li%".
                String search = uri.getPathSegments().get(2);
                search = "%" + search + "%";
                String sel = String.format("(%s LIKE ? OR %s LIKE ? OR %s LIKE ?) ",
                        "mail",
                        "py",
                        "uid");
                // The same pattern is bound three times, once for each placeholder on mail, py and
                // uid, before any caller args.
                cursor = getWritableDb().query("OrganizationUserTable", projection, appendSelection(sel, selection), appendArgs(new String[]{search, search, search}, selectionArgs), null, null, sortOrder);
                break;
            }
            case MATCH_DEPT:{
                cursor = getWritableDb().query("OrganizationDepartTable", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            }
            case MATCH_DEPT_BY_ID:{
                // Index 1 is the segment after "dept", used as the departmentNumber value.
                String departmentNumber = uri.getPathSegments().get(1);
                String temp = String.format(" %s = ? ", "departmentNumber");
                cursor = getWritableDb().query("OrganizationDepartTable", projection, appendSelection(temp, selection), appendArgs(new String[]{departmentNumber}, selectionArgs), null, null, sortOrder);
                break;
            }
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new RuntimeException("not implemented yet");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("not implemented yet");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new RuntimeException("not implemented yet");
    }
}
