package com.branoro.im.sdk.manager;

import com.branoro.im.sdk.events.CacheInfoEvent;
import com.branoro.im.sdk.events.FileEvent;
import com.branoro.im.sdk.events.JsonHandlerEvent;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.events.TeamLoadedEvent;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.OnlineStatusUser;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.im.sdk.type.ResultType;

import java.util.List;

/**
 * Posting surface for SDK events. Each post method matches one event kind, and removeEvents is the
 * teardown.
 */
public interface EventManager {

    void postMessageReceivedEvent(IMMessage msg);

    void postMessageSentEvent(IMMessage msg);

    void postMessageSentErrorEvent(IMMessage msg, String errorMsg);

    void postMessageReadStatusChangeEvent(IMMessage msg);

    void postMessageReadEvent(MessageHasReadEvent e);

    void postMessageReCallEvent(MessageRecallEvent e);

    /**
     * Two overloads: one takes an array of mids, the other a talker and sid pair.
     */
    void postMessageMineReadEvent(String[] mids);

    void postMessageMineReadEvent(String talker, String sid);


    void postRefreshOnlineStatusEvent(List<OnlineStatusUser> onlineStatus);

    void postTeamJoinEvent(TeamInfo teamInfo);

    /**
     * isdel is a String, not a boolean; it is passed through as received.
     */
    void postTeamQuitEvent(String from, String isdel, String team_id);

    void postTeamCreatedEvent(TeamInfo teamInfo);

    void postTeamInfoChangeEvent(TeamInfo teamInfo);

    void postTeamMemberAddEvent(String team_id, String from, String name, String avatar);

    void postTeamLoadedEvent(TeamLoadedEvent e);

    void postGroupCreatorChangeEvent(String team_id, String from, String memberid);

    /**
     * extra, extra1 and extra2 are untyped strings, and their meaning is set by each caller. Keep
     * the argument order.
     */
    void postGroupBulletAddEvent(ResultType resultType, String from, String extra, BulletinInfo bulletinInfo, String extra1, String extra2);

    void postGroupDismissEvent(String team_id, String from, String name);

    void postGetTeamBulletinEvent(ResultType resultType, BulletinInfo bulletinInfo, String team_id, int size, String from, String code);

    void postGetTeamMembersEvent(ResultType resultType, MemberList memberList, String team_id, String from);

    void postGetTeamInfoEvent(ResultType resultType, TeamInfo teamInfo, String team_id, String from);

    /**
     * Four strings in a row; swapping ownId and ownName still compiles, so keep the order.
     */
    void postUpdateTeamTaskmngEvent(String ownId, String ownName, String taskmng_id, String errorMsg);

    void postHeartBeatEvent(long heartBeatCnt);

    void postRemoveTeamManagerEvent(String team_id, String from, String[] managerIds);

    void postAddTeamManagerEvent(ResultType resultType, String team_id, String from, String[] ids, String name, String avatar);

    void postAuthConnectEvent(AuthType authType);

    void postAuthSuccessEvent();

    void postAuthFailedEvent(String msg, String detail);

    void postAuthKickedEvent(String msg, String detail);

    void removeEvents();

    void postApplyTeamEvent(ResultType resultType, String team_id, String time, String from);

    /**
     * Long run of String parameters; a swapped pair compiles without warning.
     */
    void postPassTeamApplyEvent(ResultType resultType, String team_id, String from, String avatar, String name, String time, String reason);

    void postRejectTeamApplyEvent(ResultType resultType, String team_id, String from, String avatar, String name, String time);

    void postFileEvent(FileEvent fileEvent);

    void postJsonHandlerEvent(JsonHandlerEvent e);

    void postTeamLoadedFailedEvent();

    void postCheckFileExistEvent(boolean isExist);

    void postCacheInfoEvent(CacheInfoEvent e);
}
