/*
 * Routes each server reply packet by its cid string: it decodes the JSON envelope (sq, sid, cid,
 * err, data) and turns it into local state changes, database writes and events posted through the
 * client's managers. Chat traffic takes two paths. sendMsg receipts are matched to the pending
 * outgoing record by the request sq in handleSentResult. msg and offMsg batches are built into
 * IMMessage objects, passed through the MsgFilter chain, sorted by timestamp, then stored or
 * routed to the normal and group notification handlers. Team replies resolve a callback registered
 * by sq, post result events, or, for the team list, replace the local TeamInfo table. Apart from
 * the filters list, all state is read and written through MIMClient's managers and the database
 * helper.
 */
package com.branoro.im.sdk.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.database.MemberDao;
import com.branoro.im.sdk.events.CacheInfoEvent;
import com.branoro.im.sdk.events.DiffCacheEvent;
import com.branoro.im.sdk.events.GroupListEvent;
import com.branoro.im.sdk.events.JsonHandlerEvent;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.events.TeamLoadedEvent;
import com.branoro.im.sdk.filter.MsgFilter;
import com.branoro.im.sdk.filter.PrimaryMsgFilter;
import com.branoro.im.sdk.filter.SecondaryMsgFilter;
import com.branoro.im.sdk.filter.TertiaryMsgFilter;
import com.branoro.im.sdk.manager.CallbackManager;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SettingManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.manager.TidManager;
import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.model.CacheInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.IMUserInfo;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.model.OnlineStatusUser;
import com.branoro.im.sdk.model.ServerInfo;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.resp.TeamResp;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.ResultType;

import io.netty.channel.ChannelHandlerContext;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the filter chain it keeps no state of its own. handleResponse is its only public entry
 * point apart from the constructor and the two filter setters.
 */
public class MessageDispatcher {

    /**
     * Ordered chain consulted for every received message. The first filter whose filter method
     * returns true drops the message, and later filters are not asked. A null list means no
     * filtering at all.
     */
    private ArrayList<MsgFilter> filters = null;

    /**
     * Installs the three default filters in Primary, Secondary, Tertiary order, which is also the
     * order handleReceivedMessages consults them in.
     */
    public MessageDispatcher() {
        addFilter(new PrimaryMsgFilter());
        addFilter(new SecondaryMsgFilter());
        addFilter(new TertiaryMsgFilter());
    }

    /**
     * Replaces the whole chain, defaults included, with the given list object itself, so later
     * changes the caller makes to that list alter the chain. Passing null turns filtering off
     * until addFilter creates a new list.
     */
    public void setFilters(ArrayList<MsgFilter> filters) {
        this.filters = filters;
    }

    /**
     * Appends to the end of the chain, so the new filter runs after every filter already present.
     * If setFilters left the chain null, a fresh list is created first.
     */
    public void addFilter(MsgFilter filter) {
        if (filters == null) {
            filters = new ArrayList<>();
        }
        filters.add(filter);
    }

    /**
     * 服务器回复请求的结果处理
     *
     * @param packet  服务器返回的消息
     */
    public void handleResponse(Packet packet,ChannelHandlerContext ctx) {
        // cid is declared outside the try so the finally block can log it even when parsing fails.
        // It stays null if the packet content is not valid JSON.
        String cid = null;
        try {
            JSONObject data;

            String jsonStr = packet.getContent();

            // In debug builds with loginCode 2, any login reply is swapped for a fixed error reply
            // carrying code 40001. The auth-failed branch below then runs instead of the real
            // login handling.
            if(MIMClient.isDebug() && MIMClient.getIMCommand().loginCode == 2 && jsonStr.contains("\"cid\":\"login\"")){
                jsonStr = "{\"cid\":\"login\",\"err\":{\"code\":40001,\"msg\":\"模拟登录失败\"},\"sid\":\"auth\",\"sq\":1}";
            }

            // A payload that is not JSON makes this constructor throw JSONException, which the
            // outer catch swallows. The opt getters below give 0 or an empty string for missing
            // keys, so an envelope without cid falls through to the default branch.
            JSONObject result = new JSONObject(jsonStr);
            int sq = result.optInt("sq");
            String sid = result.optString("sid");
            cid = result.optString("cid");
            JSONObject err = result.optJSONObject("err");

            // When the packet's ready flag is set and the server sent no err, a local error with
            // code "-1" is substituted. Every branch that checks err then takes its failure path
            // for this packet.
            if (packet.getReady() && err == null) {
                err = new JSONObject();
                err.put("code", "-1");
                err.put("msg", "服务器连接失败");
            }

            // Each case reads data only as it needs it. A non-null err is the failure signal in
            // every branch that looks at it, and some branches ignore err entirely.
            switch (cid) {
                case "session":
                    break;
                case "login":
                    // A login error goes straight to the auth-failed event with the server's code
                    // and msg strings. Nothing is saved and no sync packet is sent.
                    if (err != null) {
                        MIMClient.getManager(EventManager.class).postAuthFailedEvent(err.optString("code"), err.optString("msg"));
                    } else {
                        data = result.optJSONObject("data");

                        // Without a data object, none of the saves happen, no sync-done packet is
                        // sent and no auth-success event is posted. Listeners then receive neither
                        // an auth success nor an auth failure for this login.
                        if (data != null) {
                            Gson gson = new Gson();
                            //保存登录用户信息
                            String loginRes = data.optString("loginRes");
                            // The raw loginRes JSON is stored under the imuser key before it is
                            // parsed, so the saved copy is the server's text. The parsed
                            // IMUserInfo then replaces the client's current user, and its username
                            // is applied when a user object is present.
                            if (!TextUtils.isEmpty(loginRes)) {
                                MIMClient.getManager(SettingManager.class).saveLocal("imuser", loginRes);
                                IMUserInfo imuserInfo = gson.fromJson(loginRes, IMUserInfo.class);
                                if (imuserInfo != null) {
                                    MIMClient.set(imuserInfo);
                                    if (imuserInfo.getUser() != null) {
                                        MIMClient.updateUsername(imuserInfo.getUser().getUsername());
                                    }
                                }
                            }

                            //保存服务器信息
                            String servers = data.optString("servers");
                            // Server addresses follow the same pattern: the raw JSON is stored
                            // under the servers key, and the parsed ServerInfo is set on the
                            // client.
                            if (!TextUtils.isEmpty(servers)) {
                                MIMClient.getManager(SettingManager.class).saveLocal("servers", servers);
                                ServerInfo serverInfo = gson.fromJson(servers, ServerInfo.class);
                                if (serverInfo != null) {
                                    MIMClient.set(serverInfo);
                                }
                            }

                            // The sync-done request is written on the same channel before the
                            // success event is posted. When no channel context is passed, the
                            // write is skipped but the success event still fires.
                            if(ctx != null) {
                                ctx.writeAndFlush(RequestBuilder.buildSyncDonePacket());
                            }
                            MIMClient.getManager(EventManager.class).postAuthSuccessEvent();
                        }
                    }
                    break;
                case "kicked":
                    // The from and reason strings are passed on exactly as read. An absent key
                    // yields an empty string rather than null.
                    data = result.optJSONObject("data");
                    MIMClient.getManager(EventManager.class).postAuthKickedEvent(data.optString("from"), data.optString("reason"));
                    break;
                case "offMsg":
                    // Offline and live batches share handleReceivedMessages. Only the offline flag
                    // differs, and that flag is copied onto each message that is kept.
                    data = result.optJSONObject("data");
                    if (data != null) {
                        handleReceivedMessages(data.optJSONArray("msgs"), data.optJSONArray("tids"), true);
                    }
                    break;
                case "msg":
                    data = result.optJSONObject("data");
                    if (data != null) {
                        handleReceivedMessages(data.optJSONArray("msgs"), data.optJSONArray("tids"), false);
                    }
                    break;
                case "sendMsg":
                    // A failed send is reported by its sq with err as JSON text. There is no
                    // message echo in this case, so null is passed in its place.
                    if (err != null) {
                        handleSentResult(null, sq, false, err.toString());
                    } else {
                        data = result.optJSONObject("data");
                        // A success receipt without data, or without a msg object inside it, does
                        // nothing. The sq then stays registered in ChatManager.
                        if (data != null) {
                            JSONObject msgJson = data.optJSONObject("msg");
                            if (msgJson != null) {
                                handleSentResult(msgJson, sq, true, null);
                            }
                        }
                    }
                    break;
                case "setCache":
                    // The event is built up front but posted only when err is null. An error reply
                    // to setCache is dropped with no event.
                    CacheInfoEvent event = new CacheInfoEvent();
                    if (err == null) {
                        Gson gson = new Gson();
                        CacheInfo cacheInfo = gson.fromJson(result.optString("data"), CacheInfo.class);
                        CacheInfo oldCacheInfo = MIMClient.getManager(SettingManager.class).getCacheInfo();
                        // A cache snapshot older than the stored one is ignored, and return leaves
                        // handleResponse at once; the finally log still runs. Example: stored 200
                        // and incoming 150 returns, while incoming 200 or 250 continues. If either
                        // timestamp is null the check passes and the incoming snapshot is used.
                        if (oldCacheInfo != null && oldCacheInfo.getTimestamp() != null && cacheInfo.getTimestamp() != null
                                && cacheInfo.getTimestamp() < oldCacheInfo.getTimestamp()) {
                            return;
                        }
                        long start = System.currentTimeMillis();
                        // The diff compares the previously stored snapshot with the incoming one.
                        // Only after that is the incoming snapshot saved, and both the snapshot
                        // and the diff go out in one CacheInfoEvent. The elapsed time of the diff
                        // is logged.
                        DiffCacheEvent diffLastCache = MIMClient.getManager(SettingManager.class).diffCache(oldCacheInfo, cacheInfo);
                        MLog.d("diffcache cost:" + (System.currentTimeMillis() - start) + "ms" + diffLastCache);
                        MIMClient.getManager(SettingManager.class).saveCacheInfo(cacheInfo);
                        event.setCacheInfo(cacheInfo);
                        event.setDiffCacheEvent(diffLastCache);
                        MIMClient.getManager(EventManager.class).postCacheInfoEvent(event);
                    }
                    break;
                case "syncDone":
                    //出错时重新发送syncDone请求
                    if (err != null) {
                        // Each error reply to syncDone sends the request again through the socket
                        // client manager, and this code sets no limit on the number of retries.
                        MIMClient.getManager(IMSocketClient.class).sendRequest(RequestBuilder.buildSyncDonePacket());
                    }
                    break;
                case "get_teams":
                    if (err != null) {
                        MIMClient.getManager(EventManager.class).postTeamLoadedFailedEvent();
                    } else {
                        // parseResponseData posts a GroupListEvent carrying the parsed TeamResp.
                        // Its team list is then written to the database by saveTeams, which posts
                        // a separate TeamLoadedEvent. A null or empty list clears the local team
                        // table.
                        Object obj = parseResponseData(result, sq, TeamResp.class, new GroupListEvent());
                        if (obj != null && obj instanceof TeamResp) {
                            TeamResp teamResp = (TeamResp) obj;
                            saveTeams(teamResp.getTeamlist());
                        }
                    }
                    break;
                case "get_team_memberinfo":
                case "updatememberinfo":
                    // These replies go only to the callback registered for the request sq,
                    // together with the raw data text and err. No event is posted.
                    MIMClient.getManager(CallbackManager.class).handleResult(sq, result.optString("data"), err);
                    break;
                case "apply_team":
                    if (err == null) {
                        data = result.optJSONObject("data");
                        // On success only team_id from data is passed on. On failure only the
                        // error code and msg are passed.
                        MIMClient.getManager(EventManager.class).postApplyTeamEvent(ResultType.SUCCESS, data.optString("team_id"), null, null);
                    } else {
                        MIMClient.getManager(EventManager.class).postApplyTeamEvent(ResultType.FAIL, null, err.optString("code"), err.optString("msg"));
                    }
                    break;
                case "add_team_managers":
                    // This reply only ever reports failure. The SUCCESS form of this event is
                    // posted from the MANAGER_ADDED group notification in handleGroupNotification.
                    if (err != null) {
                        MIMClient.getManager(EventManager.class).postAddTeamManagerEvent(ResultType.FAIL, null,
                                null, null, err.optString("code"), err.optString("msg"));
                    }
                    break;
                case "reject_team_apply":
                    // This reply only reports failure. The SUCCESS form of the reject event is
                    // posted from the REJECT_INVITE group notification.
                    if (err != null) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        MIMClient.getManager(EventManager.class).postRejectTeamApplyEvent(ResultType.FAIL,
                                null, null, null, err.optString("code"), err.optString("msg"));
                    }
                    break;
                case "pass_team_apply":
                    // This reply only reports failure. The SUCCESS form of the pass event is
                    // posted from the ACCEPT_INVITE group notification.
                    if (err != null) {
                        JSONObject jsonObject = result.optJSONObject("data");
                        MIMClient.getManager(EventManager.class).postPassTeamApplyEvent(ResultType.FAIL, null, null, null,
                                null, err.optString("code"), err.optString("msg"));
                    }
                    break;
                case "create_team":
                    data = result.optJSONObject("data");
                    Gson gson = new Gson();
                    // On error the created-team event carries null. Otherwise the team object
                    // inside data is parsed into a TeamInfo.
                    MIMClient.getManager(EventManager.class).postTeamCreatedEvent(err != null ? null : gson.fromJson(data.optString("team"), TeamInfo.class));
                    break;
                case "get_team_members":
                    // The sq callback receives the raw reply first, then the event is posted as
                    // well, so both kinds of listener see every reply.
                    MIMClient.getManager(CallbackManager.class).handleResult(sq, result.optString("data"), err);
                    if (err != null) {
                        MIMClient.getManager(EventManager.class).postGetTeamMembersEvent(ResultType.FAIL, null, err.optString("code"), err.optString("msg"));
                    } else {
                        data = result.optJSONObject("data");
                        MemberList memberList = new MemberList();
                        // A success reply without data still posts SUCCESS, with an empty
                        // MemberList. memberlist is kept as JSON text here and is not parsed.
                        if (data != null) {
                            memberList.setTeam_id(data.optString("team_id"));
                            memberList.setTimetag(data.optString("timetag"));
                            memberList.setMemberlist(data.optString("memberlist"));
                        }
                        MIMClient.getManager(EventManager.class).postGetTeamMembersEvent(ResultType.SUCCESS, memberList, null, null);
                    }
                    break;
                case "get_team":
                    if (err != null) {
                        MIMClient.getManager(EventManager.class).postGetTeamInfoEvent(ResultType.FAIL, null, err.optString("code"), err.optString("msg"));
                    } else {
                        data = result.optJSONObject("data");
                        // The whole data object is parsed as the TeamInfo.
                        MIMClient.getManager(EventManager.class).postGetTeamInfoEvent(ResultType.SUCCESS, new Gson().fromJson(data.toString(), TeamInfo.class), null, null);
                    }

                    break;
                case "refreshOnlineStatus":
                    if (err == null) {
                        data = result.optJSONObject("data");
                        if (data != null) {
                            // Each user entry is read as a string and parsed on its own into an
                            // OnlineStatusUser. With no data object, no event is posted.
                            JSONArray users = data.optJSONArray("users");
                            List<OnlineStatusUser> onlineStatusUsers = new ArrayList<>();
                            for (int i = 0; i < users.length(); i++) {
                                onlineStatusUsers.add(new Gson().fromJson(users.getString(i), OnlineStatusUser.class));
                            }
                            MIMClient.getManager(EventManager.class).postRefreshOnlineStatusEvent(onlineStatusUsers);
                        }
                    }
                    break;
                case "update_team_taskmng":
                    if (err == null) {
                        data = result.optJSONObject("data");
                        // Success uses getString, so a missing id, taskmng_id or from throws into
                        // the outer catch and no event is posted. The failure event joins code and
                        // msg with no separator: "500" and "busy" give "500busy".
                        MIMClient.getManager(EventManager.class).postUpdateTeamTaskmngEvent(data.getString("id"), data.getString("taskmng_id"), data.getString("from"), null);
                    } else {
                        MIMClient.getManager(EventManager.class).postUpdateTeamTaskmngEvent(null, null, null, TextUtils.concat(err.optString("code"), err.optString("msg")).toString());
                    }
                    break;
                case "check_team_sharefile_exist":
                    boolean isExist = false;
                    // isExist stays false on an error reply. The inner catch also leaves it false
                    // when data is absent.
                    if (err == null) {
                        try {
                            isExist = result.optJSONObject("data").optBoolean("result");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // A callback stored in CallBackRegistry under this sq takes precedence. The
                    // broadcast event is posted only when no such callback is found.
                    IMCallBack imCallBack = CallBackRegistry.takeCallBack(sq);
                    if(imCallBack != null){
                        imCallBack.callback(isExist);
                    }else {
                        MIMClient.getManager(EventManager.class).postCheckFileExistEvent(isExist);
                    }

                    break;
                case "get_team_bulletin_list":
                    if (err != null) {
                        MIMClient.getManager(EventManager.class).postGetTeamBulletinEvent(ResultType.FAIL, null,
                                null, 0, err.optString("code"), err.optString("msg"));
                    } else {
                        data = result.optJSONObject("data");
                        if (data != null) {
                            JSONArray bulletinlist = data.optJSONArray("bulletinlist");
                            BulletinInfo bulletinInfo = null;
                            String team_id = data.optString("team_id");
                            int totalcounts = data.optInt("totalcounts");
                            // Only the first entry of bulletinlist is parsed and passed on,
                            // together with team_id and totalcounts. An empty or absent list posts
                            // SUCCESS with a null bulletin.
                            if (bulletinlist != null && bulletinlist.length() > 0) {
                                Gson gson1 = new Gson();
                                bulletinInfo = gson1.fromJson(bulletinlist.getString(0), BulletinInfo.class);
                            }
                            MIMClient.getManager(EventManager.class).postGetTeamBulletinEvent(ResultType.SUCCESS, bulletinInfo, team_id, totalcounts, null, null);
                        }
                    }
                    break;
                case "add_team_bulletin":
                    // As with get_team_members, the sq callback runs first and the event follows.
                    // On success the account field becomes the from value, and the whole data
                    // object is parsed as the BulletinInfo.
                    MIMClient.getManager(CallbackManager.class).handleResult(sq, result.optString("data"), err);
                    if (err == null) {
                        data = result.optJSONObject("data");
                        String from = data.optString("account");
                        String team_id = data.optString("team_id");
                        BulletinInfo bulletinInfo = new Gson().fromJson(data.toString(), BulletinInfo.class);
                        MIMClient.getManager(EventManager.class).postGroupBulletAddEvent(ResultType.SUCCESS, from, team_id, bulletinInfo, null, null);
                    } else {
                        MIMClient.getManager(EventManager.class).postGroupBulletAddEvent(ResultType.FAIL, null, null, null, err.optString("code"), err.optString("msg"));
                    }
                    break;
                case "add_team_members":
                    // Only the sq callback is notified for this reply.
                    MIMClient.getManager(CallbackManager.class).handleResult(sq, result.optString("data"), err);
                    break;
                default:
                    // An unhandled cid is logged only in debug builds. If the reply carries an
                    // error msg, that msg is shown to the user.
                    if (MIMClient.isDebug()) {
                        MLog.e("no handler ..." + cid);
                    }
                    if (err != null) {
                        // The Toast is posted to the main looper, so it is created on the main
                        // thread whichever thread delivers the packet. value is final so the
                        // Runnable can capture it. An empty msg shows nothing.
                        final String value = err.optString("msg");
                        if (!TextUtils.isEmpty(value)) {
                            //在主线程显示错误提示
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MIMClient.getContext(), value, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // Every exception from parsing, the managers or the database is printed and swallowed
            // here, so no failure propagates to the caller of handleResponse.
            e.printStackTrace();
        } finally {
            if (MIMClient.isDebug()) {
                MLog.d("handleResult finally cid =" + cid);
            }
        }

    }


    /**
     * Looks up the pending message by the request sq. On success the local record is filled from
     * the server echo and stored. On failure it is stored with delivery state 1. The sq is then
     * removed from ChatManager, but the early returns for failed receipts skip that removal.
     */
    private void handleSentResult(JSONObject msgData, int sq, boolean success, String error) throws SQLException {
        // The pending record is looked up by the sq of the original send request. It is null when
        // no stored record matches that sq.
        IMMessage imMessage = MIMClient.getManager(MessageManager.class).queryBySentSq(sq);
        if (success) {
            // Records carrying the FLAG_GROUP_ASSISTANG bit are neither updated nor reported. Only
            // their sq is cleared.
            if(imMessage != null && (imMessage.getFlags() & IMMessage.FLAG_GROUP_ASSISTANG) == IMMessage.FLAG_GROUP_ASSISTANG){
                MIMClient.getManager(ChatManager.class).removeSentMessage(sq);
                return;
            }
            // Receipt-type notifications, and receipts that match no local record, are not stored.
            // The echo's subType decides whether a read or recall event is posted; any other
            // subtype is dropped.
            if (isSystemNotification(imMessage) || imMessage == null) {
                try {
                    if (imMessage == null) {
                        // A blank IMMessage is created only to carry the subType for the switch
                        // below. It is never saved.
                        imMessage = new IMMessage();
                    }
                    imMessage.setSubType(msgData.optInt("subType"));
                    switch (imMessage.getMessageSubType()) {
                        case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ:
                            MIMClient.getManager(EventManager.class).postMessageReadEvent(new MessageHasReadEvent(msgData.optString("body")));
                            break;
                        case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL:
                            // The recall event receives the echo's body text and the record's
                            // timestamp.
                            MIMClient.getManager(EventManager.class).postMessageReCallEvent(new MessageRecallEvent(msgData.optString("body"), imMessage.getTimestamp()));
                            break;
                    }
                } catch (Exception e) {
                    MLog.e(e);
                    e.printStackTrace();
                }
            } else {
                // For an ordinary message, the pending record is overwritten with the server's
                // echo fields. The sId is made unique from the echo's sId plus the record's own
                // fApp and app_key; the echo's app fields are not read.
                imMessage.setBody(msgData.optString("body"));
                imMessage.setFId(msgData.optString("fId"));
                imMessage.setFName(msgData.optString("fName"));
                imMessage.setMid(msgData.optString("mid"));
                imMessage.setScene(msgData.optString("scene"));
                imMessage.setSetting(msgData.optString("setting"));
                imMessage.setSubType(msgData.optInt("subType"));
                imMessage.setSId(MIMClient.getManager(SidManager.class).createUniqueSid(msgData.optString("sId"), imMessage.getfApp(), imMessage.getApp_key()));
                try {
                    // The time is built by appending the first three characters of timestamp_u to
                    // the timestamp text: "1700000000" and "123456" give 1700000000123. If
                    // timestamp_u is shorter than three characters, or the joined text is not a
                    // number, the fallback is timestamp × 1000, here 1700000000000.
                    imMessage.setTimestamp(Long.parseLong(msgData.optString("timestamp") + msgData.optString("timestamp_u").substring(0, 3)));
                } catch (Exception e) {
                    MLog.e(e.getLocalizedMessage());
                    imMessage.setTimestamp(msgData.optLong("timestamp") * 1000);
                }
                imMessage.setToId(msgData.optString("toId"));
                imMessage.setType(msgData.optInt("type"));
                imMessage.setPush(msgData.optString("push"));
                // The delivery state is set to success before saving, whatever state the pending
                // record held.
                imMessage.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());

                if (imMessage.getType() == MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue()) {
                    if (imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP) {
                        try {
                            //如果是红包提醒，sid必须用红包的
                            JSONObject json = new JSONObject(imMessage.getBody());
                            // If the body is not JSON or lacks sid, the exception is printed and
                            // the unique sId built above is kept.
                            imMessage.setSId(json.getString("sid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An id above zero means the record already has a row, so that row is updated.
                // Otherwise the record is inserted, and the returned value, cast to int, becomes
                // its id.
                if (imMessage.getId() > 0) {
                    MIMClient.getManager(MessageManager.class).update(imMessage);
                } else {
                    imMessage.setId((int) MIMClient.getManager(MessageManager.class).insert(imMessage));
                }
                // The sent event is posted only after the row is written, so the message it
                // carries already has its stored id.
                MIMClient.getManager(EventManager.class).postMessageSentEvent(imMessage);
            }
        } else {
            // A failure that matches no record posts nothing; only the sq is cleared at the end.
            if(imMessage != null) {
                if((imMessage.getFlags() & IMMessage.FLAG_GROUP_ASSISTANG)== IMMessage.FLAG_GROUP_ASSISTANG){
                    MIMClient.getManager(ChatManager.class).removeSentMessage(sq);
                    return;
                }
                // Failed read, recall and mine-read receipts are neither marked failed nor
                // reported to listeners.
                switch (imMessage.getMessageSubType()){
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ:
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL:
                    case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ:
                        return;
                    default:
                        break;
                }
                imMessage.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_FAILED.getState());
                // A failed record with no time yet is given the current local clock time in
                // milliseconds.
                if (imMessage.getTimestamp() == 0) {
                    imMessage.setTimestamp(System.currentTimeMillis());
                }
                // An empty mid is written as null rather than as an empty string.
                if(TextUtils.isEmpty(imMessage.getMid())){
                    imMessage.setMid(null);
                }
                if (imMessage.getId() > 0) {
                    MIMClient.getManager(MessageManager.class).update(imMessage);
                } else {
                    imMessage.setId((int) MIMClient.getManager(MessageManager.class).insert(imMessage));
                }
                // The error event carries the err JSON text that handleResponse passed in.
                MIMClient.getManager(EventManager.class).postMessageSentErrorEvent(imMessage, error);
            }
        }
        // Reached after a success, after a failure that saves a record, and after a failure with
        // no record. It clears the sq from ChatManager's pending sends.
        MIMClient.getManager(ChatManager.class).removeSentMessage(sq);
    }

    /**
     * 是否是系统通知
     */
    private boolean isSystemNotification(IMMessage imMessage) {
        // Null counts as a system notification. Otherwise the message needs the NORMAL type and
        // one of the READ, CANCEL, MINE_READ or UNKNOWN subtypes, so a chat-type message with one
        // of these subtype values does not qualify.
        return imMessage == null || (
                imMessage.getType() == MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue() &&
                        (imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ ||
                                imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL ||
                                imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ ||
                                imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_UNKNOWN)
        );
    }

    /**
     * 处理收到的消息
     *
     * @param msgs 需要保存并显示的消息列表
     * @param offline 是否为离线消息
     */
    private void handleReceivedMessages(JSONArray msgs, JSONArray tids, boolean offline) throws SQLException {
        // Thread ids in the batch are registered with TidManager before any message is processed.
        // This happens even when msgs is absent.
        if(tids != null){
            int tidLength = tids.length();
            for (int i = 0; i < tidLength; i++) {
                String tid = tids.optString(i);
                MIMClient.getManager(TidManager.class).add(tid);
            }
        }
        if (msgs != null) {
            int length = msgs.length();
            List<IMMessage> imMessages = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                JSONObject msg = msgs.optJSONObject(i);
                IMMessage imMessage = new IMMessage();
                // Received messages start unread locally. The isSender check below can change that
                // to read.
                imMessage.setIsLocalRead(0);
                imMessage.setBody(msg.optString("body"));
                imMessage.setFId(msg.optString("fId"));
                imMessage.setFName(msg.optString("fName"));
                imMessage.setMid(msg.optString("mid"));
                imMessage.setScene(msg.optString("scene"));
                imMessage.setSetting(msg.optString("setting"));
                imMessage.setSubType(msg.optInt("subType"));
                try {
                    // Same time derivation as in handleSentResult: the timestamp text plus the
                    // first three characters of timestamp_u, falling back to timestamp × 1000.
                    imMessage.setTimestamp(Long.parseLong(msg.optString("timestamp") + msg.optString("timestamp_u").substring(0, 3)));
                } catch (Exception e) {
                    MLog.e(e.getLocalizedMessage());
                    imMessage.setTimestamp(msg.optLong("timestamp") * 1000);
                }
                imMessage.setToId(msg.optString("toId"));
                imMessage.setType(msg.optInt("type"));
                imMessage.setPush(msg.optString("push"));

                imMessage.setReadIds(msg.optString("readIds"));
                imMessage.setReadAppkeys(msg.optString("readAppkeys"));
                imMessage.setAtIds(msg.optString("atIds"));
                imMessage.setAtAppkeys(msg.optString("atAppkeys"));
                imMessage.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());
                // This raw sId is overwritten a few lines below by the unique form built with fApp
                // and app_key.
                imMessage.setSId(msg.optString("sId"));

                String fApp = msg.optString("fApp");
                String app_key = msg.optString("app_key");
                // The unique sId combines the server's sId with the fApp and app_key read from the
                // message. Both app fields are also stored on the message.
                imMessage.setSId(MIMClient.getManager(SidManager.class).createUniqueSid(msg.optString("sId"), fApp, app_key));
                imMessage.setfApp(fApp);
                imMessage.setApp_key(app_key);

                // Messages for which isSender is true start out as read locally.
                if(imMessage.isSender()) {
                    imMessage.setIsLocalRead(1);
                }
                // Filters run in list order, and the loop stops at the first one that returns
                // true; that message is dropped before sorting or saving. Example: if the
                // Secondary filter returns true, the Tertiary filter is never called.
                boolean filterThis = false;
                if(filters != null){
                    for (MsgFilter filter : filters) {
                        filterThis = filter.filter(imMessage);
                        if(filterThis){
                            break;
                        }
                    }
                }
                if(!filterThis){
                    imMessages.add(imMessage);
                }
            }

            // Collections.sort is stable, so messages with equal timestamps keep their order from
            // the batch.
            if (!imMessages.isEmpty()) {
                //保证插入数据库是按照timestamp递增的
                Collections.sort(imMessages, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareByTimestamp((IMMessage) o1, (IMMessage) o2);
                    }

                    // Only the sign of the difference is returned, so the result is always -1, 0
                    // or 1 however large the gap between the two timestamps.
                    public int compareByTimestamp(IMMessage o1, IMMessage o2) {
                        return o1.getTimestamp() - o2.getTimestamp() > 0 ? 1 :
                                (o1.getTimestamp() - o2.getTimestamp() < 0 ? -1 : 0);
                    }
                });

                for (IMMessage imMessage : imMessages) {
                    // The offline flag is set on every kept message before it is dispatched by
                    // type.
                    imMessage.setOffline(offline);
                    // Only messages with a mid are stored or dispatched by type. Without a mid,
                    // only the MINE_READ subtype is acted on, and every other message is dropped.
                    if(!TextUtils.isEmpty(imMessage.getMid())){
                        switch (imMessage.getMessageType()) {
                            case MESSAGE_CHAT:
                            case MESSAGE_Other:
                                // Chat and other messages get adjustMessage's local-state changes
                                // and are then upserted with replace. The returned value, cast to
                                // int, becomes the id before the received event is posted.
                                IMMessage msg = adjustMessage(imMessage);
                                msg.setId((int) MIMClient.getManager(MessageManager.class).replace(msg));
                                MIMClient.getManager(EventManager.class).postMessageReceivedEvent(msg);
                                break;
                            case MESSAGE_NOTIFICATION_NORMAL:
                                // Normal notifications are not posted here; handleNotification
                                // decides per subtype whether to store them, post them or do both.
                                handleNotification(imMessage);
                                break;
                            case MESSAGE_NOTIFICATION_GROUP:
                                // Group notifications are posted as received only when
                                // handleGroupNotification returns true. That method decides
                                // separately whether to store them.
                                if (handleGroupNotification(imMessage)) {
                                    MIMClient.getManager(EventManager.class).postMessageReceivedEvent(imMessage);
                                }
                                break;
                        }
                    }else{
                        if (imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ) {
                            handleNotification(imMessage);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets local flags on a chat message before it is stored. For the telephone subtype, the call
     * element is read only after serial() runs. messageType "0" or "3" with an empty groupCall, or
     * "0" or "2" with a groupCall, sets msgIsDeleted to 2 and local read. Example: empty groupCall
     * with messageType "2" is left unchanged.
     */
    private IMMessage adjustMessage(IMMessage imMessage){
        if(imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TELEPHONE){
            imMessage.serial();
            if(imMessage.getElementMideaCall() != null){
                if((TextUtils.isEmpty(imMessage.getElementMideaCall().groupCall) && (TextUtils.equals(imMessage.getElementMideaCall().messageType, "0") || TextUtils.equals(imMessage.getElementMideaCall().messageType, "3")))
                        || (!TextUtils.isEmpty(imMessage.getElementMideaCall().groupCall) && (TextUtils.equals(imMessage.getElementMideaCall().messageType, "0") || TextUtils.equals(imMessage.getElementMideaCall().messageType, "2")))){
                    imMessage.setMsgIsDeleted(2);
                    imMessage.setIsLocalRead(1);
                }
            }
        }else if(imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASKMNG || imMessage.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASK_NOTICE){
            imMessage.setIsLocalRead(1);
        }
        return imMessage;
    }

    /**
     * Acts on NORMAL-type notifications by subtype. Only FILE_TIP and RED_PACKET_TIP are stored as
     * messages; the others update other rows or post events. Subtypes not listed are ignored.
     */
    private void handleNotification(IMMessage imMessage) {
        switch (imMessage.getMessageSubType()) {
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ://消息已读
                // The body's mids list names the messages that were read. Each matching local row
                // gets the notifier's fId and fApp added to its read ids, is marked read locally,
                // is updated and is announced. A body without mids does nothing.
                String readUserid = imMessage.getFId();
                try {
                    JSONObject e = new JSONObject(imMessage.getBody());
                    JSONArray mids = e.optJSONArray("mids");
                    if (mids != null && mids.length() > 0) {
                        String[] array = new String[mids.length()];
                        for (int i = 0; i < mids.length(); i++) {
                            array[i] = mids.getString(i);
                        }
                        List<IMMessage> messages = MIMClient.getManager(MessageManager.class).queryByMids(array);
                        for (int i = 0; i < messages.size(); i++) {
                            IMMessage msg = messages.get(i);
                            msg.addReadids(readUserid,imMessage.getfApp());
                            msg.setIsLocalRead(1);
                            MIMClient.getManager(MessageManager.class).update(msg);
                            MIMClient.getManager(EventManager.class).postMessageReadStatusChangeEvent(msg);
                        }
                    }
                } catch (JSONException | SQLException e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL:
                try {
                    // The whole body text goes to the recall event, together with the
                    // notification's own timestamp.
                    MIMClient.getManager(EventManager.class).postMessageReCallEvent(new MessageRecallEvent(imMessage.getBody(), imMessage.getTimestamp()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_INPUTTING:
                // Typing notices go straight onto the default EventBus rather than through
                // EventManager, carrying the sId and the sender. Nothing is stored.
                org.greenrobot.eventbus.EventBus.getDefault().post(new com.branoro.im.sdk.events.MessageInputtingEvent(imMessage.getSId(), imMessage.getFId()));
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:
                try {
                    // File tips are upserted like chat messages, then posted as received.
                    imMessage.setId((int) MIMClient.getManager(MessageManager.class).replace(imMessage));
                    MIMClient.getManager(EventManager.class).postMessageReceivedEvent(imMessage);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ:
                try {
                    // A sids list takes priority: those sessions are marked read and one event
                    // carries every sid. The mids list is used only when sids is absent or empty;
                    // each found message is marked read and gets its own event. Example: a body
                    // holding both lists uses only sids.
                    JSONObject e = new JSONObject(imMessage.getBody());
                    JSONArray sids = e.optJSONArray("sids");
                    if (sids != null && sids.length() > 0) {
                        String[] array = new String[sids.length()];
                        for (int i = 0; i < sids.length(); i++) {
                            array[i] = sids.getString(i);
                        }
                        MIMClient.getManager(MessageManager.class).hasReadBySids(array);
                        MLog.i("其他端已读sids: " + Arrays.toString(array));
                        MIMClient.getManager(EventManager.class).postMessageMineReadEvent(array);
                    } else {
                        JSONArray mids = e.optJSONArray("mids");
                        if (mids != null && mids.length() > 0) {
                            String[] array = new String[mids.length()];
                            for (int i = 0; i < mids.length(); i++) {
                                array[i] = mids.getString(i);
                            }
                            List<IMMessage> messages = MIMClient.getManager(MessageManager.class).queryByMids(array);
                            // A null query result is treated as zero messages, so nothing is
                            // updated.
                            int size = messages == null ?0:messages.size();
                            MLog.i("其他端已读mids: " + Arrays.toString(array) + " || messages.len() = " + size + "|| mids.len()="+array.length);
                            for (int i = 0; i < size; i++) {
                                IMMessage msg = messages.get(i);
                                msg.setIsLocalRead(1);
                                MIMClient.getManager(MessageManager.class).update(msg);
                                MIMClient.getManager(EventManager.class).postMessageMineReadEvent(msg.getSId(),msg.getMid());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP:
                try {
                    //如果是红包提醒，sid必须用红包的
                    JSONObject json = new JSONObject(imMessage.getBody());
                    imMessage.setSId(json.getString("sid"));
                    //红包提醒无论发送方是谁一律本地已读
                    imMessage.setIsLocalRead(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The tip is stored even if its body could not be parsed. It then keeps the unique
                // sId and the read state it already had.
                try {
                    imMessage.setId((int) MIMClient.getManager(MessageManager.class).replace(imMessage));
                    MIMClient.getManager(EventManager.class).postMessageReceivedEvent(imMessage);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * save decides whether the notification row is written with replace at the end, and result
     * decides whether the caller posts it as received. Both start true, so a case that leaves them
     * alone stores and shows the notification.
     */
    private boolean handleGroupNotification(IMMessage imMessage) {
        boolean save = true;
        boolean result = true;
        try {
            switch (imMessage.getMessageSubType()) {
                case MESSAGE_NOTIFICATION_GROUP_P2P_JOINED://被邀请加入群
                    // The body is the TeamInfo itself. The team row is created, and the join event
                    // is posted even if create fails, but the notification itself is neither
                    // stored nor shown.
                    TeamInfo team = new Gson().fromJson(imMessage.getBody(), TeamInfo.class);
                    team.modifyTime();
                    try {
                        IMSQLiteOpenHelper.getHelper().getDao(TeamInfo.class).create(team);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        MIMClient.getManager(EventManager.class).postTeamJoinEvent(team);
                    }
                    save = false;
                    result = false;
                    break;
                case MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED://主动离开群
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_REMOVED://被踢出群
                    try {
                        JSONObject json = new JSONObject(imMessage.getBody());
                        String userID = json.optString("from");
                        String groupID = json.optString("team_id");
                        String groupName = json.optString("teamname");
                        JSONArray array = null;

                        // targets may be absent, JSON null or an array; the first two are treated
                        // as having no target list.
                        Object targets = json.opt("targets");
                        if(targets == null || TextUtils.equals(String.valueOf(targets),"null")){
                            array = null;
                        }else{
                            array = (JSONArray) json.opt("targets");
                        }

                        List<String> members = null;
                        if (array != null && array.length() > 0) {
                            members = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                members.add((String) array.get(i));
                            }
                        }
                        boolean contains = false;
                        // The current user counts as affected when listed in targets or when they
                        // are the from account. Only then is the quit event posted and the
                        // notification stored and shown.
                        if ((members!=null && members.contains(MIMClient.getUsername()))
                                || TextUtils.equals(userID, MIMClient.getUsername()) ) {
                            contains = true;
                            MIMClient.getManager(EventManager.class).postTeamQuitEvent(groupID, userID, groupName);
                            MLog.d(array.toString() + ":contains--" + MIMClient.getUsername());
                        } else {
                            MLog.d("!contains--" + MIMClient.getUsername());
                            save = false;
                        }
                        save = contains;
                        result = contains;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_DISMISSED://解散群
                    try {
                        JSONObject json = new JSONObject(imMessage.getBody());
                        String userID = json.optString("from");
                        String groupID = json.optString("team_id");
                        String groupName = json.optString("teamname");
                        // A dismissal is rewritten as a p2p message to the current user, under the
                        // sId "team" plus delimiter plus username, and is stored there. The team
                        // is removed locally before the dismiss event is posted.
                        imMessage.setSId("team" + MIMClient.getSidDelimiter() + MIMClient.getUsername());
                        imMessage.setToId(MIMClient.getUsername());
                        imMessage.setScene("p2p");
                        MIMClient.getManager(GroupChatManager.class).removeTeamLocal(groupID);
                        MIMClient.getManager(EventManager.class).postGroupDismissEvent(userID, groupID, groupName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_INFO_CHANGED://修改群info
                    try {
                        JSONObject json = new JSONObject(imMessage.getBody());
                        // Only the teaminfo object inside the body is parsed. modifyTime is
                        // applied to it before the change event is posted.
                        String teamInfoJson = json.optString("teaminfo");
                        Gson gson = new Gson();
                        TeamInfo teamInfo = gson.fromJson(teamInfoJson, TeamInfo.class);
                        teamInfo.modifyTime();
                        MIMClient.getManager(EventManager.class).postTeamInfoChangeEvent(teamInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_ADDED://管理员主动邀请成员
                    try {
                        JSONObject json = new JSONObject(imMessage.getBody());
                        String userID = json.optString("from");
                        String groupID = json.optString("team_id");
                        String groupName = json.optString("teamname");
                        // The source app key comes from the body's fApp field, not from the
                        // notification's own fApp.
                        String srcAppKey = json.optString("fApp");
                        MIMClient.getManager(EventManager.class).postTeamMemberAddEvent(userID, groupID, groupName, srcAppKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MANAGER_ADDED:
                    try {
                        JSONObject json = new JSONObject(imMessage.getBody());
                        JSONArray array = json.optJSONArray("accounts");
                        // break inside the try leaves the switch, so a body without accounts posts
                        // no event, but the notification is still stored and shown.
                        if (array == null) break;
                        String[] accounts = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            accounts[i] = array.get(i).toString();
                        }
                        String from = json.optString("from");
                        String team_id = json.optString("team_id");
                        // The account list is copied into a String array, converting each element
                        // with toString.
                        MIMClient.getManager(EventManager.class).postAddTeamManagerEvent(ResultType.SUCCESS, team_id, from, accounts, null, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MANAGER_REMOVED:
                    try {
                        JSONObject json = new JSONObject(imMessage.getBody());
                        JSONArray array = json.optJSONArray("accounts");
                        if (array == null) break;
                        String[] accounts = new String[array.length()];
                        for (int i = 0; i < array.length(); i++) {
                            accounts[i] = array.get(i).toString();
                        }
                        String from = json.optString("from");
                        String team_id = json.optString("team_id");
                        MIMClient.getManager(EventManager.class).postRemoveTeamManagerEvent(team_id, from, accounts);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case MESSAGE_NOTIFICATION_GROUP_CREATOR_CHANGED:
                    try {
                        JSONObject json = new JSONObject(imMessage.getBody());
                        String from = json.optString("from");
                        String to = json.optString("to");
                        String team_id = json.optString("team_id");
                        MIMClient.getManager(EventManager.class).postGroupCreatorChangeEvent(from, to, team_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_NOTIFICATION_GROUP_ACCEPT_INVITE:
                    try {
                        JSONObject json = new JSONObject(imMessage.getBody());
                        String from = json.optString("from");
                        String operator = json.optString("operator");
                        String team_id = json.optString("team_id");
                        String teamname = json.optString("teamname");
                        // The pass event is posted with SUCCESS, and the notification is neither
                        // stored nor shown.
                        MIMClient.getManager(EventManager.class).postPassTeamApplyEvent(ResultType.SUCCESS, from, operator, team_id, teamname, null, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    save = false;
                    result = false;
                    break;
                case MESSAGE_NOTIFICATION_GROUP_REJECT_INVITE:
                    try {
                        JSONObject json = new JSONObject(imMessage.getBody());
                        String from = json.optString("from");
                        boolean hasPermission = false;
                        // The notification is stored and shown only when the from account is the
                        // current user. The reject event is posted either way, with the
                        // notification's fId as its second account argument.
                        if (!TextUtils.isEmpty(from) && TextUtils.equals(from, MIMClient.getUsername())) {
                            hasPermission = true;
                        }
                        String team_id = json.optString("team_id");
                        String teamname = json.optString("teamname");
                        String operator = json.optString("from");
                        //只有自己操作的拒绝通知才保存并显示
                        save = hasPermission;
                        result = hasPermission;
                        MIMClient.getManager(EventManager.class).postRejectTeamApplyEvent(ResultType.SUCCESS,
                                team_id, imMessage.getFId(), operator, null, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Rows in the Message table with the same body, fId and sId are first deleted with
                // raw SQL, so the replace below leaves this notification as the only copy.
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_APPLY_INVITE:
                    //被邀请入群
                    //将通知删除
                    IMSQLiteOpenHelper.getHelper().getWritableDatabase().delete("Message", "body = ? and fId = ? and sId= ?", new String[]{imMessage.getBody(), imMessage.getFId(), imMessage.getSId()});
                    save = true;
                    break;
                case MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED:
                    // The body is a single Member. Its row is updated through MemberDao, and the
                    // fName of that account's messages in that team is changed to its
                    // nick_in_team.
                    Member member = new Gson().fromJson(imMessage.getBody(), Member.class);
                    MemberDao.updateMember(member);
                    MIMClient.getManager(MessageManager.class).updateFname(member.getAccount(), member.getTeam_id(), member.getNick_in_team());
                    save = true;
                    break;
            }
            // Runs after every case that completes. An exception escaping a case lands in the
            // outer catch and skips this write, and the method then returns whatever result held
            // at that point.
            if (save) {
                try {
                    MIMClient.getManager(MessageManager.class).replace(imMessage);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 解析返回的数据
     * * @param result 服务器返回的消息
     *
     * @param sq           请求的sq
     * @param typeOfT      目标数据类型的type
     * @param event 用于抛出的事件，继承自JsonHandlerEvent
     * @return 转化后的数据对象
     */
    private Object parseResponseData(JSONObject result, int sq, Type typeOfT, JsonHandlerEvent event) {
        // Parses data into typeOfT and always posts event. If parsing yields null, the
        // event's data is left unset. With a null typeOfT, nothing is posted and null is returned.
        Object resp = null;
        // A missing data key gives an empty string here, which Gson turns into null rather than
        // throwing.
        String json = result.optString("data");
        if (typeOfT != null) {
            resp = new Gson().fromJson(json, typeOfT);
            if (resp != null) {
                event.setData(resp);
            }
            MIMClient.getManager(EventManager.class).postJsonHandlerEvent(event);
        }
        return resp;
    }


    /**
     * 保存Team
     */
    private void saveTeams(List<TeamInfo> list) {
        // The server list replaces the whole TeamInfo table. The only local value that survives
        // for each team is its hideTeamTips flag.
        try {
            final Dao<TeamInfo, String> dao = IMSQLiteOpenHelper.getHelper().getDao(TeamInfo.class);
            // A null or empty list clears the table outside any transaction.
            if(list == null || list.isEmpty()){
                dao.deleteBuilder().delete();
            }else {
                final List<TeamInfo> finalList = list;
                // The copy, delete and insert steps run in one ORMLite transaction. If any step
                // throws, the transaction is rolled back and the old rows remain.
                TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // The hide flags must be read before the delete below, which removes the
                        // rows they come from. A team with no local row keeps whatever flag the
                        // server object holds.
                        for (TeamInfo team : finalList) {
                            TeamInfo innerTeam = dao.queryForId(team.getTeam_id());
                            if(innerTeam != null){
                                //本地保存的隐藏提示状态
                                team.setHideTeamTips(innerTeam.isHideTeamTips());
                            }
                        }
                        dao.deleteBuilder().delete();
                        for (TeamInfo team : finalList) {
                            dao.create(team);
                        }
                        return null;
                    }
                });
            }
            // The loaded event follows either branch, with a null list replaced by an empty one. A
            // SQLException skips the event entirely.
            TeamLoadedEvent event = new TeamLoadedEvent();
            if(list == null){
                list = new ArrayList<>();
            }
            event.setTeamInfos(list);
            MIMClient.getManager(EventManager.class).postTeamLoadedEvent(event);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
