/*
 * Reads and writes group members in the Member table through raw SQLCipher calls on the shared
 * helper's writable database, not through ORMLite. Rows are identified by team_id plus account.
 * updateMember copies the id of any stored row for that pair, so the replace in replaceMember
 * overwrites that row instead of inserting a new one.
 */
package com.branoro.im.sdk.database;

import android.content.ContentValues;

import com.branoro.im.sdk.model.Member;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class MemberDao {
    public static Member getMember(String team_id,String account) {
        Member member = null;
        SQLiteDatabase db = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
        String querySQL=String.format("select * from %s where team_id = ? and account = ?","Member");
        // The arguments are bound as parameters. String.valueOf turns a null argument into the
        // text "null", so it matches that string, not SQL NULL.
        Cursor c = db.rawQuery(querySQL, new String[]{String.valueOf(team_id), String.valueOf(account)});
        // When several rows match, the loop keeps only the last one read; with no match the result
        // is null.
        if (c.moveToFirst()) {
            do {
                member = new Member();
                member.setId(c.getInt(c.getColumnIndex("id")));
                member.setAccount(c.getString(c.getColumnIndex("account")));
                member.setAccountApp(c.getString(c.getColumnIndex("accountApp")));
                member.setJoined_at(c.getString(c.getColumnIndex("joined_at")));
                member.setNick_in_team(c.getString(c.getColumnIndex("nick_in_team")));
                member.setTeam_id(c.getString(c.getColumnIndex("team_id")));
                member.setRole(c.getString(c.getColumnIndex("role")));
                member.setStatus(c.getString(c.getColumnIndex("status")));
                member.setUpdated_at(c.getString(c.getColumnIndex("updated_at")));
            } while (c.moveToNext());
        }
        c.close();
        return member;
    }

    public static void replaceMember(Member member) {
        ContentValues contentValues = getMemberValues(member);
        // replace runs an insert-or-replace: when the values carry an id that already exists, that
        // row is replaced, and without an id a new row is inserted.
        IMSQLiteOpenHelper.getHelper().getWritableDatabase().replace("Member", null, contentValues);
    }

    public static void updateMember(Member member) {
        // Looks up any stored row for the same team and account so its id can be reused and the
        // row overwritten.
        Member oldLocalMember = getMember(member.getTeam_id(), member.getAccount());
        if (oldLocalMember != null) {
            member.setId(oldLocalMember.getId());
        }
        replaceMember(member);
    }

    public static ContentValues getMemberValues(Member member) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("account", member.getAccount());
        contentValues.put("accountApp", member.getAccountApp());
        contentValues.put("joined_at", member.getJoined_at());
        contentValues.put("nick_in_team", member.getNick_in_team());
        contentValues.put("team_id", member.getTeam_id());
        contentValues.put("role", member.getRole());
        contentValues.put("status", member.getStatus());
        contentValues.put("updated_at", member.getUpdated_at());
        // An id of 0 counts as unset and is left out, so the database assigns one on insert.
        if(member.getId() != 0)
            contentValues.put("id", member.getId());
        return contentValues;
    }

    public static void deleteMember(String teamId, String account) {
        String sql=String.format("DELETE FROM %s WHERE team_id = ? AND account = ?","Member");
        // A delete that matches no row does nothing and raises no error.
        IMSQLiteOpenHelper.getHelper().getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(teamId), String.valueOf(account)});
    }
}
