/*
 * Team operations in three styles. Void request methods return nothing to the caller.
 * InvocationFuture methods deliver results through callbacks. Local database methods read and
 * write team data and may throw SQLException. Cursor is the SQLCipher type, and parseCursor fills
 * a TeamInfo from the cursor's current row.
 */
package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.network.IMCallBack;

import java.sql.SQLException;
import java.util.List;

import net.sqlcipher.Cursor;

public interface GroupChatManager {

    void createGroup(List<UserIdentifierInfo> userIdentifierInfos, String headInfo, String owner, String name);

    void applyTeam(String team_id, String from, String reason);

    void passTeamApply(String team_id, String from, String applicantId, String applicantApp, String reason);

    void rejectTeamApply(String team_id, String from, String applicantId, String applicantApp, String reason);

    void leaveTeam(String team_id, String from);

    void dismissTeam(String team_id, String from);

    void updateTeamInfo(TeamInfo teamInfo, String from);

    void updateTeamHead(String team_id, String from, String headInfo);

    void addTeamManager(String team_id, String from, List<UserIdentifierInfo> managers);

    void removeTeamManager(String team_id, String from, List<UserIdentifierInfo> managers);

    void transferManager(String team_id, String from, String newOwnerId, boolean isTransfer);

    void addTeamMembers(String team_id, String from, List<UserIdentifierInfo> members, String reason);

    void removeTeamMembers(String team_id, String from, List<UserIdentifierInfo> members);

    void getGroups(String from, String timetag);

    void addTeamBulletin(String team_id, String from, BulletinInfo bulletinInfo);

    void updateTeamInfoLocal(TeamInfo teamInfo) throws SQLException;

    void saveTeamInfo(TeamInfo teamInfo);

    TeamInfo getTeamInfoLocal(String team_id) throws SQLException;

    String getTeamIdsLocal() throws SQLException;

    /**
     * This method both declares SQLException and returns a future, so callers must handle a
     * synchronous throw as well as onFailed.
     */
    InvocationFuture<Long> removeTeamLocal(String team_id) throws SQLException;

    void getTeamInfo(String team_id, String from);

    void getTeamMembers(String team_id, String from, String timetag);

    void getTeamBulletin(String team_id, String from, int page, int pageSize);

    /**
     * The caller passes in the TeamInfo to fill, and the method also returns a TeamInfo.
     */
    TeamInfo parseCursor(Cursor cursor, TeamInfo teamInfo);

    /**
     * selectionArgs are varargs that go with selection, in the usual SQLite style where each ? is
     * bound in order.
     */
    Cursor query(String selection, String... selectionArgs);

    InvocationFuture<Member> updateMember(Member member);

    void updateTeamTaskmng(String team_id, String from,String taskmng_id);

    /**
     * The result comes through the IMCallBack passed in, not through a returned future.
     */
    void checkFileExist(String busId, String sid, IMCallBack callBack);

    /**
     * Despite the Sync suffix, these return an InvocationFuture whose value is read through
     * setCallback or compose.
     */
    InvocationFuture<Object> addTeamMembersSync(String team_id, String from, List<UserIdentifierInfo> members, String reason);

    InvocationFuture<BulletinInfo> addTeamBulletinSync(String team_id, String from, BulletinInfo bulletinInfo);

    InvocationFuture<MemberList> getTeamMembersSync(String team_id, String from, String timetag);

    InvocationFuture<Member> getMember(String team_id, String account, String timetag);
}
