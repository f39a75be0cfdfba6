/*
 * Builds, sends and tracks outgoing chat messages and the file transfers behind them, through a
 * lazily created singleton that registers itself on the event bus. Most chat entry points build an
 * IMMessage with buildFullMessage, usually inside a background task. They then hand it to
 * sendMessage for text-like content or to sendFileMessage for attachments. Attachment bodies carry
 * a TASKID_PATTERN placeholder until upload events replace it with the real task id, and only then
 * is the chat message itself sent. Two shared sets link incoming transfer events back to requests:
 * downloadingTaskIds for downloads started here and pendingFileMessageIds for uploads in flight.
 * Read receipts, recalls and typing notices go out as notification messages, and an optional
 * attached adapter gets list updates.
 */
package com.branoro.bean;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.branoro.adapter.ChatAdapterInterface;
import com.branoro.adapter.payload.ChatPayLoad;
import com.branoro.assistant.message.MessageInfo;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.adapter.BaseAdapter;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.MsgUpdateRemindEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.events.SessionSendingEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransFileInfoEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.EventManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.network.file.FileTaskHelper;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.luckymoney.event.LMSplitEvent;
import com.branoro.luckymoney.event.LmChatEvent;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.model.ShareInfo;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.ChatUtil;
import com.branoro.wrap.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 负责发送信息和相关操作 */
public class ChatBean {
    /**
     * Placeholder written into a file message body in place of a task id until an upload event
     * supplies the real one. downFile recognises such a body by its leading percent sign and skips
     * it. Video messages append each file path's hashCode so that their two files get distinct
     * placeholders.
     */
    public static final String TASKID_PATTERN = "%taskid_pattern%";
    /**
     * Push text for one-to-one chats: sender name, then body, e.g. "Ann:hello".
     */
    private static final String plainMessageFormat = "%s:%s";
    /**
     * Push text for group chats: sender name, group name in parentheses, then body, e.g.
     * "Ann(Team):hello".
     */
    private static final String groupMessageFormat = "%s(%s):%s";
    /**
     * Set on the first getInstance call and never cleared in this class. The constructor registers
     * this object on the default EventBus.
     */
    private static ChatBean instance;
    /**
     * Optional list of the open chat. Each use here checks it for null, and the UI-thread
     * runnables read it again when they run, so a detach that happens in between is honoured.
     */
    private ChatAdapterInterface chatAdapter;
    /**
     * Monitor that guards lazy creation in getInstance.
     */
    private static Object instanceLock = new Object();
    /**
     * These type labels are read from string resources once, in the constructor, and
     * buildFullMessage uses them as push-text bodies.
     */
    private String locationTypeText;
    private String imageTypeText;
    private String fileTypeText;
    private String audioTypeText;
    private String mideaCallTypeText;
    private String redPackTypeText;
    private String redPackTipText;
    private String bulletinTypeText;
    private String videoConferenceTypeText;
    /**
     * SDK managers fetched once in the constructor; several methods still fetch the same managers
     * again through MIMClient.getManager.
     */
    private ChatManager chatManager;
    private SidManager sidManager;
    private FileManager fileManager;
    private MessageManager messageManager;
    /**
     * Task ids of downloads started through startDownload. When a FileTransDoneEvent or
     * FileErrorEvent has a task id in this set, it is handled as a download; otherwise it is
     * handled as an upload or thumbnail.
     */
    private Set<String> downloadingTaskIds;

    /**
     * Local database ids of messages whose file upload is in progress. An id is added before the
     * upload request and removed once the chat message is sent or the upload error is handled.
     * This also turns a repeated chatFailedFile call into a no-op.
     */
    private Set<Integer> pendingFileMessageIds;

    /** 发送视频文件后缀名 */
    private static final String[] videoExtensions = {"mp4", "avi", "wma", "rmvb", "rm", "3gp", "mid",
            "flash",};

    private ChatBean(Context context) {
        EventBus.getDefault().register(this);
        chatManager = MIMClient.getManager(ChatManager.class);
        sidManager = MIMClient.getManager(SidManager.class);
        fileManager = MIMClient.getManager(FileManager.class);
        messageManager = MIMClient.getManager(MessageManager.class);
        // Synchronized wrappers, because background tasks and EventBus background threads read and
        // change these sets at the same time.
        downloadingTaskIds = Collections.synchronizedSet(new HashSet<String>());
        pendingFileMessageIds = Collections.synchronizedSet(new HashSet<Integer>());

        locationTypeText = context.getString(R.string.message_session_type_location);
        imageTypeText = context.getString(R.string.message_session_type_image);
        fileTypeText = context.getString(R.string.message_session_type_file);
        audioTypeText = context.getString(R.string.message_session_type_audio);
        mideaCallTypeText = context.getString(R.string.message_session_type_midea_call);
        redPackTypeText = context.getString(R.string.message_session_type_red_pack);
        redPackTipText = context.getString(R.string.message_session_type_redpack_tip);
        bulletinTypeText = context.getString(R.string.message_session_type_bulletin);
        videoConferenceTypeText = context.getString(R.string.message_session_type_video_conference);
    }

    /**
     * Lazily creates the singleton with the application context, so resource strings are resolved
     * through the app.
     */
    public static ChatBean getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new ChatBean(CommonApplication.getAppContext());
            }
        }
        // Read outside the lock; once created, the field is never reassigned in this class, so
        // every later caller gets the same object.
        return instance;
    }

    /**
     * Forgets every in-flight download id, so startDownload will no longer refuse those task ids.
     */
    public void clearDownloadSet() {
        if (downloadingTaskIds != null)
            downloadingTaskIds.clear();
    }

    /**
     * Plain text shortcut. The fourth argument goes to the final atAppkey parameter, with no
     * mentioned ids or app keys.
     */
    public void chatMessage(final String sid, final String toId, final String content,
            String atAppkeys) {
        chatMessage(sid, toId, content, null, null, atAppkeys);
    }

    /**
     * Sends a share card: the ShareInfo is serialized to JSON and becomes the body of a
     * MESSAGE_CHAT_SHARE message.
     */
    public void chatMessage(final String sid, final String toId, final ShareInfo shareInfo,
            final String atAppkeys) {
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                IMMessage message =
                        buildIMMessage(sid, toId, shareInfo, atAppkeys);
                // Passing the current item count as the index appends the message at the end of
                // the list; with no adapter attached the index is 0.
                sendMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
            }
        });
    }

    /**
     * Full text send. atIds and atAppkeys are stored on the message as given, while atAppkey picks
     * the target domain for one-to-one chats in buildFullMessage.
     */
    public void chatMessage(final String sid, final String toId, final String content,
            final String atIds, final String atAppkeys, final String atAppkey) {
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                IMMessage message =
                        buildFullMessage(sid, toId, MessageType.SubType.MESSAGE_CHAT_COMMON,
                                content, atIds, atAppkeys, atAppkey);
                sendMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
            }
        });
    }

    /**
     * Same flow as the text send, but with subtype MESSAGE_CHAT_BULLETIN, whose push text is the
     * bulletin label followed by the body.
     */
    public void chatBulletinMessage(final String sid, final String toId, final String content,
            final String atIds, final String atAppkeys, final String atAppkey) {
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                IMMessage message =
                        buildFullMessage(sid, toId, MessageType.SubType.MESSAGE_CHAT_BULLETIN,
                                content, atIds, atAppkeys, atAppkey);
                sendMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
            }
        });

    }

    /**
     * Coordinates are sent as strings inside an ElementLocation JSON body. buildFullMessage gives
     * location messages the FILE_UPLOADING state, but they still go through sendMessage and not
     * the upload path.
     */
    public void chatLocationMessage(final String sid, final String toId, final double latitude,
            final double longitude, final String desc, final String atAppkey) {
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                IMMessage.ElementLocation location = new IMMessage.ElementLocation();
                location.latitude = String.valueOf(latitude);
                location.longitude = String.valueOf(longitude);
                location.desc = desc;
                IMMessage message =
                        buildMessage(sid, toId, MessageType.SubType.MESSAGE_CHAT_LOCATION,
                                location.toJson(), atAppkey);
                sendMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
            }
        });
    }

    /**
     * Red packet send. Exceptions, including those thrown while building the message, are logged
     * here and do not reach the background runner.
     */
    public void chatLuckyMoneyMessage(final String sid, final String toId, final String content,
            final String atAppkey) {
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    IMMessage message =
                            buildFullMessage(sid, toId, MessageType.SubType.MESSAGE_CHAT_RED_PACKET,
                                    content, null, null, atAppkey);
                    sendMessage(message, false,
                            chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
                } catch (Exception e) {
                    MLog.e("ChatBean send msg error : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Unlike the other send methods, this one builds and sends on the calling thread. Send
     * failures are already caught inside sendMessage.
     */
    public void chatVideoConferenceMessage(final String sid, final String toId, final String content,
            final String atIds, final String atAppkeys, String atAppkey) {
        IMMessage message =
                buildFullMessage(sid, toId, MessageType.SubType.MESSAGE_CHAT_VIDEO_CONFERENCE,
                        content, atIds, atAppkeys, atAppkey);
        sendMessage(message, false, chatAdapter != null ? chatAdapter.getChatItemCount() : 0);
    }

    /**
     * Puts a backslash in front of each character the expression below matches, so that a
     * delimiter can be passed literally to String.split. Example: "|" is not a letter or digit, so
     * it becomes \| and splits on the bar itself instead of acting as alternation.
     */
    public String escapeRegex(String pattern) {
        return Pattern.compile("([^a-zA-z0-9]|\\\\|\\[|\\]|\\^)").matcher(pattern)
                .replaceAll("\\\\$1");
    }

    /** 发送领取红包消息 */
    public void chatSplitLuckMoneyMessage(final String sid, final String toId, final String content) {
        // Sends or records the notice that a red packet was opened. If the packet's sendToId is
        // another user, the notice is sent over the network and added to the list. If it is the
        // current user, the notice is only stored and posted locally as a received message.
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    IMMessage message =
                            buildFullMessage(sid, toId,
                                    MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP,
                                    content, null, null, null);

                    // The body is parsed again here only to read sendToId; buildFullMessage
                    // already used it to redirect toId and sid.
                    Gson gson = new Gson();
                    // 判断红包是否发给自己
                    IMMessage.ElementSplitLucyMoney elementSplitLucyMoney =
                            gson.fromJson(content, IMMessage.ElementSplitLucyMoney.class);
                    if (!TextUtils.equals(elementSplitLucyMoney.sendToId,
                            MapSDK.getUid())) {
                        chatManager.sendMsg(message);
                        // buildFullMessage pointed sid and toId at the packet's target, so both
                        // are reset here to the chat the list shows before the message is added.
                        if (chatAdapter != null) {
                            // 刷新消息列表
                            message.setSId(sid);
                            switch (sidManager.getType(sid)) {// add type if needed
                                case CONTACT:
                                    message.setToId(toId);
                                    break;
                                case GROUPCHAT:
                                    message.setToId(sid);
                                    break;
                                default:
                                    break;
                            }

                            chatAdapter.addSent(message, false,
                                    chatAdapter.getChatItemCount());
                        }
                    } else {
                        // 在自己手机上显示领红包消息
                        message.setSId(sid);
                        switch (sidManager.getType(sid)) {// add type if needed
                            case CONTACT:
                                String seperator =
                                        CommonApplication.getAppContext().getString(
                                                R.string.sid_delimiter);
                                // A one-to-one sid joins both uids with the delimiter. When toId
                                // is the current user, whichever part of the sid is not the
                                // current user becomes toId. Example: sid u1 plus delimiter plus
                                // u2, with current uid u2, gives parts u1 and u2; only the first
                                // check passes, so toId becomes u1.
                                if (TextUtils.equals(toId, MapSDK.getUid())
                                        && sid.contains(seperator)) {
                                    // The delimiter is escaped because split takes a regular
                                    // expression.
                                    String[] tmps =
                                            sid.split(escapeRegex(seperator));
                                    if (!TextUtils.isEmpty(tmps[0])
                                            && !TextUtils.equals(tmps[0], MapSDK.getUid())) {
                                        message.setToId(tmps[0]);
                                    }
                                    if (!TextUtils.isEmpty(tmps[1])
                                            && !TextUtils.equals(tmps[1], MapSDK.getUid())) {
                                        message.setToId(tmps[1]);
                                    }
                                } else
                                    message.setToId(toId);
                                break;
                            case GROUPCHAT:
                                message.setToId(sid);
                                break;
                            default:
                                break;
                        }

                        // replace stores the notice locally, and its return value, cast to int,
                        // becomes the message id before the event is posted.
                        message.setId((int) MIMClient.getManager(MessageManager.class).replace(
                                message));

                        // Posted as a received message, so listeners handle it like an incoming
                        // notice; nothing is transmitted in this branch.
                        MIMClient.getManager(EventManager.class).postMessageReceivedEvent(message);
                    }
                } catch (Exception e) {
                    MLog.e("ChatBean send msg error : " + e.getMessage());
                }
            }
        });
    }

    /** 发送通话消息 */
    public void chatMideaCallMessage(final String sid, final String toId, final String content,
            final String atAppkey) {
        // atAppkey is not passed to buildFullMessage here. It only decides whether the local copy
        // is flagged with msgIsDeleted 2 or shown in the list.
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    IMMessage message =
                            buildFullMessage(sid, toId, MessageType.SubType.MESSAGE_CHAT_TELEPHONE,
                                    content, null, null, null);
                    // Flagged cases: a group session with "2", or any non-contact session with
                    // "0", which includes groups. Example: a contact session with "0" fails both
                    // tests and is added to the list when an adapter is attached.
                    if (MIMClient.getManager(SidManager.class).getType(sid) == SidType.GROUPCHAT
                            && TextUtils.equals(atAppkey, "2")) {
                        message.setMsgIsDeleted(2);
                    } else if (MIMClient.getManager(SidManager.class).getType(sid) != SidType.CONTACT
                            && TextUtils.equals(atAppkey, "0")) {
                        message.setMsgIsDeleted(2);
                    } else if (chatAdapter != null){// add type if needed
                        // 刷新消息列表
                        chatAdapter.addSent(message, false, chatAdapter.getChatItemCount());
                    }
                    // The call record is sent in every branch, including the flagged ones; unlike
                    // sendMessage, there is no local replace here.
                    chatManager.sendMsg(message);
                } catch (Exception e) {
                    MLog.e("ChatBean send msg error : " + e.getMessage());
                }
            }
        });
    }

    /**
     * Re-addresses an existing message to a new one-to-one or group target and forwards it as the
     * current user.
     */
    public void forward(final IMMessage message, final boolean isGroup, final String toId,
            final String defaultAppKey) {
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                if (!isGroup) {
                    // For one-to-one forwards with no app key given, the target's organization
                    // record supplies one; if no record is found, appkey stays empty.
                    String appkey = defaultAppKey;
                    if (TextUtils.isEmpty(defaultAppKey)) {
                        OrganizationUser organizationUser =
                                OrganizationUserDao.getInstance().queryForId(toId, defaultAppKey);
                        if (organizationUser != null) {
                            appkey = organizationUser.getAppkey();
                        }
                    }
                    // The chat sid is built from the target and the current uid, then turned into
                    // a unique sid from the own app key and the target's key.
                    message.setSId(sidManager.getChatSid(toId, CommonApplication.getAppContext()
                            .getLastUid()));
                    message.setSId(sidManager.createUniqueSid(message.getSId(), MIMClient.getAppKey(), appkey));
                    message.setToId(toId);
                    message.setApp_key(appkey);
                    // Forwarding to oneself uses scene p2p_pc, the same scene the own-device read
                    // sync notices use.
                    if (TextUtils.equals(toId, CommonApplication.getAppContext().getLastUid())) {
                        message.setScene("p2p_pc");
                    } else {
                        message.setScene("p2p");
                    }
                } else {
                    // For groups the target id serves as both sid and toId, and defaultAppKey is
                    // used as given, even when empty.
                    message.setSId(toId);
                    message.setToId(toId);
                    message.setScene("team_g");
                    message.setApp_key(defaultAppKey);
                }
                // A forwarded shared file has the sharefileId key removed from its body JSON; on a
                // parse error the body is forwarded unchanged.
                if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE
                        && message.getElementFile().sharefileId > 0) {
                    try {
                        JSONObject jb = new JSONObject(message.getBody());
                        jb.remove("sharefileId");
                        message.setBody(jb.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The sender fields are overwritten, so the forward appears to come from the
                // current user rather than the original author.
                message.setFId(CommonApplication.getAppContext().getLastUid());
                message.setFName(CommonApplication.getAppContext().getLastName());
                chatManager.forwardMsg(message);
            }
        });
    }

    /**
     * Audio always goes through the file upload path. Duration and url go into the ElementAudio
     * body, and the local path is kept in the local extension so retries can find it.
     */
    public void chatAudioMessage(final String sid, final String toId, final String filePath,
            final long duration, final String url, final String appKey) {
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                IMMessage message =
                        buildMessage(sid, toId, MessageType.SubType.MESSAGE_CHAT_AUDIO, "", appKey);
                IMMessage.ElementAudio eAudio = new IMMessage.ElementAudio();
                eAudio.fName = file.getName();
                eAudio.fSize = file.length();
                eAudio.online = 0;
                // A plain placeholder with no hash, since an audio message carries only one file.
                eAudio.taskId = TASKID_PATTERN;
                eAudio.duration = duration;
                eAudio.url = url;
                message.setBody(eAudio.toJson());
                Map<String, String> map = new HashMap<String, String>();
                map.put("extra_file_path", filePath);
                message.setMsgLocalExt(new Gson().toJson(map));
                // buildMessage already set FILE_UPLOADING; sendFileMessage stores the message and
                // starts the upload.
                sendFileMessage(message, toId, filePath);
            }
        });
    }

    /**
     * Sends a typing notice for a one-to-one session. It stores nothing and touches no list, and
     * being static it can be called without the singleton.
     */
    public static void notifyInput(String sid) {
        SidManager sidMgr = MIMClient.getManager(SidManager.class);
        // Both the peer id and the cross-domain app key are derived from the sid alone.
        String toId = sidMgr.getToId(sid, CommonApplication.getAppContext().getString(R.string.sid_delimiter));
        String appkey = sidMgr.getCrossDomainAppkey(sid);

        IMMessage message = new IMMessage();
        message.setFId(CommonApplication.getApp().getLastUid());
        message.setFName(CommonApplication.getAppContext().getLastName());
        message.setSId(sid);
        message.setScene("p2p");
        // Timestamps throughout this class are whole seconds: milliseconds divided by 1000.
        message.setTimestamp(System.currentTimeMillis() / 1000);
        message.setToId(toId);
        message.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
        message.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_INPUTTING.getValue());
        message.setApp_key(appkey);
        message.setfApp(MIMClient.getAppKey());
        MIMClient.getManager(ChatManager.class).sendMsg(message);
    }

    /**
     * Starts the upload again for a message whose upload failed, using the local path saved under
     * extra_file_path.
     */
    public void chatFailedFile(final IMMessage message) {
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // While an upload for this message is still pending, a second call does
                    // nothing.
                    if (!pendingFileMessageIds.contains(message.getId())) {
                        pendingFileMessageIds.add(message.getId());
                        Gson gson = new Gson();
                        // The local extension is the JSON map written by the send methods. If it
                        // is missing, map is null and the resulting exception lands in the generic
                        // catch, which clears the id again.
                        Map<String, String> map =
                                gson.fromJson(message.getMsgLocalExt(), Map.class);
                        final String path = map.get("extra_file_path");
                        fileManager.sendFileReq(message.getToId(), path,
                                IMFile.FileType.FILE_TYPE_OFFLINE, message);
                    }
                } catch (FileNotFoundException | SQLException e) {
                    // Clearing the id on failure lets a later call retry.
                    pendingFileMessageIds.remove(message.getId());
                    e.printStackTrace();
                } catch (Exception e) {
                    pendingFileMessageIds.remove(message.getId());
                    MLog.e(e);
                }
            }
        });
    }

    /**
     * Downloads a received file message. Each rich-text element that has a task id is downloaded
     * on its own; otherwise the message's own task id is used.
     */
    public void downFile(final IMMessage message, final boolean isThumb) {
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null id means the message has no file. An id still starting with the
                    // percent sign is the unreplaced TASKID_PATTERN, so no real task id exists yet
                    // and nothing is downloaded.
                    String taskId = message.serialTaskId();
                    // If the message has no task, it is not a file message.
                    if (taskId != null && !taskId.startsWith("%")) {
                        if (message.getElementContents() != null) {
                            // Get task id from element
                            for (IMMessage.ElementRichText element : message.getElementContents()) {
                                if (!TextUtils.isEmpty(element.taskId)) {
                                    String id = element.taskId;
                                    startDownload(message, isThumb, id);
                                }
                            }
                        } else {
                            startDownload(message, isThumb, taskId);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Deduplicates by task id: a second call for a task already in downloadingTaskIds only logs.
     */
    private void startDownload(IMMessage message, final boolean isThumb, String taskId) {
        if (!downloadingTaskIds.contains(taskId)) {
            // The downloading state is saved and the taskId is recorded before downloadThum or
            // downloadFile is called.
            message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_DOWNLOADING.getState());
            // FILE_DOWNLOADING is stored first; if the database update fails the error is printed
            // and the download still starts.
            try {
                messageManager.update(message);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The id is recorded before the transfer starts, so the done, progress and error
            // handlers, which may run on other threads, already treat it as a download.
            downloadingTaskIds.add(taskId);
            if (isThumb) {
                fileManager.downloadThum(message, taskId);
            } else {
                fileManager.downloadFile(message, taskId);
            }
        } else {
            MLog.e("ChatBean downFile is downloading: " + taskId);
        }
    }

    /**
     * Requests downloads like downFile but skips the placeholder check and the downloadingTaskIds
     * bookkeeping. The done handler therefore does not treat these transfers as downloads started
     * here.
     */
    public void chatFile(final IMMessage message, final boolean isThumb) {
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                // Read before the branch but used only when the message has no rich-text elements.
                String taskId = message.serialTaskId();
                if (message.getElementContents() != null) {
                    for (IMMessage.ElementRichText element : message.getElementContents()) {
                        if (!TextUtils.isEmpty(element.taskId)) {
                            String id = element.taskId;
                            if (isThumb) {
                                fileManager.downloadThum(message, id);
                            } else {
                                fileManager.downloadFile(message, id);
                            }
                        }
                    }
                } else {
                    if (isThumb) {
                        fileManager.downloadThum(message, taskId);
                    } else {
                        fileManager.downloadFile(message, taskId);
                    }
                }
            }
        });
    }

    /**
     * Sending video needs the small-video privilege; without it only a toast is shown and nothing
     * is sent.
     */
    public void chatVideo(final String sid, final String toId, final String filePath,
            final String thumbFilePath, final String atAppkey) {
        if (!UserAppAccessBean.getInstance().hasSmallViewAccess()) {
            ToastBean.getInstance().showToast(R.string.no_privilege_video_access);
        } else {
            CommonApplication.getAppContext().doInBackground(new Runnable() {
                @Override
                public void run() {
                    File file = new File(filePath);
                    File thumbFile = new File(thumbFilePath);
                    // Both the video and its thumbnail must exist, because each is uploaded under
                    // its own placeholder.
                    if (file.exists() && thumbFile.exists()) {
                        IMMessage message =
                                buildMessage(sid, toId, MessageType.SubType.MESSAGE_CHAT_VIDEO, "",
                                        atAppkey);
                        IMMessage.ElementVideo elementVideo = new IMMessage.ElementVideo();
                        elementVideo.fName = file.getName();
                        elementVideo.fSize = file.length();
                        elementVideo.online = 0;
                        // Each placeholder is TASKID_PATTERN followed by the path's hashCode. The
                        // upload handlers rebuild the same string from the uploaded file's path to
                        // find which placeholder to replace.
                        elementVideo.taskId = TASKID_PATTERN + filePath.hashCode();
                        elementVideo.videoTaskId = TASKID_PATTERN + thumbFilePath.hashCode();
                        elementVideo.duration = 3;
                        int[] sizes = BitmapUtil.getImageWidthHeight(filePath);
                        elementVideo.width = sizes[0];
                        elementVideo.height = sizes[1];
                        message.setBody(elementVideo.toJson());
                        // Both paths are kept. The done handler reads the second one for the
                        // follow-up upload, while chatFailedFile and reSendDelay read only
                        // extra_file_path.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("extra_file_path", filePath);
                        map.put("extra_video_file_path", thumbFilePath);
                        message.setMsgLocalExt(new Gson().toJson(map));
                        sendFileMessage(message, toId, filePath);
                    } else {
                        ToastBean.getInstance().showToast(R.string.file_err_not_found);
                    }
                }
            });
        }
    }

    /**
     * Sending images needs image access; the toast branch sends nothing.
     */
    public void chatImage(final String sid, final String toId, final String filePath,
            final String atAppkey) {
        if (!UserAppAccessBean.getInstance().hasImageAccess()) {
            ToastBean.getInstance().showToast(R.string.no_privilege_image_access);
        } else {
            CommonApplication.getAppContext().doInBackground(new Runnable() {
                @Override
                public void run() {
                    File file = new File(filePath);
                    if (file.exists()) {
                        IMMessage message =
                                buildMessage(sid, toId, MessageType.SubType.MESSAGE_CHAT_IMAGE, "",
                                        atAppkey);
                        IMMessage.ElementFile eFile = new IMMessage.ElementFile();
                        eFile.fName = file.getName();
                        eFile.fSize = file.length();
                        eFile.online = 0;
                        // A single plain placeholder; the done handler swaps it for the real task
                        // id before the message is sent.
                        eFile.taskId = TASKID_PATTERN;

                        int[] sizes = BitmapUtil.getImageWidthHeight(filePath);
                        eFile.width = sizes[0];
                        eFile.height = sizes[1];
                        message.setBody(eFile.toJson());
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("extra_file_path", filePath);
                        message.setMsgLocalExt(new Gson().toJson(map));
                        sendFileMessage(message, toId, filePath);
                    } else {
                        ToastBean.getInstance().showToast(R.string.file_err_not_found);
                    }
                }
            });
        }
    }

    /**
     * Generic file send with an optional size limit in megabytes from the access settings; a limit
     * of 0 or less disables the check.
     */
    public void chatFile(final String sid, final String toId, final String filePath,
            final String atAppkey) {
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                if (file.exists()) {
                    int limitMb = UserAppAccessBean.getInstance().getFileLimit();
                    // Example: a limit of 10 allows up to 10 * 1024 * 1024 = 10485760 bytes, so an
                    // 11000000-byte file only produces the limit toast with its name and the
                    // limit.
                    if (limitMb > 0 && file.length() > limitMb * 1024 * 1024) {
                        ToastBean.getInstance().showToast(String.format(
                                CommonApplication.getApp().getString(R.string.send_file_limit_msg),
                                file.getName(), limitMb));
                    } else {
                        IMMessage message =
                                buildMessage(sid, toId, MessageType.SubType.MESSAGE_CHAT_FILE, "",
                                        atAppkey);
                        IMMessage.ElementFile eFile = new IMMessage.ElementFile();
                        eFile.fName = file.getName();
                        eFile.fSize = file.length();
                        eFile.online = 0;
                        eFile.taskId = TASKID_PATTERN;

                        try {
                            // A bounds-only decode reads image dimensions without allocating
                            // pixels, so images sent as files still carry width and height; any
                            // error is ignored.
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(filePath, opts);
                            eFile.height = opts.outHeight;
                            eFile.width = opts.outWidth;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        message.setBody(eFile.toJson());
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("extra_file_path", filePath);
                        message.setMsgLocalExt(new Gson().toJson(map));
                        sendFileMessage(message, toId, filePath);
                    }
                } else {
                    ToastBean.getInstance().showToast(R.string.file_err_not_found);
                }
            }
        });
    }

    /**
     * 上传图片和视频，将拿到的id保存到body中,同时保存filePath到msgExtension中
     * 
     * @param toId
     * @param filePath
     */
    private synchronized void sendFileMessage(IMMessage message, String toId, String filePath) {
        // Synchronized on the instance, the same lock the FileTransDoneEvent handler uses, so a
        // done event for this upload waits until its id is in pendingFileMessageIds.
        try {
            // Only new messages are inserted; a retried message keeps its existing row and id.
            if (message.getId() <= 0) {
                message.setId((int) messageManager.insert(message));
            }
            pendingFileMessageIds.add(message.getId());
            // The message appears in the list before the upload request, at the end of the list.
            if (chatAdapter != null) {
                chatAdapter.addSent(message, false, chatAdapter.getChatItemCount());
            }
            fileManager.sendFileReq(toId, filePath, IMFile.FileType.FILE_TYPE_OFFLINE, message);
        } catch (Exception e) {
            // Any exception here, including a failed insert, marks the message FILE_UPLOAD_FAILED
            // in the database and in the list.
            updateDeliveryState(message, IMMessage.DeliveryState.FILE_UPLOAD_FAILED);
        }
    }

    /**
     * Pauses the message's transfer. If it was a download started here, its id is forgotten and
     * its queued messages are popped, so a later downFile can start it again.
     */
    public void pauseFile(final IMMessage message) {
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                String taskId = message.serialTaskId();
                fileManager.pause(taskId, message);
                if (downloadingTaskIds.contains(taskId)) {
                    downloadingTaskIds.remove(taskId);
                    FileTaskHelper.popAllMessagesByTaskId(taskId);
                }
            }
        });
    }

    /**
     * 重新发送文件类型的消息或重新发送文字消息
     * 
     * @param message
     * @param msgIndex 消息位置
     */
    public void reSendDelay(final IMMessage message, final int msgIndex) {
        CommonApplication.getAppContext().doInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only failed text sends and failed uploads are retried; any other state is
                    // left as it is.
                    switch (message.getDeliveryStateType()) {
                        case MSG_SEND_FAILED:
                            // Resends with isResend true at the position the caller gives.
                            sendMessage(message, true, msgIndex);
                            break;
                        case FILE_UPLOAD_FAILED:
                            // The failed item is removed from the list on the UI thread, because
                            // sendFileMessage adds it again at the end.
                            CommonApplication.getAppContext().runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    ChatAdapterInterface adapter = chatAdapter;
                                    // Found by indexOf; if the message is not in the list, nothing
                                    // is removed.
                                    int index = adapter != null ? adapter.getMsgList().indexOf(message) : -1;
                                    if (index < 0) {
                                        return;
                                    }
                                    adapter.getMsgList().remove(index);
                                    BaseAdapter baseAdapter = (BaseAdapter) adapter;
                                    baseAdapter.notifyItemRemoved(index);
                                    baseAdapter.notifyItemRangeChanged(index, adapter.getMsgList().size());
                                }
                            });
                            // The short sleep gives the queued UI removal a chance to run before
                            // the message is added back; it is a timing gap, not a guarantee of
                            // order.
                            Thread.sleep(20);
                            Gson gson = new Gson();
                            Map<String, String> map =
                                    gson.fromJson(message.getMsgLocalExt(), Map.class);
                            // The state is reset to MSG_SENDING before the re-upload. Without a
                            // stored map, no upload is started.
                            message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                            if (map != null) {
                                final String path = map.get("extra_file_path");
                                String toId = message.getToId();
                                // The message already has an id, so sendFileMessage skips the
                                // insert and registers it as pending again.
                                sendFileMessage(message, toId, path);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Failures write the matching failed state back to the database and the list.
                    switch (message.getDeliveryStateType()) {
                        case MSG_SEND_FAILED:
                            updateDeliveryState(message, IMMessage.DeliveryState.MSG_SEND_FAILED);
                            break;
                        case FILE_UPLOAD_FAILED:
                            updateDeliveryState(message, IMMessage.DeliveryState.FILE_UPLOAD_FAILED);
                            break;
                        default:
                            break;
                    }
                }
            }
        }, 1000);
    }

    /**
     * Shared failure path: logs the message, stores the new state and refreshes its row. A null
     * state is ignored entirely, including the log.
     */
    private void updateDeliveryState(IMMessage message, IMMessage.DeliveryState state) {
        // The database row is always updated; the list is refreshed only when an adapter is attached.
        if (state != null) {
            MLog.e(String.format("updateAdapterWhenException: %s (%s) ", message.toString(),
                    state.name()));
            message.setMsgDeliveryState(state.getState());
            try {
                messageManager.update(message);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (chatAdapter != null) {
                chatAdapter.updateMessage(message);
            }
        }
    }

    /**
     * Shared send path for non-file messages. It shows the message first, then stores, announces
     * and sends it; any failure after the display marks it MSG_SEND_FAILED.
     */
    private void sendMessage(IMMessage msg, boolean isResend, int msgIndex) {
        if (chatAdapter != null) {
            chatAdapter.addSent(msg, isResend, msgIndex);
        }
        try {
            // replace stores the message, and its return value, cast to int, becomes the id that
            // later updates rely on.
            msg.setId((int) MIMClient.getManager(MessageManager.class).replace(msg));
            // Session listeners get the sending message before the network send is attempted.
            EventBus.getDefault().post(new SessionSendingEvent(msg));
            chatManager.sendMsg(msg);
        } catch (Exception e) {
            updateDeliveryState(msg, IMMessage.DeliveryState.MSG_SEND_FAILED);
        }
    }

    /**
     * Shortcut for messages without mention lists.
     */
    private IMMessage buildMessage(String sid, String toId, MessageType.SubType subType,
            String body, String atAppkey) {
        return buildFullMessage(sid, toId, subType, body, null, null, atAppkey);
    }

    /**
     * Public so that share cards can be built without being sent; the ShareInfo is serialized with
     * Gson as the body.
     */
    public IMMessage buildIMMessage(String sid, String toId, ShareInfo shareInfo,
                                String atAppkey) {
        String content = new Gson().toJson(shareInfo);
        return buildFullMessage(sid, toId, MessageType.SubType.MESSAGE_CHAT_SHARE,
                content, null, null, atAppkey);
    }

    /**
     * Builds each outgoing chat message without storing or sending it. It sets sender, scene and
     * target from the session type, a random mid and cross-domain addressing, then push text and
     * the initial delivery state by subtype.
     */
    private IMMessage buildFullMessage(String sid, String toId, MessageType.SubType subType,
            String body, String atIds, String atAppkeys, String atAppkey) {

        IMMessage message = new IMMessage();
        // The map SDK user's name is used when a current user exists; otherwise the app's last
        // name is used.
        MapUserInfo mapUserInfo = MapSDK.getCurrentUser();

        if (mapUserInfo != null) {
            message.setFName(mapUserInfo.getName());
        } else {
            message.setFName(CommonApplication.getAppContext().getLastName());
        }
        message.setFId(CommonApplication.getAppContext().getLastUid());

        message.setAtIds(atIds);
        message.setAtAppkeys(atAppkeys);
        // Messages to oneself get scene p2p_pc whatever the session type.
        if (toId != null && toId.equals(CommonApplication.getAppContext().getLastUid())) {
            message.setScene("p2p_pc");
            message.setToId(toId);
        } else {
            // Sessions that are neither contact nor group get no scene and no toId here.
            switch (sidManager.getType(sid)) {// add type if needed
                case CONTACT:
                    message.setScene("p2p");
                    message.setToId(toId);
                    break;
                case GROUPCHAT:
                    message.setScene("team_g");
                    message.setToId(sid);
                    break;
                default:
                    break;
            }
        }

        // Random mid from ChatUtil; recalls and read receipts address messages by this mid.
        message.setMid(ChatUtil.getRandomSource());

        // For a contact with no explicit app key, the target's organization record decides the
        // domain. If there is no record, the own app key is used, which leads to the same-domain
        // branch below.
        if (MIMClient.getManager(SidManager.class).getType(sid) == SidType.CONTACT
                && TextUtils.isEmpty(atAppkey)) {
            OrganizationUser organizationUser =
                    OrganizationUserDao.getInstance().queryForId(toId, null);
            atAppkey = organizationUser != null ? organizationUser.getAppkey() : MIMClient.getAppKey();
        }

        // Cross-domain case: a contact whose key differs from ours gets a unique sid built from
        // both keys, and app_key and fApp name target and source. Example: own key A and resolved
        // key B give createUniqueSid(sid, A, B), app_key B and fApp A.
        if (MIMClient.getManager(SidManager.class).getType(sid) == SidType.CONTACT
                && !TextUtils.isEmpty(atAppkey) && !TextUtils.equals(atAppkey, MIMClient.getAppKey())) {
            message.setSId(MIMClient.getManager(SidManager.class).createUniqueSid(sid,
                    MIMClient.getAppKey(), atAppkey));
            message.setApp_key(atAppkey);
            message.setfApp(MIMClient.getAppKey());
        } else {
            // Same-domain messages with no sid get one derived from the own uid and toId; app_key
            // and fApp are cleared.
            if (TextUtils.isEmpty(sid)) {
                sid =
                        MIMClient
                                .getManager(SidManager.class)
                                .getChatSid(
                                        CommonApplication.getAppContext().getLastUid(),
                                        toId);
            }
            message.setSId(sid);
            message.setApp_key(null);
            message.setfApp(null);
        }

        message.setForwardId(null);
        message.setSetting("");
        message.setType(MessageType.MESSAGE_CHAT.getTypeValue());
        message.setSubType(subType.getValue());
        message.setBody(body);
        message.setIsLocalRead(1);
        message.setTimestamp(TimeUtil.getTimeInMillis() / 1000);

        // Image, file, audio and location start as FILE_UPLOADING, and the other listed subtypes
        // as MSG_SENDING. Unlisted subtypes such as MESSAGE_CHAT_SHARE and MESSAGE_CHAT_VIDEO get
        // no push text or state here.
        switch (subType) {
            case MESSAGE_CHAT_IMAGE:
                message.setPush(buildPushText(sid, imageTypeText));
                message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOADING.getState());
                break;
            case MESSAGE_CHAT_FILE:
                message.setPush(buildPushText(sid, fileTypeText));
                message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOADING.getState());
                break;
            case MESSAGE_CHAT_AUDIO:
                message.setPush(buildPushText(sid, audioTypeText));
                message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOADING.getState());
                break;
            case MESSAGE_CHAT_LOCATION:
                message.setPush(buildPushText(sid, locationTypeText));
                message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOADING.getState());
                break;
            // Only text pushes show the actual content, cut to 40 characters by buildNotifyText;
            // the other subtypes show a type label.
            case MESSAGE_CHAT_COMMON:
            case MESSAGE_CHAT_TOMAN:
                message.setPush(buildNotifyText(sid, body));
                message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                break;
            case MESSAGE_CHAT_TELEPHONE:
                message.setPush(buildPushText(sid, mideaCallTypeText));
                message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                break;
            case MESSAGE_CHAT_RED_PACKET:
                message.setPush(buildPushText(sid, redPackTypeText));
                message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                break;
            case MESSAGE_CHAT_BULLETIN:
                // Bulletins put the label and the full body into the push text, without the
                // 40-character cut.
                message.setPush(buildPushText(sid, bulletinTypeText + message.getBody()));
                message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                break;
            // A red packet tip is readdressed to the packet's sendToId as a one-to-one message,
            // while the computed sid is kept.
            case MESSAGE_CHAT_RED_PACKET_TIP: {
                message.setPush(buildPushText(sid, redPackTipText));
                message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                Gson gson = new Gson();
                IMMessage.ElementSplitLucyMoney elementSplitLucyMoney =
                        gson.fromJson(body, IMMessage.ElementSplitLucyMoney.class);
                if (elementSplitLucyMoney != null) {
                    message.setToId(elementSplitLucyMoney.sendToId);
                    message.setScene("p2p");
                }
                break;
            }
            // The opened-packet notice has an empty push text. When the body parses, it becomes a
            // notification-type message to sendToId, with a sid built from sendToId and splitId.
            // An unparsable-to-null body leaves the chat addressing unchanged.
            case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP: {
                message.setPush("");
                message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                Gson gson = new Gson();
                IMMessage.ElementSplitLucyMoney elementSplitLucyMoney =
                        gson.fromJson(body, IMMessage.ElementSplitLucyMoney.class);
                if (elementSplitLucyMoney != null) {
                    message.setToId(elementSplitLucyMoney.sendToId);
                    message.setSId(MIMClient.getManager(SidManager.class).getChatSid(
                            elementSplitLucyMoney.sendToId, elementSplitLucyMoney.splitId));
                    message.setScene("p2p");
                    message.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
                }
                break;
            }
            case MESSAGE_CHAT_VIDEO_CONFERENCE:
                message.setPush(buildPushText(sid, videoConferenceTypeText));
                message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING.getState());
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * Push text for plain text: formatted by session type, then cut to 40 characters plus "...".
     * Example: name "Ann" and a 50-character body give 54 characters, which become the first 40
     * plus "..." for 43. Errors such as missing team info are logged and give an empty string.
     */
    private String buildNotifyText(String sid, String body) {
        String result = "";
        try {
            String name = CommonApplication.getAppContext().getLastName();
            switch (sidManager.getType(sid)) {// add type if needed
                case CONTACT:
                    result = String.format(plainMessageFormat, name, body);
                    break;
                case GROUPCHAT:
                    String cname =
                            SessionBean.getInstance().getTeamInfo(sid).getName();
                    result = String.format(groupMessageFormat, name, cname, body);
                    break;
                default:
                    result = "";
                    break;
            }
            // The cut applies to the whole formatted string, so a long group name leaves less room
            // for the body.
            if (!TextUtils.isEmpty(result) && result.length() > 40) {
                result = result.substring(0, 40) + "...";
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return result;
    }

    /**
     * Like buildNotifyText but with no length limit; unknown session types and errors give an
     * empty push text.
     */
    private String buildPushText(String sid, String body) {
        try {
            String name = CommonApplication.getAppContext().getLastName();
            switch (sidManager.getType(sid)) {// add type if needed
                case CONTACT:
                    return String.format(plainMessageFormat, name, body);
                case GROUPCHAT:
                    String cname =
                            SessionBean.getInstance().getTeamInfo(sid).getName();
                    return String.format(groupMessageFormat, name, cname, body);
                default:
                    break;
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return "";
    }

    /**
     * Handles finished transfers in three cases: a download started here, an upload of a pending
     * message, or a thumbnail download recorded earlier. Priority 3 delivers it before
     * lower-priority subscribers to the same event.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.BACKGROUND)
    public synchronized void onEvent(FileTransDoneEvent event) {
        FileStateInfo fsf = event.getFileStateInfo();
        // The file state is cached in the adapter before anything else, even when it is null.
        if (chatAdapter != null) {
            chatAdapter.putFileCache(event.getTaskId(), fsf);
        }
        if (fsf != null) {
            String taskId = event.getTaskId();
            if (downloadingTaskIds.contains(taskId)) {
                downloadingTaskIds.remove(taskId);
                // Finished thumbnail downloads are remembered, so a later done event for the same
                // task id that arrives outside the download branch still refreshes the item.
                if (event.isThum()) {
                    thumbTaskIds.add(taskId);
                } else {
                    thumbTaskIds.remove(taskId);
                }
                updateFileItem(taskId);
                updateRichFileItem(taskId, event.getFileStateInfo().getFilePath());
                // Only one-to-one file messages send a received-file tip back to their sender.
                IMMessage message = event.getMessage();
                // 只有回复单聊消息需要设置拿到了文件
                if (message != null && sidManager.getType(message.getSId()) == SidType.CONTACT
                        && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE) {
                    downloadCompleted(message, CommonApplication.getAppContext().getLastName());
                }
            } else {// 接受到文件上传成功事件
                // Not a download: the event is treated as an upload and acted on only while the
                // message is still pending.
                IMMessage message = event.getMessage();
                if (message != null && pendingFileMessageIds.contains(message.getId())) {
                    try {
                        // A video needs two uploads. Each done event replaces the placeholder of
                        // the file just uploaded, found by rebuilding the pattern plus that path's
                        // hash.
                        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO) {
                            String s =
                                    TASKID_PATTERN + event.getFileStateInfo().getFilePath().hashCode();
                            message.setBody(message.getBody().replace(s, taskId));
                            messageManager.update(message);
                            message.serial();
                            // Once no placeholder remains, both files are up: the chat message is
                            // sent with full progress and its id leaves the pending set. Example:
                            // after the first upload one hashed placeholder is left, so the else
                            // branch starts the second upload; after the second, none is left.
                            if (!message.getBody().contains(TASKID_PATTERN)) {
                                message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING
                                        .getState());
                                message.setProcess(1);// 上传完成视频达到100%
                                chatManager.sendMsg(message);
                                // 视频和图片一样聊天消息只发送了一次。删除掉避免再次上传
                                pendingFileMessageIds.remove(message.getId());
                            } else {
                                // the cover is up: the video itself goes next, then the message
                                Map localExt = new Gson().fromJson(message.getMsgLocalExt(), Map.class);
                                // The follow-up upload carries the same message, so its done event
                                // comes back through this branch.
                                fileManager.sendFileReq(message.getToId(), (String) localExt.get(IMMessage.EXTRA_VIDEO_FILE_PATH),
                                        IMFile.FileType.FILE_TYPE_OFFLINE, message);
                            }
                        } else {
                            // Other attachments have a single placeholder, so one done event
                            // completes them: the body is updated, stored and re-parsed with
                            // serial, then sent.
                            message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SENDING
                                    .getState());
                            message.setBody(message.getBody().replace(TASKID_PATTERN, taskId));
                            messageManager.update(message);
                            message.serial();
                            message.setProcess(1);
                            chatManager.sendMsg(message);
                            // 视频和图片一样聊天消息只发送了一次。删除掉避免再次上传
                            pendingFileMessageIds.remove(message.getId());
                        }

                    } catch (Exception ex) {
                        // Any failure while completing the send marks the message
                        // FILE_UPLOAD_FAILED in the database and the list.
                        updateDeliveryState(message, IMMessage.DeliveryState.FILE_UPLOAD_FAILED);
                    }
                } else {// 判断是否缩略图下载完成
                    // Neither a download nor a pending upload: only a recorded thumbnail task
                    // refreshes its item here, and it is then forgotten.
                    if (thumbTaskIds.contains(taskId)) {
                        updateFileItem(taskId);
                        thumbTaskIds.remove(taskId);
                    }
                }
            }
        }
    }

    /**
     * 刷新富文本中文件
     * 
     * @param taskId
     * @param loadFilePath 文件保存的位置
     */
    private void updateRichFileItem(final String taskId, final String loadFilePath) {
        // Runs on the UI thread, where the adapter is checked again because it may have been
        // detached in the meantime.
        CommonApplication.getAppContext().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    chatAdapter.updateRichFileItem(taskId, loadFilePath);
                }
            }
        });
    }

    /**
     * Same UI-thread pattern as updateRichFileItem, but refreshes the whole file item.
     */
    private void updateFileItem(final String taskId) {
        CommonApplication.getAppContext().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    chatAdapter.updateFileItem(taskId);
                }
            }
        });
    }

    /**
     * Writes the real task id into an uploading message as soon as the transfer reports it, and
     * stores the new body; downloads are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileTransFileInfoEvent event) {
        FileStateInfo fsf = event.getFileStateInfo();
        if (fsf != null) {
            String taskId = event.getTaskId();
            switch (fsf.getTransType()) {
                case UPLOAD:
                    if (event.getMessage() != null) {
                        IMMessage fcm = event.getMessage();
                        // a video's two files each have their own placeholder (pattern + path hash)
                        String placeholder = fcm.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO
                                ? TASKID_PATTERN + fsf.getFilePath().hashCode() : TASKID_PATTERN;
                        // replace swaps every occurrence. For a video, only the placeholder for
                        // this file's path hash matches, so the other one is left for its own
                        // upload.
                        fcm.setBody(fcm.getBody().replace(placeholder, taskId));
                        fcm.serial();
                        try {
                            messageManager.update(fcm);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pushes progress into the list for transfers this class tracks: downloads by task id and
     * uploads by message id.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileTransProcessEvent event) {
        if (chatAdapter != null && event.getMessage() != null) {
            FileStateInfo fs = event.getFileStateInfo();
            if (fs != null) {
                if (downloadingTaskIds.contains(fs.getTaskId())
                        || pendingFileMessageIds.contains(event.getMessage().getId())) {
                    if (event.getMessage().getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_VIDEO) {
                        boolean isVideo = false;
                        // For videos only the video file's progress is shown; a path that does not
                        // end with one of the listed extensions, such as the thumbnail's, is
                        // ignored. Example: "/a/clip.MP4" is lowercased, ends with "mp4" and
                        // updates the list; "/a/cover.jpg" returns early.
                        String fixStr = event.getFileStateInfo().getFilePath().toLowerCase();
                        for (int i = 0, len = videoExtensions.length; i < len; i++) {
                            if (fixStr.endsWith(videoExtensions[i])) {
                                isVideo = true;
                                break;
                            }
                        }
                        if (!isVideo) {
                            return;
                        }
                        float value = event.getFileStateInfo().getProcessF();
                        event.getMessage().setProcess(value);
                        chatAdapter.updateMessage(event.getMessage(), ChatPayLoad.VIDEO_PROCESS);
                    } else {
                        // Images and other files report progress through the image progress
                        // payload.
                        float value = event.getFileStateInfo().getProcessF();
                        event.getMessage().setProcess(value);
                        chatAdapter.updateMessage(event.getMessage(), ChatPayLoad.IMAGE_PROCESS);
                        switch (fs.getTransType()) {
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /** 处理文件传输错误事件 */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(FileErrorEvent event) {
        // Every transfer error is logged with its description before it is handled.
        MLog.d("ChatBean#FileErrorEvent ErrorCode: " + event.getDes());
        handleFileError(event);
    }

    /**
     * Classifies the error the same way as the done handler. A tracked download becomes out of
     * date or failed and its task id is dropped; a pending upload becomes FILE_UPLOAD_FAILED and
     * its message id is dropped. Either way a later request can start again.
     */
    private void handleFileError(FileErrorEvent event) {
        try {
            String taskId = event.getTaskId();
            IMMessage message = event.getMessage();

            if (downloadingTaskIds.contains(taskId)) {
                // Code 8 maps to FILE_DOWNLOAD_OUT_OF_DATE; every other code maps to
                // FILE_DOWNLOAD_FAILED.
                if (event.getCode() == 8) {
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_DOWNLOAD_OUT_OF_DATE
                            .getState());
                } else {
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_DOWNLOAD_FAILED
                            .getState());
                }
                messageManager.update(message);
                downloadingTaskIds.remove(taskId);
            } else {
                if (message != null && pendingFileMessageIds.contains(message.getId())) {
                    pendingFileMessageIds.remove(message.getId());
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOAD_FAILED
                            .getState());
                    messageManager.update(message);
                }
            }

            // Progress is set to 1 before the refresh in both cases, and also for errors of
            // untracked transfers.
            if (chatAdapter != null && message != null) {
                message.setProcess(1);
                chatAdapter.updateMessage(message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 存放已下载完成的缩略图taskId，用于更新UI
     */
    private HashSet<String> thumbTaskIds = new HashSet<>();

    /**
     * 下载完成
     * @param message
     * @param fromName 发出人姓名
     */
    public synchronized void downloadCompleted(IMMessage message, String fromName) {
        // Sends a file-received tip back to the message's sender, naming the file and task id
        // under the original sid rather than the unique one.
        String uId = CommonApplication.getAppContext().getLastUid();
        IMMessage imMessage = new IMMessage();
        JSONObject obj = new JSONObject();
        try {
            obj.put("sid", MIMClient.getManager(SidManager.class).getOriginalSid(message.getSId()));
            obj.put("fName", message.getElementFile().fName);
            obj.put("taskId", message.getElementFile().taskId);
            imMessage.setBody(obj.toString());
            imMessage.setFId(uId);
            imMessage.setFName(fromName);
            imMessage.setfApp(MIMClient.getAppKey());
            // The reply is addressed to the sender's domain: app_key is the original message's
            // fApp.
            imMessage.setApp_key(message.getfApp());
            imMessage.setScene("p2p");
            imMessage.setTimestamp(System.currentTimeMillis() / 1000);
            imMessage.setToId(message.getFId());
            imMessage.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
            imMessage.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 发送文件已下载通知
        MIMClient.getManager(ChatManager.class).sendMsg(imMessage);
    }

    /**
     * 消息端已读回执
     *
     * @param message
     * @param fromName 发出人姓名
     */
    public synchronized void hasRead(IMMessage message, String fromName) {
        String uId = CommonApplication.getAppContext().getLastUid();
        // A receipt carrying the single mid is sent only while noRead reports the message unread
        // for the current user.
        if (message.noRead(uId)) {
            IMMessage imMessage = new IMMessage();
            JSONObject obj = new JSONObject();
            try {
                JSONArray tmp = new JSONArray();
                tmp.put(message.getMid());
                obj.put("mids", tmp);
                imMessage.setBody(obj.toString());
                imMessage.setFId(uId);
                imMessage.setFName(fromName);
                imMessage.setfApp(MIMClient.getAppKey());
                // As with the file tip, the receipt is addressed to the sender's domain through
                // the original message's fApp.
                imMessage.setApp_key(message.getfApp());
                imMessage.setScene("p2p");
                imMessage.setTimestamp(System.currentTimeMillis() / 1000);
                imMessage.setToId(message.getFId());
                imMessage.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
                imMessage.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_READ
                        .getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 发送已读回执
            MIMClient.getManager(ChatManager.class).sendMsg(imMessage);
        }
    }

    /**
     * 发送自己已读回执
     *
     * @param message
     * @param fromName 发出人姓名
     */
    public synchronized void hasMineRead(IMMessage message, String fromName) {
        String uId = CommonApplication.getAppContext().getLastUid();
        // Nothing is sent without a logged-in uid or a message.
        if (TextUtils.isEmpty(uId) || message == null)
            return;
        // cip 已读回执（同一人在多个设备同时在线时在自己其他设备上同步已读回执）
        if ((message.getMsgDeliveryState() == IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState() || message.getMsgDeliveryState() == IMMessage.DeliveryState.FILE_DOWNLOADING.getState())
                && message.getIsLocalRead() == 0) {

            // Only delivered or downloading messages that are not yet read locally produce a sync
            // notice. It goes to the own uid with scene p2p_pc and lists the mid and original sid;
            // the local read flag is not changed here.
            IMMessage imMessage = new IMMessage();
            JSONObject obj = new JSONObject();
            try {
                JSONArray tmp = new JSONArray();
                tmp.put(message.getMid());
                obj.put("mids", tmp);

                tmp = new JSONArray();
                tmp.put(MIMClient.getManager(SidManager.class).getOriginalSid(message.getSId()));
                obj.put("sids", tmp);

                imMessage.setBody(obj.toString());
                imMessage.setFId(uId);
                imMessage.setFName(fromName);
                imMessage.setScene("p2p_pc");
                imMessage.setTimestamp(System.currentTimeMillis() / 1000);
                imMessage.setToId(uId);
                imMessage.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
                imMessage.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ
                        .getValue());
                imMessage.setApp_key(message.getfApp());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 发送已读回执
            MLog.i("hasMineRead send:" + message.getMid());
            MIMClient.getManager(ChatManager.class).sendMsg(imMessage);
        }
    }

    /**
     * Marks a session read without forcing a notice when nothing was unread.
     */
    public void hasMineRead(String sid, String fromName) {
        hasMineRead(sid, fromName, false);
    }

    /**
     * 当cip收到自己发出去的消息已被阅读回执时，在阅读时发出
     *
     * @param sid
     * @param fromName 发出人姓名
     */
    public synchronized void hasMineRead(String sid, String fromName, boolean isEntry) {
        String uId = CommonApplication.getAppContext().getLastUid();
        // Needs both a uid and a sid; otherwise nothing is read, updated or sent.
        if (TextUtils.isEmpty(uId) || TextUtils.isEmpty(sid))
            return;
        try {
            List<IMMessage> list;
            IMSQLiteOpenHelper helper =
                    IMSQLiteOpenHelper.getHelper();
            // Reads and updates the IMMessage table directly through ORMLite instead of through
            // MessageManager.
            Dao<IMMessage, String> messageDao = helper.getDao(IMMessage.class);
            QueryBuilder<IMMessage, String> queryBuilder = messageDao.queryBuilder();
            // 只查询mid字段，以减少查询量
            queryBuilder.selectColumns("mid");
            Where<IMMessage, String> where = queryBuilder.where();
            where.eq("sId", sid).and().eq("isLocalRead", 0);
            // The unread mids are read before the update below, since afterwards no row would
            // still match isLocalRead 0.
            list = queryBuilder.query();
            // Marks every unread message of the session as locally read in a single statement.
            UpdateBuilder<IMMessage, String> updateBuilder = messageDao.updateBuilder();
            updateBuilder.where().eq("sId", sid).and().eq("isLocalRead", 0);
            updateBuilder.updateColumnValue("isLocalRead", 1);
            updateBuilder.update();
            // A notice is sent when there were unread messages, or always when isEntry is true, in
            // which case it may carry an empty mids array.
            if (((list != null && !list.isEmpty())) || isEntry) {
                IMMessage imMessage = new IMMessage();
                JSONObject obj = new JSONObject();
                try {
                    JSONArray tmp = new JSONArray();
                    if (list != null && !list.isEmpty()) {
                        for (IMMessage message : list) {
                            tmp.put(message.getMid());
                        }
                    }
                    obj.put("mids", tmp);
                    tmp = new JSONArray();
                    JSONArray tmp1 = new JSONArray();
                    // The notice carries the original sid and the session's cross-domain app key,
                    // each in a one-element array.
                    String originalSid =
                            MIMClient.getManager(SidManager.class).getOriginalSid(sid);
                    String crossDomainAppkey =
                            MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sid);
                    tmp.put(originalSid);
                    tmp1.put(crossDomainAppkey);
                    obj.put("sids", tmp);
                    obj.put("appkeys", tmp1);

                    imMessage.setBody(obj.toString());
                    imMessage.setFId(uId);
                    imMessage.setFName(fromName);
                    imMessage.setScene("p2p_pc");
                    imMessage.setTimestamp(System.currentTimeMillis() / 1000);
                    imMessage.setToId(uId);
                    imMessage.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
                    imMessage.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ
                            .getValue());
                    MLog.i("hasMineRead send:" + new Gson().toJson(tmp));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 发送已读回执
                MIMClient.getManager(ChatManager.class).sendMsg(imMessage);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 当cip收到自己发出去的消息已被阅读回执时，在阅读时发出
     *
     * @param sid
     * @param fromName 发出人姓名
     */
    public synchronized void hasMineRead(Set<String> sid, String fromName) {
        String uId = CommonApplication.getAppContext().getLastUid();
        // Bulk variant for several sessions: a single notice with only sids and appkeys and no
        // mids.
        if (TextUtils.isEmpty(uId) || sid == null || sid.isEmpty())
            return;
        try {
            IMMessage imMessage = new IMMessage();
            JSONObject obj = new JSONObject();
            try {
                JSONArray sids = new JSONArray();
                JSONArray appkeys = new JSONArray();
                // Each sid adds one original sid and one app key at the same index, so the two
                // arrays line up.
                for (String ss : sid) {
                    String originalSid =
                            MIMClient.getManager(SidManager.class).getOriginalSid(ss);
                    String crossDomainAppkey =
                            MIMClient.getManager(SidManager.class).getCrossDomainAppkey(ss);
                    sids.put(originalSid);
                    appkeys.put(crossDomainAppkey);
                }
                obj.put("sids", sids);
                if (appkeys.length() > 0) {
                    obj.put("appkeys", appkeys);
                }

                imMessage.setBody(obj.toString());
                imMessage.setFId(uId);
                imMessage.setFName(fromName);
                imMessage.setScene("p2p_pc");
                imMessage.setTimestamp(System.currentTimeMillis() / 1000);
                imMessage.setToId(uId);
                imMessage.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
                imMessage.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_MINE_READ
                        .getValue());
                MLog.i("hasMineRead send:" + new Gson().toJson(sids));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 发送已读回执
            MIMClient.getManager(ChatManager.class).sendMsg(imMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a recall notice for one message, addressed like the original through its sid, scene
     * and toId; the local row is not changed here.
     */
    public void recall(IMMessage message, String fromName) {
        String uId = CommonApplication.getAppContext().getLastUid();
        IMMessage imMessage = new IMMessage();
        JSONObject obj = new JSONObject();
        try {
            JSONArray tmp = new JSONArray();
            tmp.put(message.getMid());
            obj.put("mids", tmp);
            imMessage.setBody(obj.toString());
            imMessage.setFId(uId);
            imMessage.setFName(fromName);
            imMessage.setSId(message.getSId());
            imMessage.setScene(message.getScene());
            imMessage.setTimestamp(System.currentTimeMillis() / 1000);
            imMessage.setToId(message.getToId());
            imMessage.setType(MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
            imMessage.setSubType(MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL
                    .getValue());
            // app_key is copied only when the original has one, so same-domain recalls leave it
            // unset.
            if (!TextUtils.isEmpty(message.getApp_key())) {// 跨域消息
                imMessage.setApp_key(message.getApp_key());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MIMClient.getManager(ChatManager.class).sendMsg(imMessage);
    }

    /**
     * Applies an incoming recall: each listed mid found locally is marked read by the current user
     * and set to MSG_RECALL in the database and the list.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageRecallEvent event) {
        String body = event.body;
        if (!TextUtils.isEmpty(body)) {
            try {
                JSONObject obj = new JSONObject(body);
                // mids is read as a string and parsed by Gson into a String array, e.g.
                // ["m1","m2"]; mids with no local message are skipped.
                String mids = obj.optString("mids");
                for (String mid : new Gson().fromJson(mids, String[].class)) {
                    if (!TextUtils.isEmpty(mid)) {
                        IMMessage imMessage = messageManager.queryByMid(mid);
                        if (imMessage != null) {
                            imMessage.addReadids(CommonApplication.getAppContext().getLastUid(),
                                    null);
                            try {
                                Dao<IMMessage, String> messageDao =
                                        IMSQLiteOpenHelper.getHelper().getDao(
                                                IMMessage.class);
                                UpdateBuilder<IMMessage, String> updateBuilder =
                                        messageDao.updateBuilder();
                                // The update is keyed by mid, so every stored row with that mid
                                // gets the recall state.
                                updateBuilder.where().eq("mid", imMessage.getMid());
                                updateBuilder.updateColumnValue("msgDeliveryState", IMMessage.DeliveryState.MSG_RECALL.getState());
                                updateBuilder.update();
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            imMessage.setMsgDeliveryState(IMMessage.DeliveryState.MSG_RECALL.getState());
                            // The list and the session entry are both refreshed from the in-memory
                            // copy, which now carries MSG_RECALL.
                            updateMessage(imMessage);
                            SessionBean.getInstance().updateSession(imMessage);
                        }
                    }
                }
                // One session-change event and one reminder event are posted after the loop, even
                // when no mid matched.
                EventBus.getDefault().post(new SessionChangeEvent(null));
                EventBus.getDefault().post(new MsgUpdateRemindEvent());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a lucky-money event from the bus into a red packet message whose body is the whole
     * event as JSON. The empty app key lets buildFullMessage resolve the domain for contacts.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.MAIN)
    public void onEvent(LmChatEvent event) {
        Gson gson = new Gson();
        String content = gson.toJson(event);
        chatLuckyMoneyMessage(event.getReceiveId(), event.getReceiveUid(), content, "");
    }

    /**
     * Turns a split event into the opened-packet notice, with the whole event as JSON as its
     * content.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.MAIN)
    public void onEvent(LMSplitEvent event) {
        Gson gson = new Gson();
        String content = gson.toJson(event);
        chatSplitLuckMoneyMessage(event.getSid(), event.getUid(), content);
    }

    /**
     * Sends one text message per recipient listed in the sender JSON, each with that recipient's
     * app key, and hands the batch to the group assistant send.
     */
    @Subscribe(priority = 3, threadMode = ThreadMode.MAIN)
    public void onEvent(MessageInfo message) {
        ArrayList<IMMessage> list = null;
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<UserIdentifierInfo>>(){}.getType();
        // sender holds a JSON array of UserIdentifierInfo. When the list is empty or missing, the
        // batch stays null and is passed on as null.
        ArrayList<UserIdentifierInfo>accountList = gson.fromJson(message.getSender(),type);
        if(accountList != null && accountList.size() > 0){
            list = new ArrayList<>();
            for (UserIdentifierInfo info :accountList){
                // The sid comes from the recipient account and the SDK user name, not from the
                // app's last uid.
                list.add(buildMessage(sidManager.getChatSid(info.getAccount(),MIMClient.getUsername()), info.getAccount(), MessageType.SubType.MESSAGE_CHAT_COMMON, message.getContent(),info.getAppKey()));
            }
        }
        chatManager.sendGroupAssistantMsg(list);
    }

    /**
     * Refreshes a message row when an adapter is attached; otherwise does nothing.
     */
    public void updateMessage(IMMessage imMessage) {
        if (chatAdapter != null) {
            chatAdapter.updateMessage(imMessage);
        }
    }

    /**
     * Passing null detaches the list. After that, adapter updates are skipped.
     */
    public void setChatAdapter(ChatAdapterInterface chatAdapter) {
        // Only one adapter is held, so setting a new one replaces the previous one for all later
        // updates.
        this.chatAdapter = chatAdapter;
    }

}
