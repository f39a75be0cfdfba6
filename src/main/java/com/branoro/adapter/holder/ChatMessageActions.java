/*
 * Handles user interaction on chat message cells and sends each tap, long press or touch to the
 * right screen, web page, call, red packet or popup menu, according to the message subtype. The
 * static helpers open share, task, call and red packet targets, and extract plain text from
 * rich-text bodies. Audio playback state is shared by playAudio, its completion callback,
 * autoPlayNext, stopAudioIfPlaying and playPendingAudio, and playAudio's body is guarded by this
 * instance as a lock. The touch listener records downX and downY on each press, and the later long
 * press reads them to place the popup. A click that finds the click_span_action tag on its view
 * clears the tag and skips the subtype handling.
 */
package com.branoro.adapter.holder;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.branoro.ConnectApplication;
import com.branoro.activity.ChatFileActivity;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.NavigationActivity;
import com.branoro.activity.PhotoViewerActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.adapter.ChatAdapter;
import com.branoro.bean.CallBean;
import com.branoro.bean.ChatBean;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.MyFavoritesBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.event.AudioAutoPlayEvent;
import com.branoro.events.AtUserEvent;
import com.branoro.events.ChatItemViewEvent;
import com.branoro.events.RecallEvent;
import com.branoro.events.ReplyCreateEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.AudioManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.network.file.FileBean;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.luckymoney.activity.UnPackActivity;
import com.branoro.luckymoney.type.RedEnvelopeType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.model.TeamMngExtra;
import com.branoro.news.activity.DetailActivity;
import com.branoro.type.ChatPopupMenuType;
import com.branoro.type.OrganizationActionType;
import com.branoro.widget.RichTextView;
import com.branoro.widget.chatpopup.ChatPopupMenu;
import com.branoro.widget.chatpopup.PopupListAdapter;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

/**
 * 消息Holder 逻辑处理
 */
public class ChatMessageActions {
    /**
     * Raw screen X of the most recent ACTION_DOWN on a message body, passed to the popup menu when
     * a long press follows that press.
     */
    private float downX;
    /**
     * Raw Y minus the touch's Y inside the view, which is the screen Y of the view's top edge at
     * press time rather than the finger's position; for example rawY 900 and getY 40 give 860.
     */
    private float downY;
    /**
     * True from a playback's onStart until its onComplete or a close made by this class. It is
     * combined with AudioManager.isPlaying() so that only playback started here is toggled or
     * stopped.
     */
    private boolean isAudioPlaying = false;
    private String sid;
    private String currentUid;
    /**
     * Set from the isDynamicChat constructor flag; when true, both menu builders leave out DELETE
     * and WITHDRAWN.
     */
    private boolean isActionsDisabled = false;

    private BaseActivity activity;

    /**
     * Tag placed on a message view after every long press.
     */
    private static final String longClickTag = "long_click_action";
    private static final String clickTag = "click_action";
    /**
     * Tag value that, when found on a clicked view, makes the click clear the tag and skip all
     * subtype handling.
     */
    private static final String clickSpanTag = "click_span_action";
    /**
     * Message whose audio was last started. playAudio compares it by reference to tell a second
     * tap on the same message, which stops playback, from a tap on another message.
     */
    private IMMessage currentAudioMessage;
    /**
     * adapter, cellHolder and pendingMessage are filled at each playback start so that
     * playPendingAudio can replay that message with no arguments.
     */
    private ChatAdapter adapter;
    private ChatCellHolder cellHolder;
    /**
     * Monitor for playAudio; the constructor sets it to this instance.
     */
    private Object playLock;
    private IMMessage pendingMessage;

    public ChatMessageActions(BaseActivity activity, String currentUid, String sid) {
        this.activity = activity;
        this.currentUid = currentUid;
        this.sid = sid;
        // With playLock set to this, synchronizing on playLock is the same as synchronizing on
        // this object.
        this.playLock = this;
    }

    public ChatMessageActions(BaseActivity context, String currentUid, String sid, boolean isDynamicChat) {
        this(context, currentUid, sid);
        // Only this constructor can turn on the flag that disables delete and recall; the
        // three-argument form leaves it false.
        this.isActionsDisabled = isDynamicChat;
    }


    /**
     * 打开分享消息
     */
    public static void openShareMessage(Context ctx, IMMessage message) {
        // The share element is read only after serial() has run on the message; playAudio also
        // calls serial() before reading the audio element again.
        message.serial();
        IMMessage.ElementShareInfo shareinfo = message.getElementShareInfo();
        // Only actionType "1" is handled; any other value, or a missing share element, makes the
        // method do nothing.
        if (shareinfo != null && "1".equals(shareinfo.actionType)) {
            String action = shareinfo.action;
            //openH5 按identifier打开
            if ("openH5".equals(action)) {
                String identifier = shareinfo.widgetId;
                String extra = shareinfo.widgetExtra;
                String title = shareinfo.title;
                // The widget extra goes through the PluginBean singleton, while the builder
                // receives only the identifier, origin and user agent.
                PluginBean.getInstance(ctx).setExtrasStr(extra);
                WebHelper.intent(ctx)
                        .identifier(identifier)
                        .from(From.MAIN)
                        .userAgent(UserAgentType.IMPush)
                        .start();
            }
            //openLocal 传identifier和extra 打开DetailActivity
            else if ("openLocal".equals(action)) {
                String identifier = shareinfo.widgetId;
                String extra = shareinfo.widgetExtra;
                Intent intent = new Intent(ctx, DetailActivity.class);
                intent.putExtra("identifier", identifier);
                intent.putExtra("extra", extra);
                ctx.startActivity(intent);
            } else {
                String url = shareinfo.url;
                // Drops everything from "username=" on and keeps the separator before it; for
                // example "page?id=5&username=abc" becomes "page?id=5&".
                if (!TextUtils.isEmpty(url) && url.contains("username=")) {
                    int index = url.indexOf("username=");
                    url = url.substring(0, index);
                }
                // 分享范围
                int shareRange = 0;
                try {
                    // A null or non-numeric shareRange throws here and is caught, so the range
                    // stays 0.
                    shareRange = Integer.valueOf(shareinfo.shareRange);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                WebHelper.Builder builder = WebHelper.intent(ctx);
                // The sid is passed only when it is non-empty and parses as an int; otherwise the
                // builder gets no sid.
                if (!TextUtils.isEmpty(shareinfo.sid)) {
                    try {
                        builder.sid(Integer.parseInt(shareinfo.sid));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                builder.url(url)
                        .from(From.WEB)
                        .title(shareinfo.title)
                        .imageUrl(shareinfo.imageUrl)
                        .sharePageTitle(shareinfo.sharePageTitle)
                        .shareRange(shareRange)
                        .userAgent(UserAgentType.IMPush)
                        .start();
            }
        }
    }

    public static void openTaskMessage(Context ctx, IMMessage message, String team_sid) {
        // Does nothing when the message carries no task element.
        if (message.getElementTaskmng() != null) {
            //塞入extra
            TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(team_sid);
            if (teamInfo == null) {
                ToastBean.getInstance().showToast(R.string.error_get_team_info);
                return;
            }
            TeamMngExtra extra = new TeamMngExtra(teamInfo.getTaskmng_id());
            // The four SHARE_* business types select share(), the three TASK types select task(),
            // and any other type falls back to team().
            switch (message.getElementTaskmng().bus_type) {
                case "SHARE_SAY":
                case "SHARE_WEEKLY":
                case "SHARE_DAILY":
                case "SHARE_COMMENT":
                    extra.share();
                    break;
                case "TASK":
                case "TASK_COMMENT":
                case "TASK_UPDATE":
                    extra.task();
                    break;
                default:
                    extra.team();
                    break;
            }
            // The business id is turned into a string whatever its type; for example bus_id 42
            // becomes "42".
            extra.typeId(String.valueOf(message.getElementTaskmng().bus_id));
            // The extra is handed to PluginBean before the task page is started with its fixed
            // identifier.
            PluginBean.getInstance(ctx).createExtra(extra);
            WebHelper.intent(ctx)
                    .identifier("com.branoro.msd.taskManagerNew")
                    .from(From.MAIN)
                    .userAgent(UserAgentType.IMPush)
                    .start();
        }

    }

    public static void callPhone(Context ctx, IMMessage message, String team_sid) {
        // No permission request is made unless the user has the phone access right.
        if (UserAppAccessBean.getInstance().hasMeixinPhoneAccess()) {
            RxPermissionsUtils
                    .request(ctx, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean hasPermission) throws Exception {
                            onPermissionResult(hasPermission);
                        }

                        public void onPermissionResult(Boolean hasPermission) throws Exception {
                            // When the permission is denied, nothing happens.
                            if (hasPermission) {
                                // In a group chat the user picks a member to call. Otherwise the
                                // callee is whichever side of the message is not the current map
                                // user: with current uid "u1", a message from "u1" to "u2" calls
                                // "u2", and a message from "u2" also calls "u2".
                                if (MIMClient.getManager(SidManager.class).getType(team_sid) == SidType.GROUPCHAT)
                                    CallBean.getInstance().selectGroupMember(team_sid);
                                else {
                                    String callUid = TextUtils.equals(MapSDK.getUid(), message.getFId()) ? message.getToId() : message.getFId();
                                    CallBean.getInstance().beginCallWay(ctx, callUid);
                                }
                            }
                        }
                    });
        }
    }

    public static void openRedPacket(Context ctx, IMMessage message, String team_sid) {
        IMMessage.ElementLuckyMoney luckyMoney = message.getElementLuckyMoney();
        // Does nothing when the message has no lucky-money element; otherwise every field needed
        // by the unpack screen travels in the intent, with the raw lmType converted through
        // RedEnvelopeType first.
        if (luckyMoney != null) {
            Intent intent = new Intent(ctx, UnPackActivity.class);
            intent.putExtra("rid", luckyMoney.rid);
            intent.putExtra("sid", team_sid);
            intent.putExtra("type", RedEnvelopeType.getLmType(luckyMoney.lmType));
            intent.putExtra("sendRecordId", luckyMoney.sendRecordId);
            intent.putExtra("message", luckyMoney.message);
            intent.putExtra("sendId", luckyMoney.sendId);
            ctx.startActivity(intent);
        }
    }

    public static boolean hasLocalFile(IMMessage message) {
        // This is a substring test on the raw local-extension string, so any text containing the
        // key counts, wherever it appears.
        return message.getMsgLocalExt() != null && message.getMsgLocalExt().contains("extra_file_path");
    }

    public static String getTextContent(IMMessage mMessage) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mMessage.getBody())) {
            List<IMMessage.ElementRichText> richTextList = mMessage.getElementContents();
            if (richTextList == null) return null;

            for (int i = 0; i < richTextList.size(); i++) {
                IMMessage.ElementRichText richText = richTextList.get(i);
                switch (richText.type) {
                    case "text":
                        sb.append(richText.text);
                        break;
                    case "remind":
                        sb.append(richText.text);
                        break;
                    case "image":
                        return null;
                }
            }
        }

        return sb.toString();
    }

    public void bindVCardClick(ImageView imageView, final IMMessage message) {
        // Binds nothing when the view or the message is null.
        if (imageView == null || null == message) return;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VCardActivity.class);
                intent.putExtra("uid", message.getFId());
                intent.putExtra("appkey", message.getfApp());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on the avatar posts an AtUserEvent with the sender's id, app key
                // and name only in group chats. It still returns true in every chat, so the long
                // press is consumed.
                if (MIMClient.getManager(SidManager.class).getType(message.getSId()) == SidType.GROUPCHAT) {
                    AtUserEvent e = new AtUserEvent();
                    e.jid = message.getFId();
                    e.appkey = message.getfApp();
                    e.nickname = message.getFName();
                    EventBus.getDefault().post(e);
                }
                return true;
            }
        });
    }

    /**
     * Every ACTION_DOWN on the row posts a ChatItemViewEvent. The listener returns false so that
     * the view's own click and long-click handling still runs.
     */
    public void bindItemTouch(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        EventBus.getDefault().post(new ChatItemViewEvent());
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 绑定消息内容点击与长按事件，以及失败重发点击
     *
     * @param cellHolder 消息Holder
     * @param message    绑定的message
     */
    public void bindMessageClick(final ChatAdapter adapter, final ChatCellHolder cellHolder, final IMMessage message, final int position) {

        // The view that receives click and long press depends on the holder's class, checked in
        // this order. isAssignableFrom also matches subclasses, and when no class matches, only
        // the resend listener is bound.
        View targetView = null;
        if (ChatImageHolder.class.isAssignableFrom(cellHolder.getClass()))
            targetView = ((ChatImageHolder) cellHolder).imageView;
        else if (ChatFileHolder.class.isAssignableFrom(cellHolder.getClass()))
            targetView = ((ChatFileHolder) cellHolder).layoutView;
        else if (ChatAudioHolder.class.isAssignableFrom(cellHolder.getClass()))
            targetView = ((ChatAudioHolder) cellHolder).voiceLayout;
        else if (ChatEmojiTextHolder.class.isAssignableFrom(cellHolder.getClass()))
            targetView = ((ChatEmojiTextHolder) cellHolder).emojiView;
        else if (ChatLocationHolder.class.isAssignableFrom(cellHolder.getClass()))
            targetView = ((ChatLocationHolder) cellHolder).imageView;
        else if (ChatShareHolder.class.isAssignableFrom(cellHolder.getClass()))
            targetView = ((ChatShareHolder) cellHolder).layoutView;
        else if (ChatTaskmngHolder.class.isAssignableFrom(cellHolder.getClass()))
            targetView = ((ChatTaskmngHolder) cellHolder).layoutView;
        else if (ChatRichTextHolder.class.isAssignableFrom(cellHolder.getClass()))
            targetView = ((ChatRichTextHolder) cellHolder).richTextView;
        else if (ChatCallHolder.class.isAssignableFrom(cellHolder.getClass()))
            targetView = ((ChatCallHolder) cellHolder).callLayout;
        else if (ChatRedPckHolder.class.isAssignableFrom(cellHolder.getClass()))
            targetView = ((ChatRedPckHolder) cellHolder).layoutView;


        // The resend listener is bound before the null-target return, so failed messages can be
        // resent even from holders without a target view.
        if (cellHolder.stateView != null) {
            cellHolder.stateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only while the state view is visible. It swaps the failure icon for
                    // progress and resends using the adapter position captured at bind time.
                    if (v.getVisibility() == View.VISIBLE) {
                        cellHolder.setStateVisible(false);
                        cellHolder.setProgressVisible(true);
                        ChatBean.getInstance().reSendDelay(message, position);
                    }
                }
            });
        }

        if (null == targetView) return;
        final View clickTarget = targetView;

        // Records the press position for the popup and returns false so that click and long-click
        // detection go on.
        clickTarget.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY() - event.getY();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        clickTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != view) {
                    //异常情况下,如果下listener之前,span之后执行onClick 处理掉
                    Object tag = view.getTag();
                    // A String tag equal to click_span_action marks a click that should be
                    // ignored; clearing the tag lets the next click go through.
                    if (tag != null && String.class.isAssignableFrom(tag.getClass()) && TextUtils.equals(clickSpanTag, tag.toString())) {
                        view.setTag(null);
                    } else {
                        // COMMON and TOMAN messages do nothing on click, and subtypes not listed
                        // are ignored as well.
                        switch (message.getMessageSubType()) {
                            case MESSAGE_CHAT_IMAGE:
                                try {
                                    Intent intent = new Intent(activity, PhotoViewerActivity.class);
                                    intent.putExtra("curMessage", message);
                                    // The viewer receives a new ArrayList built from the adapter's
                                    // list, together with the tapped message.
                                    intent.putExtra("messages", new ArrayList<>(adapter.getMsgList()));
                                    intent.putExtra("from", "chat_image");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                break;
                            case MESSAGE_CHAT_COMMON:
                                break;
                            case MESSAGE_CHAT_TOMAN:
                                break;
                            case MESSAGE_CHAT_AUDIO:
                                // turnSpeaker is true here because the tap comes from the user;
                                // auto-play and pending replays pass false.
                                playAudio(adapter, cellHolder, message, true);
                                break;
                            case MESSAGE_CHAT_LOCATION: {
                                IMMessage.ElementLocation location = message.getElementLocation();
                                if (location != null) {
                                    Intent intent = new Intent(activity, NavigationActivity.class);
                                    intent.putExtra("lat", Double.valueOf(location.latitude));
                                    intent.putExtra("lon", Double.valueOf(location.longitude));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                }
                                break;
                            }
                            case MESSAGE_CHAT_FILE: {
                                Intent intent = new Intent(activity, ChatFileActivity.class);
                                intent.putExtra("message", message);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                break;
                            }
                            case MESSAGE_CHAT_SHARE: {
                                openShareMessage(activity, message);
                                break;
                            }
                            case MESSAGE_CHAT_TASKMNG: {
                                openTaskMessage(activity, message, sid);
                                break;
                            }
                            case MESSAGE_CHAT_RICHTEXT:
                                try {
                                    Intent intent = new Intent(activity, PhotoViewerActivity.class);
                                    intent.putExtra("curMessage", message);
                                    intent.putExtra("messages", new ArrayList<>(adapter.getMsgList()));
                                    // The cast holds when the target came from a
                                    // ChatRichTextHolder. Any exception, including a failed cast,
                                    // is caught and only printed.
                                    intent.putExtra("richImgPos", ((RichTextView) clickTarget).getRichImagePosition(view));
                                    intent.putExtra("from", "chat_image");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                break;
                            case MESSAGE_CHAT_TELEPHONE: {
                                // The phone and red-packet paths take the clicked view's context,
                                // while the other paths use the stored activity.
                                callPhone(view.getContext(), message, sid);
                                break;
                            }
                            case MESSAGE_CHAT_RED_PACKET: {
                                openRedPacket(view.getContext(), message, sid);
                                break;
                            }
                        }
                    }
                }

                // Posted after every click, including clicks ignored because of the span tag.
                EventBus.getDefault().post(new ChatItemViewEvent());
            }
        });

        // 长按弹出消息操作菜单
        clickTarget.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // Only the subtypes listed below open a menu; all others fall through to setting
                // the tag.
                switch (message.getMessageSubType()) {
                    case MESSAGE_CHAT_IMAGE:
                    case MESSAGE_CHAT_AUDIO:
                    case MESSAGE_CHAT_LOCATION:
                    case MESSAGE_CHAT_FILE:
                    case MESSAGE_CHAT_SHARE:
                    case MESSAGE_CHAT_RICHTEXT: {
                        // The text is taken once at press time. Null or empty text, such as an
                        // image message with no body or a rich body containing an image, selects
                        // the image menu without COPY or REPLY; otherwise the full menu is used.
                        String text = ChatMessageActions.getTextContent(message);
                        List<ChatPopupMenuType> chatPopupMenuTypes = TextUtils.isEmpty(text) ? buildImagePopupMenus(message.isSender(), message) : buildPopupMenus(message.isSender(), message);
                        ChatPopupMenu.getInstance().showPopupWindow(activity, v, position, chatPopupMenuTypes, new PopupListAdapter.OnPopupListClickListener() {
                            @Override
                            public void onPopupListItemClick(View contextView, final int contextPosition, View view, ChatPopupMenuType contextType) {
                                switch (contextType) {
                                    case COPY:
                                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // Copies the text taken at long-press time, not the raw
                                        // body.
                                        cmb.setPrimaryClip(ClipData.newPlainText(null, text));
                                        break;
                                    case TRANSFER:
                                        forwardMessage(message);
                                        break;
                                    case DELETE:
                                        // Removes the message through MessageManager, then appends
                                        // its mid and ";" to the per-session "delIds_" config
                                        // string; for example "m1;" with mid "m2" becomes
                                        // "m1;m2;".
                                        MIMClient.getManager(MessageManager.class).remove(message);
                                        ConfigBean.getInstance().config("delIds_" + message.getSId(),
                                                ConfigBean.getInstance().get("delIds_" + message.getSId(), "", true) + message.getMid() + ";", true);
                                        // contextPosition comes from the popup, which was opened
                                        // with the position bound to this row.
                                        adapter.getMsgList().remove(contextPosition);
                                        adapter.notifyItemRemoved(contextPosition);
                                        // Rebinding the rows from the removed position onward
                                        // renews the positions captured by their listeners, which
                                        // have now shifted.
                                        adapter.notifyItemRangeChanged(contextPosition, adapter.getMsgList().size());
                                        break;
                                    case WITHDRAWN:
                                        recallMessage(message);
                                        break;
                                    case FAVORITE:
                                        MyFavoritesBean.add(activity, message);
                                        break;
                                    case REPLY:
                                        // REPLY is posted only when the message still has text.
                                        if (!TextUtils.isEmpty(ChatMessageActions.getTextContent(message)))
                                            EventBus.getDefault().post(new ReplyCreateEvent(message));
                                        break;
                                }
                            }
                        }, downX, downY);
                        break;
                    }
                    case MESSAGE_CHAT_TOMAN:
                    case MESSAGE_CHAT_COMMON: {
                        ChatPopupMenu.getInstance().showPopupWindow(activity, v, position, buildPopupMenus(message.isSender(), message), new PopupListAdapter.OnPopupListClickListener() {
                            @Override
                            public void onPopupListItemClick(View contextView, final int contextPosition, View view, ChatPopupMenuType contextType) {
                                switch (contextType) {
                                    case COPY:
                                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // For plain messages the raw body is copied.
                                        cmb.setPrimaryClip(ClipData.newPlainText(null, message.getBody()));
                                        break;
                                    case TRANSFER:
                                        forwardMessage(message);
                                        break;
                                    case DELETE:
                                        MIMClient.getManager(MessageManager.class).remove(message);
                                        ConfigBean.getInstance().config("delIds_" + message.getSId(), ConfigBean.getInstance().get("delIds_" + message.getSId(), "", true) + message.getMid() + ";", true);
                                        adapter.getMsgList().remove(contextPosition);
                                        adapter.notifyItemRemoved(contextPosition);
                                        adapter.notifyItemRangeChanged(contextPosition, adapter.getMsgList().size());
                                        break;
                                    case WITHDRAWN:
                                        // A sender's WITHDRAWN goes through recallMessage, while
                                        // the non-sender branch posts a ReplyCreateEvent instead.
                                        if (message.isSender()) {
                                            recallMessage(message);
                                        } else {
                                            EventBus.getDefault().post(new ReplyCreateEvent(message));
                                        }
                                        break;
                                    case FAVORITE:
                                        MyFavoritesBean.add(activity, message);
                                        break;
                                    case REPLY:
                                        EventBus.getDefault().post(new ReplyCreateEvent(message));
                                        break;
                                }
                            }
                        }, downX, downY);
                        break;
                    }
                }
                // The tag is set for every subtype, even when no menu was shown. Returning true
                // consumes the long press.
                v.setTag(longClickTag);
                return true;
            }
        });
    }

    /**
     * Stops only playback that this instance started and that AudioManager reports as playing with
     * a play mode other than 3. In any other case the flags and the current message stay as they
     * are.
     */
    public void stopAudioIfPlaying() {
        AudioManager audioManager = MIMClient.getManager(AudioManager.class);
        if (isAudioPlaying) {
            MLog.i("audioGGG close Audio:");
            if (audioManager.isPlaying() && audioManager.getPlayMode() != 3) {
                audioManager.close();
                currentAudioMessage = null;
                isAudioPlaying = false;
            }
        }
    }

    /**
     * Called from onStart so that playPendingAudio knows the adapter, holder and message of the
     * latest playback.
     */
    private void setPendingAudio(ChatAdapter adapter, ChatCellHolder cellHolder, IMMessage message) {
        this.adapter = adapter;
        this.cellHolder = cellHolder;
        this.pendingMessage = message;

    }

    /**
     * Replays the latest started message without switching to the speaker. pendingMessage is never
     * cleared in this class, so after playback ends this plays the same message again.
     */
    public void playPendingAudio() {
        if (adapter != null && pendingMessage != null) {
            playAudio(adapter, cellHolder, pendingMessage, false);
        }
    }

    /**
     * @param turnSpeaker 是否强制切换扬声器
     */
    private void playAudio(final ChatAdapter adapter, final ChatCellHolder cellHolder, final IMMessage message, final boolean turnSpeaker) {
        // Exceptions anywhere in playback setup are only logged, so a failing tap leaves the view
        // unchanged.
        try {
            synchronized (playLock) {
                final AudioManager audioManager = MIMClient.getManager(AudioManager.class);
                // The message gets the value 3 before anything else. autoPlayNext skips messages
                // holding that value, so once a message is tapped it is never auto-played.
                message.setMsgIsDeleted(3);
                // When this instance is playing, the view of the old message is reset through the
                // stored holder. A tap on the same message by reference closes playback and
                // returns; a tap on another message closes the old playback and goes on to start
                // the new one.
                if (isAudioPlaying && audioManager.isPlaying()) {
                    MLog.i("audioGGG : dealWithAudio audioManager.isPlaying");
                    adapter.updateAudioView((ChatAudioHolder) ChatMessageActions.this.cellHolder, currentAudioMessage, false);
                    isAudioPlaying = false;
                    if (message == currentAudioMessage) {
                        audioManager.close();
                        return;
                    } else {
                        audioManager.close();
                    }
                }
                currentAudioMessage = message;
                IMMessage.ElementAudio elementAudio = currentAudioMessage.getElementAudio();
                // The audio element is parsed again when it is missing or its taskId starts with
                // "%".
                if ((elementAudio == null) || elementAudio.taskId.startsWith("%")) {
                    currentAudioMessage.serial();
                    elementAudio = currentAudioMessage.getElementAudio();
                }
                if (elementAudio != null) {
                    FileManager fileManager = MIMClient.getManager(FileManager.class);
                    // Without file info, no playback starts, but the delivery and read update
                    // below still runs.
                    FileStateInfo info = fileManager.fetchFileInfoByTaskId(elementAudio.taskId);
                    if (info != null) {
                        // This branch is reached when audio is playing but this instance's flag is
                        // false; that playback is closed and no new one starts on this tap.
                        if (audioManager.isPlaying()) {
                            MLog.i("audioGGG : dealWithAudio audioManager.isPlaying");
                            audioManager.close();
                            adapter.updateAudioView((ChatAudioHolder) cellHolder, currentAudioMessage, false);
                        } else {
                            audioManager.play(info.getFilePath(), new AudioManager.CompleteListener() {
                                @Override
                                public void onStart() {
                                    isAudioPlaying = true;
                                    // Only user taps switch output to the speaker.
                                    if (turnSpeaker) {
                                        audioManager.changeToSpeaker();
                                    }
                                    // The pending state is recorded only once playback has
                                    // actually started.
                                    setPendingAudio(adapter, cellHolder, message);
                                    adapter.updateAudioView((ChatAudioHolder) cellHolder, currentAudioMessage, true);
                                }

                                @Override
                                public void onComplete(boolean hasNext) {
                                    ChatMessageActions.this.isAudioPlaying = false;
                                    adapter.updateAudioView((ChatAudioHolder) cellHolder, currentAudioMessage, false);
                                    currentAudioMessage = null;
                                    if (hasNext)
                                        autoPlayNext(adapter, message);
                                }
                            });
                        }
                    }
                }
                // The message is marked delivered, given the value 3 and stored through
                // MessageManager on a new thread; the adapter then marks it read on the main
                // thread. Errors are only logged.
                Flowable.fromCallable(new Callable<IMMessage>() {
                    @Override
                    public IMMessage call() throws Exception {
                        message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_SUCCESS.getState());
                        message.setMsgIsDeleted(3);
                        MIMClient.getManager(MessageManager.class).update(message);
                        return message;
                    }
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<IMMessage>() {
                    @Override
                    public void accept(IMMessage message) throws Exception {
                        onDelivered(message);
                    }

                    public void onDelivered(IMMessage message) throws Exception {
                        adapter.markRead(message, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onDeliveryError(throwable);
                    }

                    public void onDeliveryError(Throwable e) throws Exception {
                        MLog.e(e);
                    }
                });
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Posts to the UI thread and scans forward from the finished message's index for the first
     * audio message that has no value 3 and was not sent by the user. If the message is not found,
     * indexOf gives -1 and the scan starts at 0. For example, finishing A0 in [A0, text, A2
     * received] selects index 2.
     */
    private void autoPlayNext(final ChatAdapter adapter, IMMessage message) {
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                List<IMMessage> msgs = adapter.getMsgList();
                int idx = msgs.indexOf(message);
                IMMessage nextMsg = null;
                for (int i = (idx + 1); i < msgs.size(); i++) {
                    IMMessage next = msgs.get(i);
                    if (next.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AUDIO && next.getMsgIsDeleted() != 3 && !next.isSender()) {
                        nextMsg = next;
                        idx = i;
                        break;
                    }
                }
                if (nextMsg != null) {
                    int finalIdx = idx;
                    // The event carries the list index of the next message. It is posted before
                    // playback starts.
                    EventBus.getDefault().post(new AudioAutoPlayEvent(finalIdx));
                    final IMMessage next = nextMsg;
                    // Playback of the next message starts after 400 ms, with no holder and without
                    // switching to the speaker.
                    ConnectApplication.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            playAudio(adapter, null, next, false);
                        }
                    }, 400);
                }
            }
        }, 0);
    }

    /**
     * Builds COPY, TRANSFER, then DELETE unless disabled, then either WITHDRAWN or REPLY, then
     * FAVORITE. WITHDRAWN needs a sender, a currentUid that differs from the map uid, a non-empty
     * mid and enabled actions. Any other case takes the else branch, which adds REPLY in group
     * chats; for example a sender whose currentUid equals the map uid gets REPLY in a group.
     */
    private List<ChatPopupMenuType> buildPopupMenus(boolean isSender, IMMessage message) {
        List<ChatPopupMenuType> types = new ArrayList<>();

        types.add(ChatPopupMenuType.COPY);
        types.add(ChatPopupMenuType.TRANSFER);
        if (!isActionsDisabled)
            types.add(ChatPopupMenuType.DELETE);

        if (isSender && !TextUtils.equals(currentUid, MapSDK.getUid())) {
            if (!TextUtils.isEmpty(message.getMid()) && !isActionsDisabled)
                types.add(ChatPopupMenuType.WITHDRAWN);
        } else {
            if (MIMClient.getManager(SidManager.class).getType(sid) == SidType.GROUPCHAT)
                types.add(ChatPopupMenuType.REPLY);
        }
        types.add(ChatPopupMenuType.FAVORITE);
        return types;
    }

    private List<ChatPopupMenuType> buildImagePopupMenus(boolean isSender, IMMessage message) {
        List<ChatPopupMenuType> types = new ArrayList<>();

        // This is false only for image messages when the user lacks image access; every other
        // subtype counts as permitted.
        boolean isChatImageHasPermission = !(message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE &&
                !UserAppAccessBean.getInstance().hasImageAccess());

        boolean canForward = isChatImageHasPermission;
        if (canForward) types.add(ChatPopupMenuType.TRANSFER);

        if (!isActionsDisabled) {
            types.add(ChatPopupMenuType.DELETE);
        }

        // Unlike the text menu, this one offers no COPY or REPLY, and WITHDRAWN also requires the
        // message to be in the send-success state.
        if (isSender && !TextUtils.equals(currentUid, MapSDK.getUid())) {
            if (!TextUtils.isEmpty(message.getMid())
                    && !isActionsDisabled
                    && message.getDeliveryStateType() == IMMessage.DeliveryState.MSG_SEND_SUCCESS)
                types.add(ChatPopupMenuType.WITHDRAWN);
        }
        types.add(ChatPopupMenuType.FAVORITE);
        return types;
    }

    private void forwardMessage(final IMMessage message) {
        forwardMessageTo(message, true);
    }

    /**
     * When needCheckFile is true, group file messages go through an asynchronous check first. The
     * check calls back with false, so it runs only once, and the contact chooser then opens in
     * single-choice forwarding mode with just this message.
     */
    private void forwardMessageTo(final IMMessage message, boolean needCheckFile) {
        if (needCheckFile && checkFileAndForward(message))
            return;
        ArrayList<IMMessage> messages = new ArrayList<>();
        messages.add(message);
        ContactChooserActivity.intent(activity)
                .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .multiChoice(false)
                .actionType(OrganizationActionType.FORWARDING)
                .messages(messages)
                .start();
    }

    /**
     * Returns true when it has taken over the forwarding asynchronously, and the caller must then
     * stop. The check result either forwards the message or shows a missing-file toast, and an
     * error shows the throwable's message.
     */
    private boolean checkFileAndForward(final IMMessage message) {
        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_FILE
                && MIMClient.getManager(SidManager.class).getType(message.getSId()) == SidType.GROUPCHAT) {
            FileBean.checkFileCanDown(message).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean result) throws Exception {
                    onFileChecked(result);
                }

                public void onFileChecked(Boolean result) throws Exception {
                    if (result) {
                        forwardMessageTo(message, false);
                    } else {
                        ToastBean.getInstance().showToast(R.string.mc_file_not_exist);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    onFileCheckError(throwable);
                }

                public void onFileCheckError(Throwable throwable) throws Exception {
                    ToastBean.getInstance().showToast(throwable.getMessage());
                }
            });
            return true;
        }
        return false;
    }


    private void recallMessage(IMMessage message) {

        // Recall is allowed for 120000 ms (2 minutes) after the message timestamp, counting
        // exactly 120000 as allowed; older messages only post a RecallEvent.
        if (System.currentTimeMillis() - message.getMillisTimestamp() <= 1000 * 60 * 2) {
            ChatBean.getInstance().recall(message, ConnectApplication.getInstance().getLastName());
        } else {
            EventBus.getDefault().post(new RecallEvent());
        }
    }

    /**
     * Null when nothing is playing, after completion, or after stopAudioIfPlaying has closed
     * playback.
     */
    public IMMessage getCurrentAudioMessage() {
        return currentAudioMessage;
    }
}
