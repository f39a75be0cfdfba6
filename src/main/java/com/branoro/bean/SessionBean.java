package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.database.dao.SessionDao;
import com.branoro.events.SessionChangeEvent;
import com.branoro.events.SessionSendingEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SessionInfo;
import com.branoro.type.AidType;
import com.branoro.type.SessionInitExtraType;
import com.branoro.type.SessionType;
import com.branoro.utils.GroupUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会话管理: keeps the session table (SessionInfo) in step with the messages sent and received,
 * caches team infos for names, and looks up the names and uids the session list and the
 * notifications show. Created at login (LoginBean.doLogin), when it starts listening for messages.
 *
 * Groups and service numbers in "aid" mode (SettingBean.REC_MODE_AID) keep their own session with
 * aid_type 1 or 2; the main list then shows one aggregated session, "group_aid" or "sn_aid", whose
 * aidUnreadList holds the sids that got messages since the aid list was last opened.
 */
public class SessionBean {

    public static final String SID_GROUP_AID = "group_aid";
    public static final String SID_SN_AID = "sn_aid";

    private static final String AID_UNREAD_DELIMITER = ",";

    private static SessionBean instance;

    private final Map<String, TeamInfo> teamInfoCache = new ConcurrentHashMap<>();
    private final SessionDao sessionDao = SessionDao.getInstance();

    public static SessionBean getInstance() {
        if (instance == null) {
            synchronized (SessionBean.class) {
                if (instance == null) {
                    instance = new SessionBean();
                }
            }
        }
        return instance;
    }

    private SessionBean() {
        EventBus.getDefault().register(this);
    }

    /**
     * A received message updates its session, then the list is told; a message of another user
     * in a session that is neither muted nor in aid mode is also notified.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageReceivedEvent event) {
        IMMessage message = event.getMessage();
        if (message == null) {
            return;
        }
        SessionInfo session = updateSession(message);
        if (session == null) {
            return;
        }
        EventBus.getDefault().post(new SessionChangeEvent(session));
        if (!message.isSender() && SettingBean.getInstance().needNotify(message.getSId())) {
            NotificationBean.getInstance().show(message.getSId(), message);
        }
    }

    /**
     * A message being sent (ChatBean.sendMessage) moves its session to the top at once.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionSendingEvent event) {
        if (event.getMessage() == null) {
            return;
        }
        SessionInfo session = updateSession(event.getMessage());
        if (session != null) {
            EventBus.getDefault().post(new SessionChangeEvent(session));
        }
    }

    /**
     * Creates or updates the session of the message's sid: name, partner uid, time and text of the
     * last message, aid type. When the session is in an aid list, the aggregated session is
     * updated as well.
     *
     * @return the stored session, or null when the message has no sid or the database fails
     */
    public synchronized SessionInfo updateSession(IMMessage message) {
        String sid = message.getSId();
        if (TextUtils.isEmpty(sid)) {
            return null;
        }
        try {
            SessionInfo session = sessionDao.query(sid);
            boolean isNew = session == null;
            if (isNew) {
                session = new SessionInfo();
                session.setSid(sid);
            }
            SidType sidType = getSidManager().getType(sid);
            session.setType(toSessionType(sidType));
            session.setUid(getUid(message));
            String name = getSessionName(sidType, message);
            if (!TextUtils.isEmpty(name)) {
                session.setName(name);
            }
            session.setLast(message.getMillisTimestamp());
            session.setShown(true);
            session.setExtra(getSummary(message));
            session.setMessage(message.getMid());
            session.setAidType(getAidType(sidType, sid));
            if (isNew) {
                sessionDao.getDao().create(session);
            } else {
                sessionDao.getDao().update(session);
            }
            if (session.getAidType() != AidType.TYPE_NONE) {
                updateAidSession(session, message.isSender());
            }
            return session;
        } catch (SQLException e) {
            MLog.e(e);
        }
        return null;
    }

    /**
     * The aggregated session of an aid list takes the time and text of its newest member; a
     * received message adds its sid to the unread list.
     */
    public synchronized void updateAidSession(SessionInfo member, boolean isSender) throws SQLException {
        String aidSid = member.getAidType() == AidType.TYPE_GROUP ? SID_GROUP_AID : SID_SN_AID;
        SessionInfo aid = sessionDao.query(aidSid);
        boolean isNew = aid == null;
        if (isNew) {
            aid = new SessionInfo();
            aid.setSid(aidSid);
            aid.setType(member.getAidType() == AidType.TYPE_GROUP ? SessionType.GROUP_CHAT : SessionType.SER_NO);
            aid.setName(CommonApplication.getAppContext().getString(member.getAidType() == AidType.TYPE_GROUP
                    ? R.string.session_group_aid : R.string.session_sn_aid));
            aid.setAidType(AidType.TYPE_NONE);
        }
        aid.setShown(true);
        aid.setLast(member.getLast());
        aid.setExtra(TextUtils.isEmpty(member.getName()) ? member.getExtra() : member.getName() + ": " + member.getExtra());
        if (!isSender) {
            List<String> unread = splitAidUnread(aid.getAidUnreadList());
            if (!unread.contains(member.getSid())) {
                unread.add(member.getSid());
            }
            aid.setAidUnreadList(TextUtils.join(AID_UNREAD_DELIMITER, unread));
        }
        if (isNew) {
            sessionDao.getDao().create(aid);
        } else {
            sessionDao.getDao().update(aid);
        }
    }

    private static List<String> splitAidUnread(String aidUnreadList) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(aidUnreadList)) {
            list.addAll(Arrays.asList(aidUnreadList.split(AID_UNREAD_DELIMITER)));
        }
        return list;
    }

    /**
     * Empties the unread list of the aggregated session of the given aid type (1 groups, 2 service
     * numbers), as when its list has been opened.
     */
    public void clearAidUnReadList(int aidType) {
        String aidSid;
        if (aidType == AidType.TYPE_GROUP) {
            aidSid = SID_GROUP_AID;
        } else if (aidType == AidType.TYPE_SN) {
            aidSid = SID_SN_AID;
        } else {
            return;
        }
        try {
            SessionInfo aid = sessionDao.query(aidSid);
            if (aid != null && !TextUtils.isEmpty(aid.getAidUnreadList())) {
                aid.setAidUnreadList("");
                sessionDao.getDao().update(aid);
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /**
     * Sids that got messages since the aid list of the given session was last opened.
     */
    public List<String> getAidUnreadSids(SessionInfo aidSession) {
        return splitAidUnread(aidSession.getAidUnreadList());
    }

    /**
     * Shown sessions of every list, pinned first, then the newest.
     */
    public List<SessionInfo> queryForShow() throws SQLException {
        return sessionDao.getDao().queryBuilder()
                .orderBy("isTop", false).orderBy("last", false)
                .where().eq("isShown", true)
                .query();
    }

    /**
     * Shown sessions of one list: aid type 0 is the main list, 1 the group aid list, 2 the
     * service number aid list. Pinned first, then the newest.
     */
    public List<SessionInfo> queryForShow(int aidType) throws SQLException {
        List<SessionInfo> sessions = sessionDao.queryByAidType(aidType);
        List<SessionInfo> shown = new ArrayList<>(sessions.size());
        for (SessionInfo session : sessions) {
            if (session.isShown()) {
                shown.add(session);
            }
        }
        return shown;
    }

    public SessionInfo getSessionBySid(String sid) {
        try {
            return sessionDao.query(sid);
        } catch (SQLException e) {
            MLog.e(e);
        }
        return null;
    }

    public void updateSessionNameBySid(String sid, String name) {
        try {
            sessionDao.updateSessionName(sid, name);
            EventBus.getDefault().post(new SessionChangeEvent(null));
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /**
     * Pins or unpins the session; the list re-sorts on the change event.
     */
    public void updateStickTop(String sid, boolean isTop) {
        try {
            sessionDao.toggleTopSession(sid, isTop);
            EventBus.getDefault().post(new SessionChangeEvent(null));
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /**
     * After the chat history is cleared, the session keeps its row but shows no last message.
     */
    public void resetExtra(String sid) {
        try {
            SessionInfo session = sessionDao.query(sid);
            if (session != null) {
                session.setExtra(SessionInitExtraType.CLEAR);
                session.setMessage(null);
                session.setHasAt(false);
                session.setClear(System.currentTimeMillis());
                sessionDao.getDao().update(session);
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    /**
     * Removes the session from the lists; its messages stay.
     */
    public void removeSession(SessionInfo session) {
        try {
            sessionDao.delete(session.getSid());
            String aidSid = session.getAidType() == AidType.TYPE_GROUP ? SID_GROUP_AID
                    : session.getAidType() == AidType.TYPE_SN ? SID_SN_AID : null;
            if (aidSid != null && queryForShow(session.getAidType()).isEmpty()) {
                sessionDao.delete(aidSid);
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    // ---------------------------------------------------------------- teams and users

    public void cacheTeamInfo(TeamInfo teamInfo) {
        if (teamInfo != null && teamInfo.getTeam_id() != null) {
            teamInfoCache.put(teamInfo.getTeam_id(), teamInfo);
        }
    }

    /**
     * The team of a group sid, from the cache or the IM database; null when unknown.
     */
    public TeamInfo getTeamInfo(String teamId) {
        if (TextUtils.isEmpty(teamId)) {
            return null;
        }
        TeamInfo teamInfo = teamInfoCache.get(teamId);
        if (teamInfo == null) {
            try {
                teamInfo = MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(teamId);
                cacheTeamInfo(teamInfo);
            } catch (SQLException e) {
                MLog.e(e);
            }
        }
        return teamInfo;
    }

    public OrganizationUser getUser(String uid, String appkey) {
        return OrganizationUserDao.getInstance().searchUserByUid(uid, appkey);
    }

    /**
     * The other side of the message's chat: the team id for a group, else the partner's uid.
     */
    public String getUid(IMMessage message) {
        if (getSidManager().getType(message.getSId()) == SidType.GROUPCHAT) {
            return message.getSId();
        }
        return message.isSender() ? message.getToId() : message.getFId();
    }

    /**
     * The sender's name as the organisation knows it, else the name the message carries, else
     * the sender's uid.
     */
    public String getFName(IMMessage message) {
        OrganizationUser user = getUser(message.getFId(), message.getfApp());
        if (user != null && !TextUtils.isEmpty(user.getCn())) {
            return user.getCn();
        }
        if (!TextUtils.isEmpty(message.getFName())) {
            return message.getFName();
        }
        return message.getFId();
    }

    // ---------------------------------------------------------------- helpers

    private String getSessionName(SidType sidType, IMMessage message) {
        switch (sidType) {
            case GROUPCHAT: {
                TeamInfo teamInfo = getTeamInfo(message.getSId());
                return teamInfo != null ? teamInfo.getName() : null;
            }
            case CONTACT: {
                if (!message.isSender()) {
                    return getFName(message);
                }
                OrganizationUser user = getUser(message.getToId(), message.getApp_key());
                return user != null ? user.getCn() : message.getToId();
            }
            case GROUP_NOTICE:
                // one session for every group notice, named as its screen (GroupNoticeActivity)
                return CommonApplication.getAppContext().getString(R.string.mc_group_system_notice);
            default:
                return message.getFName();
        }
    }

    private static SessionType toSessionType(SidType sidType) {
        switch (sidType) {
            case GROUPCHAT:
                return SessionType.GROUP_CHAT;
            case GROUP_NOTICE:
                return SessionType.NOTICE;
            case SERVICE_NO:
                return SessionType.SER_NO;
            default:
                return SessionType.CHAT;
        }
    }

    private static int getAidType(SidType sidType, String sid) {
        if (sidType == SidType.GROUPCHAT && SettingBean.getInstance().inGroupAid(sid)) {
            return AidType.TYPE_GROUP;
        }
        if (sidType == SidType.SERVICE_NO && SettingBean.getInstance().inSNAid(sid)) {
            return AidType.TYPE_SN;
        }
        return AidType.TYPE_NONE;
    }

    /**
     * The one-line text the session list shows for a message.
     */
    private static String getSummary(IMMessage message) {
        Context context = CommonApplication.getAppContext();
        if (message.getMsgDeliveryState() == IMMessage.DeliveryState.MSG_RECALL.getState()) {
            return context.getString(message.isSender() ? R.string.mc_u_withdrawed_message : R.string.mc_h_withdrawed_message);
        }
        MessageType type = message.getMessageType();
        if (type == MessageType.MESSAGE_NOTIFICATION_GROUP) {
            return GroupUtil.getNotice(context, message);
        }
        if (type == MessageType.MESSAGE_CHAT) {
            switch (message.getMessageSubType()) {
                case MESSAGE_CHAT_IMAGE:
                    return context.getString(R.string.message_session_type_image);
                case MESSAGE_CHAT_AUDIO:
                    return context.getString(R.string.message_session_type_audio);
                case MESSAGE_CHAT_LOCATION:
                    return context.getString(R.string.message_session_type_location);
                case MESSAGE_CHAT_FILE:
                    return context.getString(R.string.message_session_type_file);
                case MESSAGE_CHAT_TELEPHONE:
                    return context.getString(R.string.message_session_type_telephone);
                case MESSAGE_CHAT_RED_PACKET:
                    return context.getString(R.string.message_session_type_red_pack);
                case MESSAGE_CHAT_TASKMNG:
                case MESSAGE_CHAT_TASK_NOTICE:
                    return context.getString(R.string.message_session_type_task);
                case MESSAGE_CHAT_BULLETIN:
                    return context.getString(R.string.message_session_type_bulletin) + message.getBody();
                case MESSAGE_CHAT_VIDEO_CONFERENCE:
                    return context.getString(R.string.message_session_type_video_conference);
                case MESSAGE_CHAT_COMMON:
                case MESSAGE_CHAT_TOMAN:
                    return message.getBody();
                default:
                    break;
            }
        }
        return !TextUtils.isEmpty(message.getPush()) ? message.getPush() : message.getBody();
    }

    private static SidManager getSidManager() {
        return MIMClient.getManager(SidManager.class);
    }
}
