/*
 * Publishing interface for SDK state changes: messages, read and recall state, team membership,
 * info, bulletins and managers, auth, heartbeat, files and cache. Many team methods pair a
 * ResultType with errCode and errMsg strings, so one call reports either success data or a
 * failure. Several signatures put many Strings in a row, so the compiler cannot catch swapped
 * arguments.
 */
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

public interface EventManager {

    void postMessageReceivedEvent(IMMessage msg);

    void postMessageSentEvent(IMMessage msg);

    void postMessageSentErrorEvent(IMMessage msg, String errorMsg);

    void postMessageReadStatusChangeEvent(IMMessage msg);

    void postMessageReadEvent(MessageHasReadEvent e);

    void postMessageReCallEvent(MessageRecallEvent e);

    /**
     * Two overloads: one takes an array of mids, the other a sid and mid pair.
     */
    void postMessageMineReadEvent(String[] mids);

    void postMessageMineReadEvent(String sid, String mid);


    void postRefreshOnlineStatusEvent(List<OnlineStatusUser> onlineStatus);

    void postTeamJoinEvent(TeamInfo teamInfo);

    /**
     * team_id, from and teamName are passed through as received.
     */
    void postTeamQuitEvent(String team_id, String from, String teamName);

    void postTeamCreatedEvent(TeamInfo teamInfo);

    void postTeamInfoChangeEvent(TeamInfo teamInfo);

    /**
     * from comes before team_id here, while postTeamQuitEvent starts with team_id. Check each
     * signature rather than assuming one order.
     */
    void postTeamMemberAddEvent(String from, String team_id, String teamName, String fApp);

    void postTeamLoadedEvent(TeamLoadedEvent e);

    /**
     * oldOwner and newOwner are both Strings, so swapping them still compiles.
     */
    void postGroupCreatorChangeEvent(String oldOwner, String newOwner, String team_id);

    /**
     * from, team_id, errCode and errMsg are all Strings, so a swapped pair still compiles. Keep
     * the argument order.
     */
    void postGroupBulletAddEvent(ResultType resultType, String from, String team_id, BulletinInfo bulletinInfo, String errCode, String errMsg);

    void postGroupDismissEvent(String from, String team_id, String teamName);

    /**
     * team_id sits between bulletinInfo and the int totalCounts, which is the only numeric
     * parameter here.
     */
    void postGetTeamBulletinEvent(ResultType resultType, BulletinInfo bulletinInfo, String team_id, int totalCounts, String errCode, String errMsg);

    void postGetTeamMembersEvent(ResultType resultType, MemberList memberList, String errCode, String errMsg);

    void postGetTeamInfoEvent(ResultType resultType, TeamInfo teamInfo, String errCode, String errMsg);

    /**
     * Four strings in a row; swapping id and taskmng_id still compiles, so keep the order.
     */
    void postUpdateTeamTaskmngEvent(String id, String taskmng_id, String from, String errorMsg);

    void postHeartBeatEvent(long lastHeartBeatTime);

    /**
     * Unlike postAddTeamManagerEvent, this removal variant takes no ResultType or error fields,
     * and it orders team_id before from.
     */
    void postRemoveTeamManagerEvent(String team_id, String from, String[] managerIds);

    void postAddTeamManagerEvent(ResultType resultType, String team_id, String from, String[] ids, String errCode, String errMsg);

    void postAuthConnectEvent(AuthType authType);

    void postAuthSuccessEvent();

    void postAuthFailedEvent(String errorCode, String errorMsg);

    void postAuthKickedEvent(String from, String reason);

    void removeEvents();

    void postApplyTeamEvent(ResultType resultType, String team_id, String errCode, String errMsg);

    /**
     * Seven parameters, six of them Strings. from and operator are adjacent, as are team_id and
     * teamName, so either pair can swap without a compile error.
     */
    void postPassTeamApplyEvent(ResultType resultType, String from, String operator, String team_id, String teamName, String errCode, String errMsg);

    /**
     * The order differs from postPassTeamApplyEvent: here team_id comes first and operator
     * precedes from.
     */
    void postRejectTeamApplyEvent(ResultType resultType, String team_id, String operator, String from, String errCode, String errMsg);

    void postFileEvent(FileEvent fileEvent);

    void postJsonHandlerEvent(JsonHandlerEvent e);

    void postTeamLoadedFailedEvent();

    void postCheckFileExistEvent(boolean isExist);

    void postCacheInfoEvent(CacheInfoEvent e);
}
