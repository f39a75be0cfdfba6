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

/**
 * Mixes void requests, InvocationFuture variants and local database calls on SQLCipher cursors.
 */
public interface GroupChatManager {

    void createGroup(List<UserIdentifierInfo> userIdentifierInfos, String from, String groupname, String description);

    void applyTeam(String from, String to, String msg);

    void passTeamApply(String to, String applyid, String msg, String from, String avatar);

    void rejectTeamApply(String to, String applyid, String msg, String from, String avatar);

    void leaveTeam(String from, String pwd);

    void dismissTeam(String from, String pwd);

    void updateTeamInfo(TeamInfo teamInfo, String from);

    void updateTeamHead(String from, String image, String pwd);

    void addTeamManager(String from, String pwd, List<UserIdentifierInfo> managers);

    void removeTeamManager(String from, String pwd, List<UserIdentifierInfo> managers);

    void transferManager(String placeholder, String from, String key, boolean isTransfer);

    void addTeamMembers(String from, String pwd, List<UserIdentifierInfo> members, String clone);

    void removeTeamMembers(String from, String pwd, List<UserIdentifierInfo> remove);

    void getGroups(String from, String code);

    void addTeamBulletin(String from, String placeholder, BulletinInfo bulletinInfo);

    /**
     * The local database methods declare java.sql.SQLException rather than a SQLCipher exception
     * type.
     */
    void updateTeamInfoLocal(TeamInfo teamInfo) throws SQLException;

    void saveTeamInfo(TeamInfo teamInfo);

    TeamInfo getTeamInfoLocal(String team_id) throws SQLException;

    /**
     * Returns all local team ids packed into one String, not a list.
     */
    String getTeamIdsLocal() throws SQLException;

    InvocationFuture<Long> removeTeamLocal(String team_id) throws SQLException;

    void getTeamInfo(String team_id, String from);

    void getTeamMembers(String team_id, String from, String key);

    void getTeamBulletin(String team_id, String from, int page, int pageSize);

    /**
     * Fills the passed TeamInfo from the cursor's current row and returns it.
     */
    TeamInfo parseCursor(Cursor cursor, TeamInfo teamInfo);

    /**
     * selectionArgs bind to the ? placeholders in selection, as in SQLite queries.
     */
    Cursor query(String selection, String... selectionArgs);

    InvocationFuture<Member> updateMember(Member member);

    void updateTeamTaskmng(String team_id, String from,String taskmng_id);

    void checkFileExist(String busId, String sid, IMCallBack callBack);

    /**
     * Sync variants return an InvocationFuture; results arrive through its callback, not a return
     * value.
     */
    InvocationFuture<Object> addTeamMembersSync(String ownId, String ownName, List<UserIdentifierInfo> closeUserInfo, String clone);

    InvocationFuture<BulletinInfo> addTeamBulletinSync(String from, String placeholder, BulletinInfo bulletinInfo);

    InvocationFuture<MemberList> getTeamMembersSync(String team_id, String from, String key);

    InvocationFuture<Member> getMember(String team_id, String from, String key);
}
