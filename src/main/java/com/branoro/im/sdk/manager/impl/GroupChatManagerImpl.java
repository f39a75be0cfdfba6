/*
 * Implements team (group) operations in two ways: most methods build a request packet with
 * RequestBuilder and pass it to the ChatManager from MIMClient, returning nothing, while the
 * "Local" methods and saveTeamInfo read or write TeamInfo rows through an ORMLite Dao from
 * IMSQLiteOpenHelper. The methods that return an InvocationFuture do not send when called. They
 * wrap a raw request in a RequestInvocationFuture, which sends only once the caller calls
 * setCallback, or they wrap an already known value in an ImmediateInvocationFuture. getMember
 * combines both: it answers from MemberDao when a cached row exists and otherwise fetches and
 * caches the reply. leaveTeam also updates local data, deleting the current user's membership row
 * right after sending.
 */
package com.branoro.im.sdk.manager.impl;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.database.MemberDao;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.InvocationFuture;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.model.request.RequestRawBytes;
import com.branoro.im.sdk.network.IMCallBack;
import com.branoro.im.sdk.network.RequestBuilder;

import java.sql.SQLException;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class GroupChatManagerImpl implements GroupChatManager {

    @Override
    public void createGroup(List<UserIdentifierInfo> invitees, String headInfo, String owner,
        String name) {
        // A null invitee list makes this a silent no-op. Every group created here uses
        // JoinMode.NO_VERIFY, because the caller has no way to choose another mode.
        if (invitees != null) {
            byte[] data = RequestBuilder.buildCreateTeamPacket(invitees, headInfo, owner, name,
                TeamInfo.JoinMode.NO_VERIFY);
            ChatManager chatManager = MIMClient.getManager(ChatManager.class);
            chatManager.sendBytes(data);
        }
    }

    @Override
    public void getGroups(String from, String timetag) {
        // Fire-and-forget: the bytes go to ChatManager.sendBytes and no result or status comes
        // back to the caller.
        byte[] data = RequestBuilder.buildGetGroupListPacket(from, timetag);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public TeamInfo getTeamInfoLocal(String teamId) throws SQLException {
        Dao<TeamInfo, Integer> dao = IMSQLiteOpenHelper.getHelper().getDao(TeamInfo.class);
        // queryForFirst gives null when no row has this team_id. If several rows share the id,
        // whichever one the query returns first is used.
        return dao.queryBuilder().where().eq("team_id", teamId).queryForFirst();
    }

    @Override
    public String getTeamIdsLocal() throws SQLException {
        Dao<TeamInfo, Integer> dao = IMSQLiteOpenHelper.getHelper().getDao(TeamInfo.class);
        // Only the team_id column is selected, so the returned TeamInfo objects carry just that
        // field. Rows whose valid flag is false are left out.
        List<TeamInfo> singleTeamInfoList = dao.queryBuilder()
            .selectColumns("team_id").distinct().where()
            .eq("valid", true).query();
        // Each id is followed by ";", so teams "a" and "b" give "a;b;", with a trailing separator.
        // No valid teams gives an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        for (TeamInfo teamInfo : singleTeamInfoList) {
            stringBuilder.append(teamInfo.getTeam_id()).append(";");
        }
        return stringBuilder.toString();
    }

    @Override
    public void updateTeamInfoLocal(TeamInfo teamInfo) throws SQLException {
        Dao<TeamInfo, Integer> dao = IMSQLiteOpenHelper.getHelper().getDao(TeamInfo.class);
        // ORMLite's update locates the row by the entity's id field, so teamInfo must carry the id
        // of an existing row, for example one loaded by getTeamInfoLocal. Otherwise no row
        // changes.
        dao.update(teamInfo);
    }

    @Override
    public void getTeamMembers(String teamId, String from, String timetag) {
        byte[] data = RequestBuilder.buildGetTeamMembersPacket(teamId, from, timetag);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void addTeamMembers(String teamId, String from, List<UserIdentifierInfo> invitees,
        String reason) {
        // invitees must not be null, because size() is called on it. Accounts and app keys are
        // split into two index-aligned arrays: invitee i's account goes to inviteeArray[i] and its
        // app key to appkey[i].
        String[] inviteeArray = new String[invitees.size()];
        String[] appkey = new String[invitees.size()];
        for (int i = 0; i < invitees.size(); i++) {
            inviteeArray[i] = invitees.get(i).getAccount();
            appkey[i] = invitees.get(i).getAppKey();
        }
        byte[] data = RequestBuilder
            .buildAddTeamMembersPacket(teamId, from, inviteeArray, appkey, reason);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void leaveTeam(String teamId, String from) {
        // The request is handed over first, and the local row for the current user is deleted
        // straight after. No server reply is awaited.
        byte[] data = RequestBuilder.buildLeaveTeamPacket(teamId, from);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
        MemberDao.deleteMember(teamId, MIMClient.getUsername());
    }

    @Override
    public void getTeamInfo(String teamId, String from) {
        byte[] data = RequestBuilder.buildGetTeamInfoPacket(teamId, from);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void updateTeamInfo(TeamInfo teamInfo, String managerId) {
        // Only sends the change. The local TeamInfo row is not touched here; updateTeamInfoLocal
        // does that separately.
        byte[] data = RequestBuilder.buildUpdateTeamPacket(teamInfo, managerId);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void addTeamManager(String teamId, String from, List<UserIdentifierInfo> managers) {
        // Same parallel-array split as addTeamMembers: managerArray[i] and appkey[i] describe the
        // same user, and a null list throws.
        String[] managerArray = new String[managers.size()];
        String[] appkey = new String[managers.size()];
        for (int i = 0; i < managers.size(); i++) {
            managerArray[i] = managers.get(i).getAccount();
            appkey[i] = managers.get(i).getAppKey();
        }
        byte[] data = RequestBuilder
            .buildAddTeamManagerPacket(teamId, from, managerArray, appkey);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public Cursor query(String sql, String... selectionArgs) {
        // selectionArgs bind to "?" placeholders in sql, in order. The returned Cursor belongs to
        // the caller, who must close it.
        SQLiteDatabase database = IMSQLiteOpenHelper.getHelper().getWritableDatabase();
        return database.rawQuery(sql, selectionArgs);
    }

    @Override
    public TeamInfo parseCursor(Cursor cursor, TeamInfo item) {
        // Fills the given item from the cursor's current row, so the cursor must already be
        // positioned on a row. Every column named here must be present in the query's result.
        item.setAnnouncement(cursor.getString(cursor.getColumnIndex("announcement")));
        item.setApp_key(cursor.getString(cursor.getColumnIndex("app_key")));
        item.setCreated_at(cursor.getLong(cursor.getColumnIndex("created_at")));
        item.setCustom(cursor.getString(cursor.getColumnIndex("custom")));
        // Boolean columns are read as small integers, and only the value 1 becomes true; 0 or any
        // other value becomes false. valid below follows the same rule.
        item.setEnable_member_invite(
            cursor.getShort(cursor.getColumnIndex("enable_member_invite")) == 1);
        item.setHeadinfo(cursor.getString(cursor.getColumnIndex("headinfo")));
        item.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
        item.setJoin_mode(cursor.getString(cursor.getColumnIndex("join_mode")));
        item.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
        item.setMember_num(cursor.getInt(cursor.getColumnIndex("member_num")));
        item.setName(cursor.getString(cursor.getColumnIndex("name")));
        item.setType(cursor.getString(cursor.getColumnIndex("type")));
        item.setTeam_id(cursor.getString(cursor.getColumnIndex("team_id")));
        item.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
        // The column name "server_sustom" is used exactly as spelled, to match the table and the
        // setter.
        item.setServer_sustom(cursor.getString(cursor.getColumnIndex("server_sustom")));
        item.setInviterule(cursor.getInt(cursor.getColumnIndex("inviterule")));
        item.setMember_updated_at(
            cursor.getLong(cursor.getColumnIndex("member_updated_at")));
        item.setUpdated_at(cursor.getLong(cursor.getColumnIndex("updated_at")));
        item.setValid(cursor.getShort(cursor.getColumnIndex("valid")) == 1);
        return item;
    }

    /**
     * Searches local teams by name; optional limit and offset are passed as the first two values.
     */
    public List<TeamInfo> searchTeamsByName(String name, long... limitAndOffset)
        throws SQLException {
        // name goes straight to LIKE, so the caller supplies any wildcards: "%dev%" matches names
        // containing "dev", and "dev" alone matches only that exact name. For example,
        // searchTeamsByName("%a%", 20, 40) returns at most 20 rows, skipping the first 40. With
        // fewer than two values no paging is applied, so a lone limit is ignored. Extra values
        // beyond two are also ignored.
        Dao<TeamInfo, Integer> dao = IMSQLiteOpenHelper.getHelper().getDao(TeamInfo.class);
        if (limitAndOffset != null && limitAndOffset.length >= 2) {
            return dao.queryBuilder().limit(limitAndOffset[0]).offset(limitAndOffset[1]).where()
                .like("name",
                    name)
                .query();
        } else {
            return dao.queryBuilder().where()
                .like("name",
                    name)
                .query();
        }
    }

    @Override
    public void removeTeamManager(String teamId, String from, List<UserIdentifierInfo> managers) {
        // Same index-aligned account/app key split as the other list-based methods.
        String[] managerArray = new String[managers.size()];
        String[] appkey = new String[managers.size()];
        for (int i = 0; i < managers.size(); i++) {
            managerArray[i] = managers.get(i).getAccount();
            appkey[i] = managers.get(i).getAppKey();
        }
        byte[] data = RequestBuilder
            .buildRemoveTeamManagerPacket(teamId, from, managerArray, appkey);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void removeTeamMembers(String teamId, String from,
        List<UserIdentifierInfo> members) {
        // Same index-aligned split. An empty list still sends a packet, with empty arrays.
        String[] memberArray = new String[members.size()];
        String[] appkey = new String[members.size()];
        for (int i = 0; i < members.size(); i++) {
            memberArray[i] = members.get(i).getAccount();
            appkey[i] = members.get(i).getAppKey();
        }
        byte[] data = RequestBuilder
            .buildRemoveTeamMemberPacket(teamId, from, memberArray, appkey);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void transferManager(String teamId, String from, String newOwnerId,
        boolean removeOldManager) {
        // The removeOldManager flag is passed into the packet unchanged; nothing local changes
        // here.
        byte[] data = RequestBuilder
            .buildTransferManagerPacket(teamId, from, newOwnerId, removeOldManager);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void dismissTeam(String teamId, String from) {
        byte[] data = RequestBuilder.buildDismissTeamPacket(teamId, from);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void applyTeam(String teamId, String from, String reason) {
        // reason goes into the packet as given.
        byte[] data = RequestBuilder.buildApplyTeamPacket(teamId, from, reason);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void getTeamBulletin(String teamId, String from, int page, int count) {
        // page and count are passed as given, without range checks.
        byte[] data = RequestBuilder.buildGetTeamBulletinPacket(teamId, from, page, count);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void addTeamBulletin(String teamId, String from, BulletinInfo info) {
        byte[] data = RequestBuilder.buildAddTeamBulletinPacket(teamId, from, info);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void updateTeamHead(String teamId, String from, String headInfo) {
        byte[] data = RequestBuilder.buildUpdateTeamHeadPacket(teamId, from, headInfo);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void passTeamApply(String teamId, String from, String applicantId, String applicantApp,
        String reason) {
        byte[] data = RequestBuilder
            .buildPassTeamApplyPacket(teamId, from, applicantId, applicantApp, reason);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void rejectTeamApply(String teamId, String from, String applicantId, String applicantApp,
        String reason) {
        byte[] data = RequestBuilder
            .buildRejectTeamApplyPacket(teamId, from, applicantId, applicantApp, reason);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void updateTeamTaskmng(String teamId, String from, String taskmngId) {
        byte[] data = RequestBuilder.buildUpdateTeamTaskmngPacket(teamId, from, taskmngId);
        ChatManager chatManager = MIMClient.getManager(ChatManager.class);
        chatManager.sendBytes(data);
    }

    @Override
    public void saveTeamInfo(TeamInfo teamInfo) {
        // create always inserts a new row. Any exception is logged through MLog and swallowed, so
        // the caller gets no signal that saving failed.
        try {
            Dao<TeamInfo, Integer> dao = IMSQLiteOpenHelper.getHelper().getDao(TeamInfo.class);
            dao.create(teamInfo);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Override
    public void checkFileExist(String fileId, String fileMd5, IMCallBack callback) {
        try {
            // The callback is handed to the packet builder rather than registered here. Exceptions
            // from building or sending are only printed.
            byte[] data = RequestBuilder.buildCheckFileExistPacket(fileId, fileMd5, callback);
            ChatManager chatManager = MIMClient.getManager(ChatManager.class);
            chatManager.sendBytes(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public InvocationFuture<Member> getMember(String teamId, String account, String timetag) {
        // On a cache hit, the returned future delivers the stored member synchronously when
        // setCallback is called. Its inner action does nothing, because the row is already stored.
        Member member = MemberDao.getMember(teamId, account);
        if (member != null) {
            return new ImmediateInvocationFuture<Member>(member)
                .setInnerAction(new InnerAction<Member>() {
                @Override
                public void onNext(Member data) {
                    handleResult(data);
                }

                public void handleResult(Member data) {
                }
            });
        } else {
            // On a cache miss, the request is only built here. It is sent when the caller calls
            // setCallback on the returned future.
            RequestRawBytes rawBytes = RequestBuilder
                .buildGetTeamMemberInfoPacket(MIMClient.getUsername(), teamId, timetag);
            // The empty braces make an anonymous subclass, so RequestInvocationFuture's
            // constructor can read Member as the result type. Without them that constructor's cast
            // fails.
            return new RequestInvocationFuture<Member>(rawBytes) {
            }.setInnerAction(new InnerAction<Member>() {
                @Override
                public void onNext(Member data) {
                    handleResult(data);
                }

                public void handleResult(Member data) {
                    // Storing the fetched member through replaceMember means the next getMember
                    // for the same team and account is answered from MemberDao.
                    MemberDao.replaceMember(data);
                }
            });

        }
    }

    @Override
    public InvocationFuture<Member> updateMember(final Member memberToUpdate) {
        RequestRawBytes rawBytes = RequestBuilder.buildUpdateMemberInfoPacket(memberToUpdate);
        // The anonymous subclass carries Member as the result type; the update is sent only once
        // setCallback is called.
        return new RequestInvocationFuture<Member>(rawBytes) {
        }.setInnerAction(new InnerAction<Member>() {
            @Override
            public void onNext(Member data) {
                handleResult(data);
            }

            public void handleResult(Member data) {
                // Copies the id of the member that was passed in onto the reply before storing it,
                // so the stored row keeps that id.
                data.setId(memberToUpdate.getId());
                MemberDao.replaceMember(data);
            }
        });
    }

    @Override
    public InvocationFuture<MemberList> getTeamMembersSync(String teamId, String from,
        String timetag) {
        // The inner action is empty, so the member list is not stored locally. Only the caller's
        // callback and any composed action see it.
        RequestRawBytes rawBytes = RequestBuilder.buildGetTeamMembersRawPacket(teamId, from, timetag);
        return new RequestInvocationFuture<MemberList>(rawBytes) {
        }.setInnerAction(new InnerAction<MemberList>() {
            @Override
            public void onNext(MemberList data) {
                handleResult(data);
            }

            public void handleResult(MemberList data) {

            }
        });
    }

    @Override
    public InvocationFuture<BulletinInfo> addTeamBulletinSync(String teamId, String from,
        BulletinInfo bulletinInfo) {
        RequestRawBytes rawBytes = RequestBuilder.buildAddTeamBulletinRawPacket(teamId, from, bulletinInfo);
        // The inner action is empty, so the added bulletin is delivered only to the caller's
        // callback and any composed action, without being stored locally.
        return new RequestInvocationFuture<BulletinInfo>(rawBytes) {
        }.setInnerAction(new InnerAction<BulletinInfo>() {
            @Override
            public void onNext(BulletinInfo data) {
                handleResult(data);
            }

            public void handleResult(BulletinInfo data) {

            }
        });
    }

    @Override
    public InvocationFuture<Long> removeTeamLocal(String teamId) throws SQLException {
        // The delete runs immediately, before any callback is attached. The future then reports
        // how many rows were removed, for example 0 when the team is not stored locally.
        Dao<TeamInfo, Integer> dao = IMSQLiteOpenHelper.getHelper().getDao(TeamInfo.class);
        DeleteBuilder<TeamInfo, Integer> db = dao.deleteBuilder();
        db.where().eq("team_id", teamId);
        long result = db.delete();
        return new ImmediateInvocationFuture<Long>(result)
            .setInnerAction(new InnerAction<Long>() {
            @Override
            public void onNext(Long data) {
                handleResult(data);
            }

            public void handleResult(Long data) {

            }
        });
    }

    @Override
    public InvocationFuture<Object> addTeamMembersSync(String teamId, String from, List<UserIdentifierInfo> members, String reason) {
        // Same index-aligned split as addTeamMembers. The result type is Object, and the inner
        // action ignores it.
        String[] inviteeArray = new String[members.size()];
        String[] appkey = new String[members.size()];
        for (int i = 0; i < members.size(); i++) {
            inviteeArray[i] = members.get(i).getAccount();
            appkey[i] = members.get(i).getAppKey();
        }
        RequestRawBytes rawBytes = RequestBuilder.buildAddTeamMembersRawPacket(teamId, from, inviteeArray, appkey, reason);
        return new RequestInvocationFuture<Object>(rawBytes){}.setInnerAction(new InnerAction<Object>() {
            @Override
            public void onNext(Object data) {

            }
        });
    }
}
