/*
 * Turns SDK results and notifications into event objects and publishes them on the default
 * EventBus. Most events are posted normally and reach only subscribers registered at that moment.
 * Successful login, login failure, kicks, connection states and team-loaded events are posted
 * sticky, so a subscriber that registers later still receives the latest one until removeEvents
 * clears them. Auth methods set the client's global state before posting, and login failure or a
 * kick releases the client afterwards. A few methods adjust data on the way, such as filling an
 * error event from JSON or scaling a team creation time to milliseconds.
 */
package com.branoro.im.sdk.manager.impl;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AddTeamManagerEvent;
import com.branoro.im.sdk.events.ApplyTeamEvent;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.CacheInfoEvent;
import com.branoro.im.sdk.events.CheckFileExistEvent;
import com.branoro.im.sdk.events.FileEvent;
import com.branoro.im.sdk.events.GetTeamBulletinEvent;
import com.branoro.im.sdk.events.GetTeamInfoEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.GroupBulletAddEvent;
import com.branoro.im.sdk.events.GroupCreatorChangedEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.HeartBeatEvent;
import com.branoro.im.sdk.events.JsonHandlerEvent;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageMineReadEvent;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.events.MessageSentErrorEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.events.PassTeamApplyEvent;
import com.branoro.im.sdk.events.RefreshOnlineStatusEvent;
import com.branoro.im.sdk.events.RejectTeamApplyEvent;
import com.branoro.im.sdk.events.RemoveTeamManagerEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamJoinEvent;
import com.branoro.im.sdk.events.TeamLoadedEvent;
import com.branoro.im.sdk.events.TeamLoadedFailedEvent;
import com.branoro.im.sdk.events.TeamMemberAddEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.events.UpdateTeamTaskmngEvent;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.OnlineStatusUser;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.im.sdk.type.ResultType;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EventManagerImpl  implements EventManager {

    @Override
    public void postFileEvent(FileEvent event){
        postEvent(event);
    }

    @Override
    public void postJsonHandlerEvent(JsonHandlerEvent event){
        postEvent(event);
    }

    @Override
    public void postMessageSentErrorEvent(IMMessage message,String jsonString) {
        // Empty or null JSON posts nothing. Otherwise the event fields come from the JSON, and the
        // message is attached after parsing.
        if(TextUtils.isEmpty(jsonString)){
            return;
        }
        Gson gson = new Gson();
        MessageSentErrorEvent event = gson.fromJson(jsonString, MessageSentErrorEvent.class);
        event.setMessage(message);
        postEvent(event);
    }

    @Override
    public void postMessageReceivedEvent(IMMessage message) {
        MessageReceivedEvent event = new MessageReceivedEvent();
        event.setMessage(message);
        postEvent(event);
    }

    @Override
    public void postMessageSentEvent(IMMessage message) {
        MessageSentEvent event = new MessageSentEvent();
        event.setMessage(message);
        postEvent(event);
    }

    @Override
    public void postAuthSuccessEvent() {
        // State is set before the sticky post, so a subscriber reading the client state while
        // handling the event already sees LOGIN_SUCCESS.
        AuthEvent event = new AuthEvent(AuthType.LOGIN_SUCCESS);
        MIMClient.setState(AuthType.LOGIN_SUCCESS);
        postStickyEvent(event);
    }

    @Override
    public void postAuthFailedEvent(String errorCode, String errorMsg) {
        // Code "12401" is treated as a timeout: state TIMEOUT, a normal post and no release. Any
        // other code posts a sticky LOGIN_FAILED event with the code and message, then releases
        // the client.
        if(TextUtils.equals(errorCode,"12401")){
            AuthEvent event = new AuthEvent(AuthType.TIMEOUT);
            MIMClient.setState(AuthType.TIMEOUT);
            postEvent(event);
        }else{
            AuthEvent event = new AuthEvent(AuthType.LOGIN_FAILED);
            event.setFailedCode(errorCode);
            event.setFailedMsg(errorMsg);
            MIMClient.setState(AuthType.LOGIN_FAILED);
            postStickyEvent(event);
            MIMClient.release();
        }

    }

    @Override
    public void postAuthKickedEvent(String from, String reason) {
        // The kicked event is posted sticky before the client is released, so subscribers
        // registering afterwards still receive it until sticky events are removed.
        AuthEvent event = new AuthEvent(AuthType.KICKED);
        event.setKickedFrom(from);
        event.setKickedReason(reason);
        MIMClient.setState(AuthType.KICKED);
        postStickyEvent(event);
        MIMClient.release();
    }

    @Override
    public void postTeamCreatedEvent(TeamInfo teamInfo) {
        TeamCreatedEvent event = new TeamCreatedEvent();
        event.setData(teamInfo);
        // A creation time below 10^12 is taken as seconds and scaled to milliseconds, e.g.
        // 1500000000 becomes 1500000000000. Larger values are left as they are. The event already
        // holds this same object, so subscribers see the scaled value. A null team posts an event
        // with null data.
        if(teamInfo != null && teamInfo.getCreated_at()<1000000000000L){
            teamInfo.setCreated_at(teamInfo.getCreated_at()*1000L);
        }
        postEvent(event);
    }

    @Override
    public void postGetTeamMembersEvent(ResultType resultType, MemberList result, String errcode, String emsg) {
        // All four fields are set whatever the result type, and null values pass through
        // unchanged.
        GetTeamMembersEvent event = new GetTeamMembersEvent();
        event.setResult(resultType);
        event.setMemberList(result);
        event.setCode(errcode);
        event.setMsg(emsg);
        EventBus.getDefault().post(event);
    }

    @Override
    public void postGetTeamInfoEvent(ResultType resultType, TeamInfo teamInfo, String errCode, String errMsg) {
        GetTeamInfoEvent event = new GetTeamInfoEvent();
        event.setResult(resultType);
        event.setTeamInfo(teamInfo);
        event.setErrCode(errCode);
        event.setErrMsg(errMsg);
        postEvent(event);
    }

    @Override
    public void postAuthConnectEvent(AuthType type) {
        // The given type becomes the client state and is posted sticky. EventBus keeps one sticky
        // event per class, so this replaces any earlier sticky AuthEvent, including a login
        // success or failure.
        MIMClient.setState(type);
        postStickyEvent(new AuthEvent(type));
    }

    /**
     * Normal post: delivered only to subscribers registered at this moment.
     */
    private void postEvent(Object event){
        EventBus.getDefault().post(event);
    }

    /**
     * Sticky post: EventBus keeps the latest event of each class and also delivers it to
     * subscribers that register later.
     */
    private void postStickyEvent(Object event){
        EventBus.getDefault().postSticky(event);
    }

    @Override
    public void postTeamLoadedEvent(TeamLoadedEvent event) {
        // Team-loaded is posted sticky, unlike the failure event below, so subscribers registering
        // later still receive it.
        postStickyEvent(event);
    }

    @Override
    public void postTeamQuitEvent(String teamId,String from,String teamName) {
        EventBus.getDefault().post(new TeamQuitEvent(teamId, from, teamName));
    }

    @Override
    public void postTeamJoinEvent(TeamInfo info) {
        TeamJoinEvent event = new TeamJoinEvent(info);
        EventBus.getDefault().post(event);
    }

    @Override
    public void postTeamInfoChangeEvent(TeamInfo info) {
        TeamInfoChangeEvent event = new TeamInfoChangeEvent(info);
        EventBus.getDefault().post(event);
    }

    @Override
    public void postTeamMemberAddEvent(String from,String teamId,String teamName,String app) {
        TeamMemberAddEvent event = new TeamMemberAddEvent();
        event.setFrom(from);
        event.setTeamId(teamId);
        event.setTeamName(teamName);
        event.setfApp(app);
        EventBus.getDefault().post(event);
    }

    @Override
    public void postAddTeamManagerEvent(ResultType resultType, String teamId, String from, String[] uids,String code,String msg) {
        AddTeamManagerEvent event = new AddTeamManagerEvent();
        event.setResultType(resultType);
        event.setTeamId(teamId);
        event.setFrom(from);
        event.setUids(uids);
        event.setErrCode(code);
        event.setErrMsg(msg);
        EventBus.getDefault().post(event);
    }

    @Override
    public void postRemoveTeamManagerEvent(String teamId, String from, String[] uids) {
        RemoveTeamManagerEvent event = new RemoveTeamManagerEvent();
        event.setTeamId(teamId);
        event.setFrom(from);
        event.setUids(uids);
        EventBus.getDefault().post(event);
    }

    @Override
    public void postGroupCreatorChangeEvent(String oldOwnerUser, String newOwnerUser, String teamId) {
        GroupCreatorChangedEvent event = new GroupCreatorChangedEvent(oldOwnerUser, newOwnerUser, teamId);
        EventBus.getDefault().post(event);
    }

    @Override
    public void postGroupDismissEvent(String from,String teamId,String teamName) {
        GroupDismissEvent event = new GroupDismissEvent(from, teamId, teamName);
        EventBus.getDefault().post(event);
    }

    @Override
    public void postMessageReadEvent(MessageHasReadEvent event) {
        EventBus.getDefault().post(event);
    }

    @Override
    public void postMessageReCallEvent(MessageRecallEvent event) {
        EventBus.getDefault().post(event);
    }

    @Override
    public void postGetTeamBulletinEvent(ResultType resultType, BulletinInfo result, String gid, int totalCounts, String errcode, String emsg) {
        GetTeamBulletinEvent event = new GetTeamBulletinEvent();
        event.setResult(resultType);
        event.setBulletinInfo(result);
        event.setTeamId(gid);
        event.setTotalCounts(totalCounts);
        event.setErrCode(errcode);
        event.setErrMsg(emsg);
        EventBus.getDefault().post(event);
    }

    @Override
    public void postGroupBulletAddEvent(ResultType resultType, String from, String teamId, BulletinInfo bulletinInfo, String errCode, String errMsg) {
        GroupBulletAddEvent event = new GroupBulletAddEvent(resultType, from, teamId, bulletinInfo, errCode, errMsg);
        EventBus.getDefault().post(event);
    }

    /**
     * Carries the last heartbeat time exactly as the caller passes it. It is posted normally, so
     * only current subscribers see it.
     */
    @Override
    public void postHeartBeatEvent(long lastHeartBeatTime){
        postEvent(new HeartBeatEvent(lastHeartBeatTime));
    }


    /**
     * Drops every sticky event on the default bus, including AuthEvent and TeamLoadedEvent, so
     * subscribers registering later no longer receive earlier ones.
     */
    @Override
    public  void removeEvents(){
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Override
    public void postMessageReadStatusChangeEvent(IMMessage message) {
        EventBus.getDefault().post(new MessageReadStatusChangeEvent(message));
    }

    @Override
    public void postMessageMineReadEvent(String sid, String mid) {
        // A single sid and mid are wrapped in one-element arrays so the same array-based event
        // serves both overloads.
        EventBus.getDefault().post(new MessageMineReadEvent( new String[]{sid}, new String[]{mid}));
    }


    @Override
    public void postMessageMineReadEvent(String[] mids) {
        // With no session ids the sid array is empty rather than null, so subscribers can iterate
        // it safely.
        EventBus.getDefault().post(new MessageMineReadEvent( new String[]{}, mids));
    }

    @Override
    public void postApplyTeamEvent(ResultType applyType, String gid,String code,String msg) {
        EventBus.getDefault().post(new ApplyTeamEvent(applyType,gid,code,msg));
    }

    @Override
    public void postTeamLoadedFailedEvent() {
        // Posted normally, so a subscriber registering after the failure does not see it.
        postEvent(new TeamLoadedFailedEvent());
    }

    @Override
    public void postRejectTeamApplyEvent(ResultType resultType, String gid,String operator,String from,String code,String msg) {
        EventBus.getDefault().post(new RejectTeamApplyEvent(resultType,gid,operator,from,code,msg));
    }

    @Override
    public void postPassTeamApplyEvent(ResultType resultType, String from, String operator, String gid, String teamName, String code, String msg) {
        PassTeamApplyEvent event = new PassTeamApplyEvent(resultType,from,operator,gid,teamName,code,msg);
        EventBus.getDefault().post(event);
    }

    @Override
    public void postRefreshOnlineStatusEvent(List<OnlineStatusUser> onlineStatusUsers) {
        EventBus.getDefault().post(new RefreshOnlineStatusEvent(onlineStatusUsers));
    }

    @Override
    public void postUpdateTeamTaskmngEvent(String id,String taskmngId,String from, String errorMsg) {
        EventBus.getDefault().post(new UpdateTeamTaskmngEvent(id,from,taskmngId, errorMsg));
    }

    @Override
    public void postCacheInfoEvent(CacheInfoEvent event){
        postEvent(event);
    }

    @Override
    public void postCheckFileExistEvent(boolean exist){
        postEvent(new CheckFileExistEvent(exist));
    }
}
