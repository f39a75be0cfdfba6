/*
 * Shows a chat conversation in a RecyclerView. Each IMMessage is mapped to a view type, inflated
 * into a matching holder and then bound by holder class. File, image and audio state is looked up
 * on RxJava io threads and applied on the main thread. The message list, the mid set, a per-task
 * file-state cache and two static maps (bound mids and image sizes by mid) are shared between
 * binding and the update calls callers push in, such as addSent, updateMessage, updateFileItem and
 * updateRichFileItem. setMessageHelper must run before the first bind, and the proximity listener
 * registered at construction is only removed by unregisterSensor.
 */
package com.branoro.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.branoro.ConnectApplication;
import com.branoro.activity.MessageReadStateActivity;
import com.branoro.adapter.holder.ChatAudioHolder;
import com.branoro.adapter.holder.ChatCallHolder;
import com.branoro.adapter.holder.ChatCellHolder;
import com.branoro.adapter.holder.ChatEmojiTextHolder;
import com.branoro.adapter.holder.ChatFileHolder;
import com.branoro.adapter.holder.ChatFileOnlineHolder;
import com.branoro.adapter.holder.ChatGroupBulletinHolder;
import com.branoro.adapter.holder.ChatGroupNoticeHolder;
import com.branoro.adapter.holder.ChatImageBaseRichHolder;
import com.branoro.adapter.holder.ChatImageHolder;
import com.branoro.adapter.holder.ChatLocationHolder;
import com.branoro.adapter.holder.ChatMessageActions;
import com.branoro.adapter.holder.ChatRedPckHolder;
import com.branoro.adapter.holder.ChatRichTextHolder;
import com.branoro.adapter.holder.ChatShareHolder;
import com.branoro.adapter.holder.ChatTaskmngHolder;
import com.branoro.adapter.payload.ChatPayLoad;
import com.branoro.bean.ChatBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.MideaImageInfo;
import com.branoro.commonui.adapter.BaseAdapter;
import com.branoro.commonui.util.TimeUtil;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.connect.R;
import com.branoro.events.ToChatSettingEvent;
import com.branoro.glide.ChatLocationTarget;
import com.branoro.glide.ChatLocationTransformation;
import com.branoro.glide.ChatRichImageTarget;
import com.branoro.glide.CustomRoundedCornersTransformation;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.AudioManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.FileStateInfo;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.luckymoney.type.RedEnvelopeType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.ImageSizeInfo;
import com.branoro.utils.BitmapUtil;
import com.branoro.utils.FileUtil;
import com.branoro.utils.FontSizeHelper;
import com.branoro.utils.GroupUtil;
import com.branoro.widget.chatpopup.ChatPopupMenu;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.Callable;

import jp.wasabeef.glide.transformations.CropTransformation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Besides adapting messages, it is the proximity SensorEventListener that moves voice playback
 * between speaker and earpiece, and it serves ChatAdapterInterface for the list, cache and update
 * hooks.
 */
public class ChatAdapter extends BaseAdapter implements SensorEventListener, ChatAdapterInterface {

    /**
     * Rich text view types are whole multiples of 100 (see getItemViewType), so the online file
     * type 107 never equals one of them; createCellHolder matches 107 explicitly before its
     * range-based default.
     */
    private static final int TYPE_VIDEO_LEFT = 30, TYPE_VIDEO_RIGHT = 31,TYPE_FILE_ONLINE = 107;

    /**
     * Used both for group "bulletin added" notifications and for MESSAGE_CHAT_BULLETIN chat
     * messages; bindHolder tells the two apart by message type.
     */
    private static final int TYPE_BULLETIN = 24;
    /**
     * Left and right variants pick layouts for received and sent messages; TYPE_SYSTEM_TIP has one
     * centred layout that serves recalls, vibrations, red packet tips, file tips, conference tips
     * and group notices.
     */
    private static final int TYPE_SYSTEM_TIP = 3, TYPE_IMAGE_LEFT = 4, TYPE_IMAGE_RIGHT = 5, TYPE_FILE_LEFT = 6,
            TYPE_FILE_RIGHT = 7, TYPE_AUDIO_LEFT = 8, TYPE_AUDIO_RIGHT = 9,
            TYPE_TEXT_LEFT = 10, TYPE_TEXT_RIGHT = 11, TYPE_LOCATION_LEFT = 12, TYPE_LOCATION_RIGHT = 13,
            TYPE_RICH_TEXT_LEFT = 14, TYPE_RICH_TEXT_RIGHT = 15, TYPE_SHARE_LEFT = 16, TYPE_SHARE_RIGHT = 17,
            TYPE_TASKMNG_LEFT = 18, TYPE_TASKMNG_RIGHT = 19, TYPE_CALL_LEFT = 20, TYPE_CALL_RIGHT = 21,
            TYPE_REDPACK_LEFT = 22, TYPE_REDPACK_RIGHT = 23;
    /**
     * Static, so the sizes are shared by every adapter instance and survive clearMessages;
     * resolveImageSize only stores an entry once a file path is known, so sizes taken from message
     * metadata alone are recomputed on each bind.
     */
    private static HashMap<String, ImageSizeInfo> imageSizeCache = new HashMap<>();

    private ChatMessageActions messageHelper;

    public RecyclerView.LayoutManager layoutManager;
    /**
     * Rich-text image holders waiting for a download, grouped by task id; updateRichFileItem pops
     * and serves every holder in a task's stack, so each waiting holder is served at most once.
     */
    public HashMap<String, Stack<ChatImageBaseRichHolder>> richHolders = new HashMap<>();
    /**
     * -1 means no pending highlight; highlightMessage sets it and bindHolder resets it after
     * starting the flash, so a highlight plays on one bind only.
     */
    int highlightMsgId = -1;
    /**
     * Guards the list scan and replace in updateMessage and the progress write in updateFileItem;
     * other list edits do not take it.
     */
    private final Object lock = new Object();
    private String sId;
    private String toId;


    private String downloadedText, notDownloadedText;

    /**
     * Fallback colours; the constructor replaces both pairs with themed resource colours.
     */
    private int textColorRight = 0xffffffff, textColorLeft = 0xff000000;
    private int linkColorRight = 0xffffffff, linkColorLeft = 0xff0000ff;
    /**
     * Per-task file state keyed by taskId, filled when a transfer is reported ok or DONE, and by
     * putFileCache; lookups here let rebinding skip a FileManager query.
     */
    private HashMap<String, FileStateInfo> fileStateCache = new HashMap<>();


    /**
     * setMessages swaps in the caller's list object itself, so later edits by either side are seen
     * by the other.
     */
    private List<IMMessage> messages = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private Context context;
    private SidManager sidManager;
    private AudioManager audioManager;
    private FileManager fileManager;
    private PowerManager.WakeLock wakeLock;
    private Gson gson = new Gson();
    private String nickInteam;
    private int imagePadding;
    /**
     * Every mid that has been added or updated here; clearMessages empties it along with the list.
     */
    private HashSet<String> messageIds;


    /**
     * When true, updateAudioView shows the oval indicator on every voice cell regardless of the
     * message's flag.
     */
    public boolean speakerMode = false;

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private PowerManager powerManager;

    private String redPackSplitFormat;

    private String downloadedFileFormat, downloadedFileMineFormat;

    /**
     * RecyclerView hands in the view type here, not a position, despite the parameter name.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos){
        return createCellHolder(parent, pos);
    }

    /**
     * Called for partial refreshes; an empty payload list falls back to a full bind inside
     * bindHolderWithPayloads.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos, List payloads) {
        bindHolderWithPayloads((ChatCellHolder) holder, pos, payloads);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        bindHolder((ChatCellHolder) holder, pos);
    }

    /**
     * Resolves localized strings and themed colours once so binding does not hit Resources per
     * cell, fetches the IM managers, and starts listening to the proximity sensor straight away.
     */
    public ChatAdapter(Context context) {
        this.context = context;

        Resources resources = context.getResources();
        downloadedText = resources.getString(R.string.mc_chat_file_has_dwon);
        notDownloadedText = resources.getString(R.string.mc_chat_file_no_dwon);
        redPackSplitFormat = resources.getString(R.string.message_session_type_split_redpack);
        downloadedFileFormat = resources.getString(com.branoro.wrap.R.string.message_session_type_downloaded_file);
        downloadedFileMineFormat = resources.getString(com.branoro.wrap.R.string.message_session_type_downloaded_file_mine);

        // Sent and received bubbles use different text and link colours, read later by the audio
        // length label and bindTextBody.
        textColorRight = context.getResources().getColor(R.color.meicloud_chat_text_color_right);
        textColorLeft = context.getResources().getColor(R.color.meicloud_chat_text_color_left);

        linkColorRight = context.getResources().getColor(R.color.meicloud_chat_text_color_right_link);
        linkColorLeft = context.getResources().getColor(R.color.meicloud_chat_text_color_left_link);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sidManager = MIMClient.getManager(SidManager.class);
        fileManager = MIMClient.getManager(FileManager.class);
        audioManager = MIMClient.getManager(AudioManager.class);
        // Rounded to whole pixels because it is passed to the image transformation as an int.
        imagePadding = Math.round(context.getResources().getDimension(R.dimen.chat_image_padding));
        messageIds = new HashSet<>();

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Registration lives for the adapter's lifetime; onSensorChanged fires from now until
        // unregisterSensor is called.
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    public void setMessageHelper(ChatMessageActions messageHelper) {
        this.messageHelper = messageHelper;
    }

    /**
     * Unlike setMessages this does not notify the RecyclerView, so the caller must trigger the
     * refresh.
     */
    public void appendMessages(List<IMMessage> messages) {
        this.messages.addAll(messages);
        recordMessageIds(messages);
    }

    /**
     * Records every mid of the new list but does not clear the ones already recorded for the old
     * list.
     */
    public void setMessages(List<IMMessage> messages) {
        this.messages = messages;
        recordMessageIds(messages);
        notifyDataSetChanged();
    }

    @Override
    public List<IMMessage> getMsgList() {
        return messages;
    }

    public String getSId() {
        return sId;
    }

    public void setSId(String sId) {
        this.sId = sId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public HashSet<String> getMessageIds() {
        return messageIds;
    }

    /**
     * A null list is ignored; each message is recorded on its own so one bad entry does not stop
     * the rest.
     */
    private void recordMessageIds(List<IMMessage> messages) {
        if (messages != null) {
            for (IMMessage message : messages) {
                recordMessageId(message);
            }
        }
    }

    /**
     * Any exception, such as a null message, is logged and swallowed rather than thrown to the
     * caller.
     */
    private void recordMessageId(IMMessage message) {
        try {
            messageIds.add(message.getMid());
        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        }
    }

    /**
     * The order of checks matters: a group bulletin-added notice wins over everything, then a
     * recalled message (delivery state 3) becomes a tip whatever its subtype, then task notices,
     * then any other group notification.
     */
    @Override
    public int getItemViewType(int position) {
        IMMessage message = messages.get(position);
        int type = TYPE_TEXT_LEFT;
        if (message.getMessageType()==MessageType.MESSAGE_NOTIFICATION_GROUP
                && message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED) {
            return TYPE_BULLETIN;

        }

        // 撤回的消息
        if (message.getMsgDeliveryState() == 3) {
            return TYPE_SYSTEM_TIP;
        }

        // Task notices become a centred tip only when their task element is present.
        if (message.getElementTaskmng() != null
                && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASK_NOTICE) {
            return TYPE_SYSTEM_TIP;
        }

        if(message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_GROUP){
            return TYPE_SYSTEM_TIP;
        }
        // After the special cases, the subtype decides the bubble kind and isSender decides right
        // (sent) or left (received).
        boolean sender = message.isSender();
        switch (message.getMessageSubType()) {
            case MESSAGE_CHAT_COMMON:
            case MESSAGE_CHAT_TOMAN:
                type = sender ? TYPE_TEXT_RIGHT : TYPE_TEXT_LEFT;
                break;
            case MESSAGE_CHAT_IMAGE:
                type = sender ? TYPE_IMAGE_RIGHT : TYPE_IMAGE_LEFT;
                break;
            case MESSAGE_CHAT_AUDIO:
                type = sender ? TYPE_AUDIO_RIGHT : TYPE_AUDIO_LEFT;
                break;
            case MESSAGE_CHAT_FILE:
                // A raw substring test on the JSON body; a file message whose body contains
                // "online":1 gets the single online-file tip cell for both directions.
                if (!TextUtils.isEmpty(message.getBody()) && message.getBody().contains("\"online\":1")) {
                    type = TYPE_FILE_ONLINE;
                }else{
                    type = sender ? TYPE_FILE_RIGHT : TYPE_FILE_LEFT;
                }
                break;
            case MESSAGE_CHAT_LOCATION:
                type = sender ? TYPE_LOCATION_RIGHT : TYPE_LOCATION_LEFT;
                break;
            // Video messages get their own types but createCellHolder builds image holders with
            // image layouts for them.
            case MESSAGE_CHAT_VIDEO:
                type = sender ? TYPE_VIDEO_RIGHT : TYPE_VIDEO_LEFT;
                break;
            case MESSAGE_CHAT_VIBRATE:
                type = TYPE_SYSTEM_TIP;
                break;
            case MESSAGE_CHAT_RICHTEXT:
                // Rich text messages with a positive id get a view type of their own: id * 100
                // when sent and -(id * 100) when received. For example, id 7 gives 700 or -700.
                // createCellHolder maps 100 and above to the right-hand rich layout and -100 and
                // below to the left-hand one.
                if (message.getId() > 0) {
                    type = sender ? message.getId() * 100 : -(message.getId() * 100);
                } else {
                    type = sender ? TYPE_RICH_TEXT_RIGHT : TYPE_RICH_TEXT_LEFT;
                }
                break;
            case MESSAGE_CHAT_SHARE:
                type = sender ? TYPE_SHARE_RIGHT : TYPE_SHARE_LEFT;
                break;
            case MESSAGE_CHAT_TASKMNG:
                type = sender ? TYPE_TASKMNG_RIGHT : TYPE_TASKMNG_LEFT;
                break;
            case MESSAGE_CHAT_TELEPHONE:
                type = sender ? TYPE_CALL_RIGHT : TYPE_CALL_LEFT;
                break;
            case MESSAGE_CHAT_RED_PACKET:
                type = sender ? TYPE_REDPACK_RIGHT : TYPE_REDPACK_LEFT;
                break;
            case MESSAGE_CHAT_RED_PACKET_TIP:
                type = TYPE_SYSTEM_TIP;
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP:
                type = TYPE_SYSTEM_TIP;
                break;
            case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:
                type = TYPE_SYSTEM_TIP;
                break;
            case MESSAGE_CHAT_BULLETIN:
                type = TYPE_BULLETIN;
                break;
            case MESSAGE_CHAT_VIDEO_CONFERENCE:
                type = TYPE_SYSTEM_TIP;
                break;
            // Unknown subtypes fall back to a plain text bubble on the proper side.
            default:
                type = sender ? TYPE_TEXT_RIGHT : TYPE_TEXT_LEFT;
                break;
        }

        return type;
    }

    /**
     * The switch argument is a view type from getItemViewType; fixed ids pick a layout, and the
     * default branch handles the per-message rich text types, e.g. 700 gives a right-hand rich
     * holder and -700 a left-hand one.
     */
    public ChatCellHolder createCellHolder(ViewGroup parent, int pos) {
        ChatCellHolder holder = null;
        switch (pos) {
            case TYPE_SYSTEM_TIP:
                // One notice layout serves every system tip; bindHolder fills it according to the
                // subtype.
                holder = new ChatGroupNoticeHolder(layoutInflater.inflate(R.layout.view_chat_group_notice, parent, false));
                break;
            case TYPE_IMAGE_LEFT:
                holder = new ChatImageHolder(layoutInflater.inflate(R.layout.view_chat_image_left, parent, false));
                break;
            case TYPE_IMAGE_RIGHT:
                holder = new ChatImageHolder(layoutInflater.inflate(R.layout.view_chat_image_right, parent, false));
                break;
            case TYPE_FILE_LEFT:
                holder = new ChatFileHolder(layoutInflater.inflate(R.layout.view_chat_file_left, parent, false));
                break;
            case TYPE_FILE_RIGHT:
                holder = new ChatFileHolder(layoutInflater.inflate(R.layout.view_chat_file_right, parent, false));
                break;
            case TYPE_AUDIO_LEFT:
                holder = new ChatAudioHolder(layoutInflater.inflate(R.layout.view_chat_audio_left, parent, false));
                break;
            case TYPE_AUDIO_RIGHT:
                holder = new ChatAudioHolder(layoutInflater.inflate(R.layout.view_chat_audio_right, parent, false));
                break;
            case TYPE_TEXT_LEFT:
                holder = new ChatEmojiTextHolder(layoutInflater.inflate(R.layout.view_chat_emoji_text_left, parent, false));
                break;
            case TYPE_TEXT_RIGHT:
                holder = new ChatEmojiTextHolder(layoutInflater.inflate(R.layout.view_chat_emoji_text_right, parent, false));
                break;
            case TYPE_LOCATION_LEFT:
                holder = new ChatLocationHolder(layoutInflater.inflate(R.layout.view_chat_location_left, parent, false));
                break;
            case TYPE_LOCATION_RIGHT:
                holder = new ChatLocationHolder(layoutInflater.inflate(R.layout.view_chat_location_right, parent, false));
                break;
            case TYPE_RICH_TEXT_LEFT:
                holder = new ChatRichTextHolder(layoutInflater.inflate(R.layout.view_chat_rich_text_left, parent, false));
                break;
            case TYPE_RICH_TEXT_RIGHT:
                holder = new ChatRichTextHolder(layoutInflater.inflate(R.layout.view_chat_rich_text_right, parent, false));
                break;
            case TYPE_SHARE_LEFT:
                holder = new ChatShareHolder(layoutInflater.inflate(R.layout.view_chat_share_left, parent, false));
                break;
            case TYPE_SHARE_RIGHT:
                holder = new ChatShareHolder(layoutInflater.inflate(R.layout.view_chat_share_right, parent, false));
                break;
            case TYPE_TASKMNG_LEFT:
                holder = new ChatTaskmngHolder(layoutInflater.inflate(R.layout.view_chat_taskmng_left, parent, false));
                break;
            case TYPE_TASKMNG_RIGHT:
                holder = new ChatTaskmngHolder(layoutInflater.inflate(R.layout.view_chat_taskmng_right, parent, false));
                break;
            case TYPE_CALL_LEFT:
                holder = new ChatCallHolder(layoutInflater.inflate(R.layout.view_chat_call_left, parent, false));
                break;
            case TYPE_CALL_RIGHT:
                holder = new ChatCallHolder(layoutInflater.inflate(R.layout.view_chat_call_right, parent, false));
                break;
            case TYPE_REDPACK_LEFT:
                holder = new ChatRedPckHolder(layoutInflater.inflate(R.layout.view_chat_redpack_left, parent, false));
                break;
            case TYPE_REDPACK_RIGHT:
                holder = new ChatRedPckHolder(layoutInflater.inflate(R.layout.view_chat_redpack_right, parent, false));
                break;
            case TYPE_BULLETIN:
                holder = new ChatGroupBulletinHolder(layoutInflater.inflate(R.layout.view_chat_group_bulletin, parent, false));
                break;
            case TYPE_VIDEO_LEFT:
                holder = new ChatImageHolder(layoutInflater.inflate(R.layout.view_chat_image_left, parent, false));
                break;
            case TYPE_VIDEO_RIGHT:
                holder = new ChatImageHolder(layoutInflater.inflate(R.layout.view_chat_image_right, parent, false));
                break;
            case TYPE_FILE_ONLINE:
                // The online-file tip reuses the group notice layout inside its own holder type.
                holder = new ChatFileOnlineHolder(layoutInflater.inflate(R.layout.view_chat_group_notice, parent, false));
                break;
            default:
                if (pos >= 100) {
                    holder = new ChatRichTextHolder(layoutInflater.inflate(R.layout.view_chat_rich_text_right, parent, false));
                } else if (pos <= -100) {
                    holder = new ChatRichTextHolder(layoutInflater.inflate(R.layout.view_chat_rich_text_left, parent, false));
                }
                break;
        }
        return holder;
    }


    /**
     * Payloads name partial updates, so only the affected views change instead of re-running
     * bindHolder. The raw cast assumes every payload is a ChatPayLoad. markBound still runs so the
     * bound-message tracking stays current on partial refreshes.
     */
    public void bindHolderWithPayloads(final ChatCellHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindHolder(holder, position);
        } else {
            IMMessage message = getMessage(position);
            markBound(message, position);

            for (ChatPayLoad payLoad : (List<ChatPayLoad>) (List) payloads) {
                switch (payLoad) {
                    case READ_STATUS:
                        // Only the read-state view is redrawn, which is what updateReadStatus
                        // requests through updateMessage.
                        ChatCellHolder.bindReadState(message, holder.readStateView);
                        break;
                    case SEND_STATUS:
                        updateSendStatus(message, holder);
                        break;
                    // Image and video progress both go to updateImageProgress, which ignores
                    // holders that are not ChatImageHolder.
                    case IMAGE_PROCESS:
                        MLog.i("IMAGE_PROCESS:"+message.getProcess());
                        updateImageProgress(message, holder);
                        break;
                    case VIDEO_PROCESS:
                        MLog.i("VIDEO_PROCESS:"+message.getProcess());
                        updateImageProgress(message, holder);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Full bind. The holder's class picks a branch and the first matching branch wins, so the
     * order of the isAssignableFrom checks matters if one holder type extends another. Exceptions
     * are logged, never thrown, so one broken message cannot break the list.
     */
    public void bindHolder(final ChatCellHolder holder, int position) {
        try {
            int leftBg = R.drawable.ic_chat_left_bg;
            final IMMessage message = getMessage(position);
            final Class<? extends ChatCellHolder> aClass = holder.getClass();
            if (message != null) {
                final boolean sended;
                // Parses the message body into its typed elements before any getter such as
                // getElementImage is used below.
                message.serial();

                // Binding counts as viewing, so a background job may mark the message read; audio
                // messages are excluded when render is true.
                markRead(message, true);
                markBound(message, position);

                // Requires setMessageHelper to have been called; a null helper throws here and the
                // catch at the end swallows it, leaving the cell unbound.
                messageHelper.bindItemTouch(holder.itemView);
                sended = message.isSender();
                if (ChatGroupNoticeHolder.class.isAssignableFrom(aClass)) {
                    final ChatGroupNoticeHolder holder1 = (ChatGroupNoticeHolder) holder;
                    bindTime(holder1.dateTimeView4, position, message);
                    holder1.textView.setMovementMethod(MideaLinkMovementMethod.getInstance());
                    //解析消息
                    if (message.getMsgDeliveryState() == 3) {//撤回消息
                        if (sended) {//自己撤回
                            holder1.textView.setText(R.string.mc_u_withdrawed_message);
                        } else {
                            // In a group the tip names who recalled; in a one-to-one chat a fixed
                            // string is enough.
                            if (sidManager.getType(message.getSId()) ==
                                    SidType.GROUPCHAT) {
                                holder1.textView.setText(message.getFName() + context.getString(R.string.mc_withdrawed_message));
                            } else {
                                holder1.textView.setText(R.string.mc_h_withdrawed_message);
                            }
                        }
                        return;
                    }
                    switch (message.getMessageSubType()) {
                        case MESSAGE_CHAT_VIBRATE:
                            holder1.textView.setVisibility(View.VISIBLE);
                            if (!sended) {
                                holder1.textView.setText(R.string.mc_h_vibration);
                            } else {
                                holder1.textView.setText(R.string.mc_u_vibration);
                            }
                            return;
                        case MESSAGE_NOTIFICATION_NORMAL_P2P_FILE_TIP:
                            // The file name may already be set; otherwise it comes either from a
                            // body split on "|,|" (first part) or from the fName field of a JSON
                            // body. For example, a body "report.pdf|,|..." yields report.pdf.
                            try {
                                if (TextUtils.isEmpty(message.elementFilename)) {
                                    if (message.getBody().contains("|,|")) {
                                        String[] split = message.getBody().split("\\|,\\|");
                                        message.elementFilename = split[0];
                                    } else {
                                        try {
                                            JSONObject jsonObject = new JSONObject(message.getBody());
                                            message.elementFilename = jsonObject.optString("fName");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // Messages from the user's own PC client count as the user's own,
                                // so they get the "mine" wording too.
                                if (message.isPcMessage() || message.isSender()) {
                                    holder1.textView.setText(String.format(downloadedFileMineFormat, message.elementFilename));
                                } else {
                                    holder1.textView.setText(String.format(downloadedFileFormat, message.elementFilename));
                                }
                            } catch (Exception e) {
                                MLog.e(e);
                            }
                            return;
                        case MESSAGE_CHAT_RED_PACKET_TIP:
                        case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP:
                            // If the element is missing, serial() is run again to parse it; when
                            // it is still null nothing is written and the cell keeps whatever text
                            // it had.
                            IMMessage.ElementSplitLucyMoney splitLucyMoney = message.getElementSplitLucyMoney();
                            if (splitLucyMoney == null) {
                                message.serial();
                                splitLucyMoney = message.getElementSplitLucyMoney();
                            }
                            if (splitLucyMoney != null) {
                                if (message.isSender()) {
                                    // When the user sent the tip to their own uid, both names
                                    // become the localized "you" and "yourself" strings.
                                    if (TextUtils.equals(splitLucyMoney.sendToId, MapSDK.getUid())) {
                                        holder1.textView.setText(String.format(redPackSplitFormat,
                                                context.getString(R.string.you),
                                                context.getString(R.string.yourself)));
                                    } else {
                                        holder1.textView.setText(String.format(redPackSplitFormat,
                                                context.getString(R.string.you),
                                                splitLucyMoney.sendToName));
                                    }
                                } else {
                                    // For a received tip the splitter's name fills the first slot
                                    // and the user the second.
                                    holder1.textView.setText(String.format(redPackSplitFormat, splitLucyMoney.splitName, context.getString(R.string.you)));
                                }
                            }
                            return;
                        case MESSAGE_CHAT_VIDEO_CONFERENCE:
                            holder1.textView.setVisibility(View.VISIBLE);
                            String name;
                            if (message.isSender()) {
                                name = context.getString(R.string.you);
                            } else {
                                name = GroupUtil.getCn(context, message.getFId());
                            }
                            // The localized tip embeds an enter phrase; only that phrase is made
                            // clickable, and its start is found with indexOf on the formatted
                            // text.
                            String format = String.format(context.getString(R.string.mc_chat_video_conference_tips), name);
                            SpannableStringBuilder span = new SpannableStringBuilder(format);
                            String tips_enter = context.getString(R.string.mc_chat_tips_enter);
                            int i = format.indexOf(tips_enter);
                            span.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View widget) {
                                    // The message body is passed as is to the application's
                                    // meeting join.
                                    ConnectApplication.getInstance().joinMeeting(message.getBody());
                                }
                            }, i, i + tips_enter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            holder1.textView.setText(span);
                            return;
                        case MESSAGE_CHAT_TASK_NOTICE: {//相关任务的提醒消息
                            if (message.getElementTaskmng() != null) {
                                holder1.textView.setVisibility(View.VISIBLE);
                                // The base sentence depends on the task's bus type; a comma and a
                                // clickable "click to view" label are then appended to it.
                                switch (message.getElementTaskmng().bus_type) {
                                    case "SHARE_COMMENT":
                                        holder1.textView.setText(context.getString(R.string.team_share_comment_at_you, message.getFName()));
                                        break;
                                    case "TASK_COMMENT":
                                        holder1.textView.setText(context.getString(R.string.team_task_comment_at_you, message.getFName()));
                                        break;
                                    case "TASK_UPDATE":
                                        holder1.textView.setText(context.getString(R.string.team_update_task_progress, message.getFName()));
                                        break;
                                }
                                SpannableStringBuilder builder = new SpannableStringBuilder(
                                        context.getString(R.string.label_click_to_view));
                                // Custom draw state gives the link a fixed colour (0xff3da4fe)
                                // with no underline instead of the default link style.
                                builder.setSpan(new ClickableSpan() {
                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setColor(0xff3da4fe);
                                        ds.setUnderlineText(false);
                                    }

                                    @Override
                                    public void onClick(View widget) {
                                        ChatMessageActions
                                                .openTaskMessage(context, message, sId);
                                    }
                                }, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                holder1.textView.append(",");
                                holder1.textView.append(builder);
                            }
                            return;
                        }
                        default:
                            // All other notices are turned into text by GroupUtil; when it yields
                            // nothing, the text and the time stamp are both hidden, so the cell
                            // takes no visible space.
                            String notice = GroupUtil.getNotice(context, message);

                            if (TextUtils.isEmpty(notice)) {//如果解析出消息为空，则不显示提醒一条
                                holder1.textView.setVisibility(View.GONE);
                                holder1.dateTimeView4.setVisibility(View.GONE);
                            } else {
                                holder1.dateTimeView4.setVisibility(View.VISIBLE);
                                holder1.textView.setVisibility(View.VISIBLE);
                                holder1.textView.setText(notice);
                                // For a group-create notice the text is replaced by a settings
                                // prompt: the span covers only the settings phrase, while the
                                // click listener makes the whole view post the same
                                // ToChatSettingEvent.
                                if (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_CREATE) {
                                    String to_setting = context.getString(R.string.mc_chat_to_setting);
                                    SpannableStringBuilder spannable = new SpannableStringBuilder(to_setting);
                                    String tip_setting = context.getString(R.string.mc_chat_tip_setting);
                                    int index = to_setting.indexOf(tip_setting);
                                    ClickableSpan span1 = new ClickableSpan() {
                                        @Override
                                        public void onClick(View v) {
                                            EventBus.getDefault().post(new ToChatSettingEvent());
                                        }

                                    };
                                    holder1.textView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            EventBus.getDefault().post(new ToChatSettingEvent());
                                        }
                                    });
                                    spannable.setSpan(span1, index, index + tip_setting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    holder1.textView.setText(spannable);
                                }
                            }
                            break;
                    }
                } else if (ChatImageHolder.class.isAssignableFrom(aClass)) {
                    final ChatImageHolder holder1 = (ChatImageHolder) holder;
                    bindCommonFields(holder, message, position);
                    // Expired images show the out-of-date placeholder and stop, so no download or
                    // progress work is started.
                    if (message.getDeliveryStateType() == IMMessage.DeliveryState.FILE_DOWNLOAD_OUT_OF_DATE) {
                        showImageOutOfDate(holder1.imageView);
                        return;
                    } else {
                        // The task id stored on the holder lets later progress updates match this
                        // cell.
                        holder1.imageUrl = message.getElementImage().taskId;
                        updateImageProgress(message, holder1);
                    }
                    // A holder that already shows its image is left as is, so rebinding after a
                    // payload-free refresh does not flicker or reload.
                    if (holder1.isImageLoaded()) {
                        return;
                    }
                    holder1.imageView.setImageDrawable(null);
                    //先设置好图片显示的宽高
                    final ImageSizeInfo info = resolveImageSize(message, null);
                    applyImageSize(holder1.imageView, info);
                    bindImage(holder1, message, position);
                } else if (ChatFileHolder.class.isAssignableFrom(aClass)) {
                    final ChatFileHolder holder1 = (ChatFileHolder) holder;
                    bindCommonFields(holder, message, position);
                    // Sent file cards use the file background; received ones use the common left
                    // bubble.
                    holder1.layoutView.setBackgroundResource(sended ? R.drawable.ic_chat_file_bg : leftBg);
                    bindFile(holder1, message, position);
                } else if (ChatFileOnlineHolder.class.isAssignableFrom(aClass)) {
                    final ChatFileOnlineHolder holder1 = (ChatFileOnlineHolder) holder;
                    // The online-file tip has a fixed text and only the time depends on the
                    // message.
                    bindTime(holder1.dateTimeView2, position, message);
                    holder1.textView.setText(R.string.mc_chat_tips_file_online);
                } else if (ChatAudioHolder.class.isAssignableFrom(aClass)) {
                    final ChatAudioHolder holder1 = (ChatAudioHolder) holder;
                    bindCommonFields(holder, message, position);
                    holder1.voiceLayout.setBackgroundResource(sended ? R.drawable.ic_chat_right_bg : leftBg);
                    holder1.playView.setImageResource(sended ?
                            R.drawable.mc_ic_play_right : R.drawable.mc_ic_play_left);
                    // bindAudio runs its lookup in the background; the wave and length colours set
                    // after it still apply at once on this thread.
                    bindAudio(holder1, message, position);
                    holder1.waveformView.setImageResource(sended ?
                            R.drawable.mc_ic_wave_right : R.drawable.mc_ic_wave_left);
                    holder1.lengthView.setTextColor(message.isSender() ? textColorRight : textColorLeft);
                } else if (ChatLocationHolder.class.isAssignableFrom(aClass)) {
                    final ChatLocationHolder holder1 = (ChatLocationHolder) holder;
                    bindCommonFields(holder, message, position);
                    bindLocation(holder1, message);
                } else if (ChatEmojiTextHolder.class.isAssignableFrom(aClass)) {
                    final ChatEmojiTextHolder holder1 = (ChatEmojiTextHolder) holder;
                    bindCommonFields(holder, message, position);
                    holder1.emojiView.setMovementMethod(MideaLinkMovementMethod.getInstance());
                    bindTextBody(holder1, message);
                } else if (ChatRichTextHolder.class.isAssignableFrom(aClass)) {
                    final ChatRichTextHolder holder1 = (ChatRichTextHolder) holder;
                    bindCommonFields(holder, message, position);
                    holder1.richTextView.setBackgroundResource(sended ? R.drawable.ic_chat_right_bg : leftBg);
                    bindRichText(holder1, message);
                } else if (ChatShareHolder.class.isAssignableFrom(aClass)) {
                    final ChatShareHolder holder1 = (ChatShareHolder) holder;
                    bindCommonFields(holder, message, position);
                    holder1.layoutView.setBackgroundResource(sended ? R.drawable.ic_chat_file_bg : leftBg);
                    bindShare(holder1, message);
                } else if (ChatTaskmngHolder.class.isAssignableFrom(aClass)) {
                    final ChatTaskmngHolder holder1 = (ChatTaskmngHolder) holder;
                    bindCommonFields(holder, message, position);
                    holder1.layoutView.setBackgroundResource(sended ? R.drawable.ic_chat_file_bg : leftBg);
                    bindTaskmng(holder1, message);
                } else if (ChatCallHolder.class.isAssignableFrom(aClass)) {
                    final ChatCallHolder holder1 = (ChatCallHolder) holder;
                    bindCommonFields(holder, message, position);
                    bindCall(holder1, message);
                } else if (ChatRedPckHolder.class.isAssignableFrom(aClass)) {
                    final ChatRedPckHolder holder1 = (ChatRedPckHolder) holder;
                    bindCommonFields(holder, message, position);
                    holder1.layoutView.setBackgroundResource(sended ? R.drawable.ic_mc_red_packet_right : R.drawable.ic_mc_red_packet_left);
                    bindRedPacket(holder1, message);
                } else if (ChatGroupBulletinHolder.class.isAssignableFrom(aClass)) {
                    final ChatGroupBulletinHolder holder1 = (ChatGroupBulletinHolder) holder;
                    bindTime(holder1.dateTimeView3, position, message);
                    if (message.getMessageType() == MessageType.MESSAGE_CHAT
                            && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_BULLETIN) {
                        bindBulletinBody(holder1, message);
                    }else{
                        bindGroupBulletin(holder1, message);
                    }

                }
                // A pending highlight is consumed by the first bind of that message, so scrolling
                // back later does not flash again.
                int id = message.getId();
                if (id == highlightMsgId) {
                    this.highlightMsgId = -1;
                    flashView(holder.itemView);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Static and keyed by mid, so it is shared by every adapter instance; only clearMessages
     * empties it.
     */
    private static Set<String> boundMids = new HashSet<>();

    /**
     * The position argument is not used; only the mid matters.
     */
    private void markBound(IMMessage message, int position) {
        if (message != null) {
            boundMids.add(message.getMid());
        }
    }

    /**
     * Counts from the end of the list back to the nearest bound message. For example, with 10
     * messages where only index 7 and earlier were ever bound, i=2 checks index 7 and 2 is
     * returned. It also returns 0 when nothing is bound.
     */
    public int getLastBoundIndex() {
        if (getMsgList() != null) {
            for (int i = 0; i < getMsgList().size(); i++) {
                if (boundMids.contains(getMsgList().get(getMsgList().size()-1-i).getMid())) {
                    return i;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Shared setup for bubble cells: avatar, time, sender name in non-contact chats (falling back
     * to the sender id when the name is empty), click handlers, read state and send status.
     */
    private void bindCommonFields(ChatCellHolder holder, IMMessage message, int position) {
        GlideUtil.createContactHead(context, holder.headImage, message);
        bindTime(holder.dateTimeView, position, message);
        // One-to-one chats show no nickname; groups and other session kinds do.
        if (sidManager.getType(message.getSId()) != SidType.CONTACT) {
            if (!TextUtils.isEmpty(message.getFName()
            )) {
                holder.setNickName(message.getFName());
            } else {
                holder.setNickName(message.getFId());
            }
        }
        messageHelper.bindMessageClick(this, holder, message, position);
        messageHelper.bindVCardClick(holder.headImage, message);
        ChatCellHolder.bindReadState(message, holder.readStateView);

        updateSendStatus(message, holder);
    }

    //更新发送状态
    public void updateSendStatus(IMMessage message, ChatCellHolder holder) {
        IMMessage.DeliveryState deliveryState = message.getDeliveryStateType();
        if (ChatMessageActions.hasLocalFile(message) &&
                deliveryState != IMMessage.DeliveryState.MSG_SEND_SUCCESS &&
                System.currentTimeMillis() - message.getMillisTimestamp() > 10 * 60 * 1000) {
            holder.setStateVisible(true);
            holder.setProgressVisible(false);
            markSendFailed(message);
        } else {
            switch (deliveryState) {
                case MSG_SEND_SUCCESS:
                    holder.setStateVisible(false);
                    holder.setProgressVisible(false);
                    break;
                case MSG_SEND_FAILED:
                    holder.setStateVisible(true);
                    holder.setProgressVisible(false);
                    break;
                case MSG_SENDING:
                    holder.setStateVisible(false);
                    holder.setProgressVisible(true);
                    break;
                case FILE_UPLOADING:
                    holder.setStateVisible(false);
                    holder.setProgressVisible(true);
                    break;
                case FILE_UPLOAD_FAILED:
                    holder.setStateVisible(true);
                    holder.setProgressVisible(false);
                    break;
                default:
                    holder.setStateVisible(false);
                    holder.setProgressVisible(false);
                    break;
            }
        }
    }

    /**
     * Only image holders have a progress display; a null message or holder, or any other holder
     * type, is ignored.
     */
    private void updateImageProgress(IMMessage message, ChatCellHolder holder) {
        if (message != null && holder != null && ChatImageHolder.class.isAssignableFrom(holder.getClass())) {
            ((ChatImageHolder) holder).imageView.setPercent(message.getProcess());

        }
    }

    /**
     * Writes the failed state to storage on an io thread so it remains after restart. A body with
     * the %taskid_pattern% marker counts as a file upload and gets FILE_UPLOAD_FAILED, anything
     * else MSG_SEND_FAILED. The result is ignored and errors are only logged.
     */
    void markSendFailed(final IMMessage message) {

        addDisposable(Flowable.fromCallable(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                if (message.getBody().contains("%taskid_pattern%")) {
                    message.setMsgDeliveryState(IMMessage.DeliveryState.FILE_UPLOAD_FAILED.getState());
                } else {
                    message.setMsgDeliveryState(IMMessage.DeliveryState.MSG_SEND_FAILED.getState());
                }
                MIMClient.getManager(MessageManager.class).update(message);
                return false;


            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));
    }


    /**
     * Plain body text, except that a sent message with mentions in a non-contact chat becomes one
     * clickable span that opens the read-state screen for its mid.
     */
    private void bindTextBody(ChatEmojiTextHolder holder, final IMMessage message) {
        SpannableStringBuilder span = new SpannableStringBuilder();

        // An absent or empty "[]" mention list means no mentions.
        if (TextUtils.isEmpty(message.getAtIds()) || TextUtils.equals(message.getAtIds(), "[]")) {
            span.append(message.getBody());
        } else {
            span.append(message.getBody() != null ? message.getBody() : "");
            final String mid = message.getMid();
            if (message.isSender() && MIMClient.getManager(SidManager.class).getType(message.getSId()
            ) != SidType.CONTACT) {
                // The empty updateDrawState keeps the text looking normal: no link colour and no
                // underline despite being clickable.
                span.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                    }

                    @Override
                    public void onClick(View widget) {
                        // Skipped while the long-press popup is showing, so dismissing the popup
                        // does not also open the read-state screen.
                        if (!ChatPopupMenu.getInstance().isShowing()) {
                            Intent intent = new Intent(context, MessageReadStateActivity.class);
                            intent.putExtra("msgId", mid);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }, 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        // The font size is read on every bind, so a changed chat font size applies on the next
        // refresh.
        holder.emojiView.setTextSize(FontSizeHelper.getChatFontSize());
        holder.emojiView.setText(span);

        // Received messages never show send status, so both indicators are hidden in case the
        // holder was last used for a sent message.
        if (!message.isSender()) {
            holder.setStateVisible(false);
            holder.setProgressVisible(false);
            holder.emojiView.setLinkTextColor(linkColorLeft);

        } else {
            holder.emojiView.setLinkTextColor(linkColorRight);
        }
    }

    private void bindRichText(ChatRichTextHolder holder, IMMessage message) {
        holder.richTextView.render(message);
    }

    /**
     * Runs on an io thread. It returns early for audio when render is true, so voice messages are
     * not marked read just by being shown. Otherwise, if the current user has not read the message
     * and it is in the MSG_SEND_SUCCESS or FILE_DOWNLOADING state, the read is reported, stored
     * and announced on the EventBus.
     */
    public void markRead(final IMMessage message, final boolean render) {
        addDisposable(Flowable.fromCallable(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {

                if (render && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_AUDIO) {
                    return false;
                }
                // The read check and the read-id entry both use the last logged-in uid.
                String lastuid = ConnectApplication.getInstance().getLastUid();
                if (!message.noRead(lastuid)) {
                } else {
                    {
                        IMMessage.DeliveryState state = message.getDeliveryStateType();
                        if (state != null) {
                            if (state == IMMessage.DeliveryState.MSG_SEND_SUCCESS
                                    || state == IMMessage.DeliveryState.FILE_DOWNLOADING) {
                                ChatBean.getInstance().hasRead(message, ConnectApplication.getInstance()
                                        .getLastName());
                                message.addReadids(lastuid, null);
                                // kept, so a mention of me read here drops out of the chat's tip
                                MIMClient.getManager(MessageManager.class).update(message);
                                EventBus.getDefault().post(new MessageHasReadEvent(null));
                            }
                        }
                    }
                }

                return false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));


    }

    /**
     * A call record whose messageType is "0" is hidden; two fixed describe texts are swapped for
     * localized strings and any other text is shown as sent.
     */
    private void bindCall(ChatCallHolder holder, IMMessage message) {
        IMMessage.ElementMideaCall call = message.getElementMideaCall();
        if (call != null) {
            holder.itemView.setVisibility(TextUtils.equals(call.messageType, "0") ? View.GONE : View.VISIBLE);
            if (TextUtils.equals(call.describe, "通话中,稍后拨打")) {
                holder.contentView.setText(R.string.mc_dialed_busy_state);
            } else if(TextUtils.equals(call.describe,"发起群组电话")){
                holder.contentView.setText(R.string.mc_create_group_call);
            }else{
                holder.contentView.setText(call.describe);
            }
        }
    }

    /**
     * Parses again if the element is missing, then fills the card; a body that still does not
     * parse throws here and bindHolder logs it.
     */
    private void bindRedPacket(final ChatRedPckHolder holder, IMMessage message) {
        IMMessage.ElementLuckyMoney money = message.getElementLuckyMoney();
        if (money == null) {
            message.serial();
            money = message.getElementLuckyMoney();
        }
        holder.subtitleView.setText(com.branoro.wrap.R.string.lm_look);
        holder.titleView.setText(money.message);
        holder.typeView.setText(RedEnvelopeType.getLmTypeName(money.lmType));
    }

    /**
     * Chat-type bulletins carry the content in the body; the sender name falls back to a contact
     * lookup by sender id, and read state is shown only on the user's own bulletins.
     */
    private void bindBulletinBody(ChatGroupBulletinHolder holder, IMMessage message) {
        holder.textView.setText(message.getBody());
        holder.fromView.setText(String.format(context.getString(R.string.mc_chat_bulletin_from), message.getFName() != null ? message.getFName() : GroupUtil.getCn(context, message.getFId())));
        ChatCellHolder.bindReadState(message, holder.readStateView2);
        updateSendStatus(message, holder);
        holder.readStateView2.setVisibility(message.isSender()?View.VISIBLE:View.GONE);

    }

    /**
     * Notification-type bulletins carry content and author in a parsed element; a bulletin from
     * the IM console is credited to the console instead of a person.
     */
    private void bindGroupBulletin(ChatGroupBulletinHolder holder, IMMessage message) {
        IMMessage.ElementGroupBulletin bulletin = message.getElementGroupBulletin();
        if (bulletin == null) {
            message.serial();
            bulletin = message.getElementGroupBulletin();
        }

        holder.textView.setText(bulletin.content);

        if(message.isFromImConsole(bulletin.account)){
            holder.fromView.setText(String.format(context.getString(R.string.mc_chat_bulletin_from), context.getString(R.string.mc_chat_bulletin_from_console)));
        }else{
            holder.fromView.setText(String.format(context.getString(R.string.mc_chat_bulletin_from), GroupUtil.getCn(context,bulletin.account)));
        }
    }

    /**
     * Picks the card icon by bus type, with the team-task icon for any type not listed.
     */
    private void bindTaskmng(ChatTaskmngHolder holder, IMMessage message) {
        IMMessage.ElementTaskmng mng = message.getElementTaskmng();
        if (mng != null) {
            holder.titleView.setText(mng.title1);
            holder.subtitleView.setText(mng.title2);
            switch (mng.bus_type) {
                case "SHARE_DAILY":
                    holder.iconView.setImageResource(R.drawable.mc_ic_share_daily);
                    break;
                case "SHARE_WEEKLY":
                    holder.iconView.setImageResource(R.drawable.mc_ic_share_weekly);
                    break;
                case "SHARE_SAY":
                    holder.iconView.setImageResource(R.drawable.mc_ic_share_say);
                    break;
                default:
                    holder.iconView.setImageResource(R.drawable.mc_ic_team_task);
                    break;
            }
        }
    }


    /**
     * Copies the file's task id onto the message so later updateFileItem calls can find this row.
     * It then shows the downloaded state from the cache, or looks it up in the background.
     */
    private void bindFile(final ChatFileHolder holder, IMMessage message, int position) {
        IMMessage.ElementFile file = message.getElementFile();
        if (file != null) {
            message.setTaskId(file.taskId);
            holder.nameView.setText(file.fName);
            final String extensionName = FileUtil.getExtensionName(file.fName);
            holder.fileImageView.setImageResource(FileUtil.getFileIcon(extensionName));
            holder.sizeView.setText(FileUtil.formatFileSize(file.fSize));
            if (fileStateCache.get(file.taskId) != null) {
                showFileState(holder.fileStateView, fileStateCache.get(file.taskId), message);
            } else {
                loadFileState(holder.fileStateView, file.taskId, message);
            }
        }
    }


    /**
     * Looks up the state on an io thread; on error the state is shown with null, which ends up as
     * "not downloaded" unless the file is on disk.
     */
    void loadFileState(final TextView view, final String taskId, final IMMessage message) {
        addDisposable(Flowable.fromCallable(new Callable<FileStateInfo>() {

            @Override
            public FileStateInfo call() throws Exception {

                return fileManager.fetchFileInfoByTaskId(taskId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FileStateInfo>() {
            @Override
            public void accept(FileStateInfo fileStateInfo) throws Exception {
                showFileState(view, fileStateInfo, message);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showFileState(view, null, message);
            }
        }));

    }

    /**
     * A file present on disk wins over the reported state; an ok state is cached so the next bind
     * skips the lookup.
     */
    private void showFileState(final TextView view, final FileStateInfo fileState, final IMMessage message) {
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (ChatMessageActions.hasLocalFile(message)) {
                    view.setText(downloadedText);
                } else if (fileState != null && fileState.isOk()) {
                    view.setText(downloadedText);
                    fileStateCache.put(fileState.getTaskId(), fileState);
                }else{
                    view.setText(notDownloadedText);
                }
            }

        });
    }

    /**
     * Builds a static map image for the location: centre and marker at "longitude,latitude", zoom
     * 15, size as width*height of the target. The image is drawn through the location
     * transformation, with a default picture as placeholder and on error.
     */
    private void bindLocation(ChatLocationHolder holder, IMMessage message) {
        IMMessage.ElementLocation location = message.getElementLocation();
        holder.imageView.setImageDrawable(null);
        if (location != null) {
            ChatLocationTarget target = new ChatLocationTarget(holder.imageView, message);
            ChatLocationTransformation transformation = new ChatLocationTransformation(context, message, target.getWidth(), target
                    .getHeight());
            // Longitude comes first, as the static map request expects.
            String position = location.longitude + "," + location.latitude;
            String imageUrl = String.format("http://restapi.amap.com/v3/staticmap?key=%s&location=%s&size=%s" +
                    "&zoom" +
                    "=15&markers=small,0xFF0000,A:%s", "YOUR_AMAP_KEY", position, target.getWidth()
                    + "*" + target.getHeight(), position);
            Glide.with(context).load(imageUrl)
            .placeholder(R.drawable.mc_ic_defalult_location)
            .override(target.getWidth(), target.getHeight()).error(R.drawable.mc_ic_defalult_location)
                    .override(target.getWidth(), target.getHeight()).bitmapTransform(transformation).dontAnimate().into(target);
        }
    }

    /**
     * Shows an image cell. An expired image shows the placeholder, a local file is loaded straight
     * away, and otherwise the spinner is shown while the transfer state is looked up on an io
     * thread and passed to showImageState.
     */
    void bindImage(final ChatImageHolder holder, final IMMessage message, final int position) {
        if (message.getDeliveryStateType() == IMMessage.DeliveryState.FILE_DOWNLOAD_OUT_OF_DATE) {
            showImageOutOfDate(holder.imageView);
            return;
        }
        boolean hasLocalImage = ChatMessageActions.hasLocalFile(message);
        if (hasLocalImage) {
            // If the stored path does not exist on disk, the code goes on to the server lookup
            // below.
            if (hasLocalImage(holder, message)) {
                return;
            }
        }

        holder.loadingView.setVisibility(View.VISIBLE);

        addDisposable(Flowable.fromCallable(new Callable<FileStateInfo>() {

            @Override
            public FileStateInfo call() throws Exception {
                // The body is parsed again when the element is missing, or when an unsent message
                // (state 0) still holds a task id starting with "%", so the real task id is used.
                if (message.getMsgDeliveryState() == 0 && message.getElementImage() != null &&
                        message.getElementImage().taskId.startsWith("%")) {
                    message.serial();
                } else if (message.getElementImage() == null) {
                    message.serial();
                }
                // With no body there is nothing to look up; showImageState then decides from the
                // delivery state alone.
                if (TextUtils.isEmpty(message.getBody())) {
                    return null;
                }
                FileStateInfo fileStateInfo;
                IMMessage.ElementFile file = message.getElementImage();
                message.setTaskId(file.taskId);
                fileStateInfo=fetchFileInfo(file.taskId);
                return fileStateInfo;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FileStateInfo>() {
            @Override
            public void accept(FileStateInfo fileStateInfo) throws Exception {
                showImageState(holder, message, fileStateInfo, position);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                showImageState(holder, message, null, position);
            }
        }));

    }

    /**
     * Returns the cached state, or asks FileManager. An unfinished state with a related task is
     * replaced by that task's state, re-keyed to this task id so later caching files it under this
     * message's task. Only finished states are cached here.
     */
    private FileStateInfo fetchFileInfo(String taskId) {
        FileStateInfo fileStateInfo=fileStateCache.get(taskId);
        if (fileStateInfo == null) {
            fileStateInfo = fileManager.fetchFileInfoByTaskId(taskId);
            if (fileStateInfo != null) {
                if (!fileStateInfo.isOk()) {
                    // 未完成时改用关联任务的文件信息
                    if (!TextUtils.isEmpty(fileStateInfo.getRelate_task_id())) {
                        FileStateInfo relInfo = fileStateCache.get(fileStateInfo.getRelate_task_id());
                        if (relInfo == null) {
                            relInfo = fileManager.fetchFileInfoByTaskId(fileStateInfo.getRelate_task_id());
                        }
                        if (relInfo != null) {
                            relInfo.setTaskId(fileStateInfo.getTaskId());
                            fileStateInfo=relInfo;
                        }
                    }
                } else {
                    fileStateCache.put(taskId, fileStateInfo);
                }
            }
        }
        return fileStateInfo;
    }

    /**
     * Looks up the voice file's state on an io thread and asks FileManager to download it whenever
     * the body is not empty, then hands the state to updateAudioState on the main thread.
     */
    public void bindAudio(final ChatAudioHolder holder, final IMMessage message, final int position) {
        Flowable<FileStateInfo> flowable = Flowable.fromCallable(new Callable<FileStateInfo>() {
            @Override
            public FileStateInfo call() throws Exception {
                FileStateInfo fileState = null;
                if (!TextUtils.isEmpty(message.getBody())) {
                    IMMessage.ElementAudio audio = message.getElementAudio();
                    // The cache is checked first, but the download request below is made whether
                    // or not the state was cached.
                    fileState = fileStateCache.get(audio.taskId);
                    message.setTaskId(audio.taskId);
                    if (fileState == null) {
                        fileState = fileManager.fetchFileInfoByTaskId(audio.taskId);
                    }
                    fileManager.downloadFile(message, audio.taskId);
                }
                return fileState;
            }
        });
        addDisposable(flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FileStateInfo>() {
            @Override
            public void accept(FileStateInfo fileStateInfo) throws Exception {
                updateAudioState(holder, message, fileStateInfo, position);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                updateAudioState(holder, message, null, position);
            }
        }));

    }

    /**
     * Shows the share card with its image, title and subtitle; received cards hide the send
     * indicators.
     */
    private void bindShare(ChatShareHolder holder, IMMessage message) {
        IMMessage.ElementShareInfo info = message.getElementShareInfo();
        if (info != null) {
            Glide.with(context).load(info.imageUrl).placeholder(R.drawable.mc_ic_url_no_img).dontAnimate().into
                    (holder.iconView);
            holder.titleView.setText(info.title);
            holder.subtitleView.setText(info.subTitle);

            if (!message.isSender()) {
                holder.setStateVisible(false);
                holder.setProgressVisible(false);
            }
        }
    }


    /**
     * Decides what an image cell shows from the transfer state. In-progress states show the sized
     * spinner; cancel, pause or error show the failed or out-of-date picture (error code 8 gives
     * out-of-date) when there is no local file; DONE and ok states load the file and cache the
     * state.
     */
    private void showImageState(final ChatImageHolder holder, final IMMessage message, final FileStateInfo
            fileState, final int position) {
        if (message.getDeliveryStateType() == IMMessage.DeliveryState.FILE_DOWNLOAD_OUT_OF_DATE) {
            showImageOutOfDate(holder.imageView);
            return;
        }

        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                ImageSizeInfo imageSizeInfo = null;
                // Size is resolved from metadata first; the file path is used only if the state
                // provides one.
                if (message.getElementImage() != null)
                    imageSizeInfo = resolveImageSize(message, fileState != null ? fileState.getFilePath() : null);
                if (fileState != null) {
                    switch (fileState.getTransState()) {
                        case PREPARATION:
                        case RESUME:
                        case TRANSING:
                            if (!ChatMessageActions.hasLocalFile(message)) {
                                showImageSize(holder, imageSizeInfo);
                            }
                            // In progress: nothing to load yet, so return and wait for an update.
                            return;
                        case CANCEL:
                        case PAUSE:
                        case ERROR:
                            if (!ChatMessageActions.hasLocalFile(message)) {
                                if (fileState.getError_code() == 8) {
                                    showImageOutOfDate(holder.imageView);
                                } else {
                                    showImageLoadFailed(holder.imageView, imageSizeInfo);
                                }
                            }
                            break;
                        case DONE:
                            break;
                        default:
                            return;
                    }
                    if (fileState.isOk()) {
                        fileStateCache.put(fileState.getTaskId(), fileState);
                        loadImage(holder, message, fileState.getFilePath());
                    } else {
                        // Not ok after a terminal state: without a local file, a new download is
                        // started and the placeholder size is shown.
                        if (!ChatMessageActions.hasLocalFile(message)) {
                            ChatBean.getInstance().downFile(message, true);
                            showImageSize(holder, imageSizeInfo);
                        }
                    }
                } else {
                    // With no state, failed send, upload or download shows the failed picture; any
                    // other state either retries the local file through chatFailedFile or starts a
                    // download.
                    switch (message.getDeliveryStateType()) {
                        case MSG_SEND_FAILED:
                        case FILE_UPLOAD_FAILED:
                        case FILE_DOWNLOAD_FAILED:
                            if (!ChatMessageActions.hasLocalFile(message)) {
                                showImageLoadFailed(holder.imageView, imageSizeInfo);
                            }
                            break;
                        default:
                            if (ChatMessageActions.hasLocalFile(message)) {
                                ChatBean.getInstance().chatFailedFile(message);
                            } else {
                                ChatBean.getInstance().downFile(message, true);
                                showImageSize(holder, imageSizeInfo);
                            }
                            break;
                    }
                }

            }
        });

    }

    void showImageLoadFailed(final ImageView imageView, final ImageSizeInfo imageSizeInfo) {
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                applyImageSize(imageView, imageSizeInfo);
                imageView.setImageResource(R.drawable.chat_image_load_failed);

            }
        });
    }

    /**
     * Expired images get a fixed size so all of them share one footprint.
     */
    void showImageOutOfDate(final ImageView imageView) {
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                applyImageSize(imageView, new ImageSizeInfo(458, 378));
                imageView.setImageResource(R.drawable.chat_image_load_ood);

            }
        });
    }

    /**
     * Keeps the spinner visible until loadImage replaces it.
     */
    void showImageSize(final ChatImageHolder holder, final ImageSizeInfo imageSizeInfo) {
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                applyImageSize(holder.imageView, imageSizeInfo);
                holder.loadingView.setVisibility(View.VISIBLE);

            }
        });
    }

    /**
     * Reads extra_file_path from the message's local JSON extras and starts loading it at once;
     * the return value tells the caller whether the file exists, so a missing file still falls
     * through to the server lookup.
     */
    private boolean hasLocalImage(final ChatImageHolder holder, IMMessage imMessage) {
        boolean exists = false;
        Map localExt = gson.fromJson(imMessage.getMsgLocalExt(), Map.class);
        if (localExt != null) {
            String path = (String) localExt.get("extra_file_path");
            loadImage(holder, imMessage, path);
            exists = new File(path).exists();
        }
        return exists;
    }

    /**
     * Reads fSize from the JSON body on an io thread, with 0 if parsing fails, then loads on the
     * main thread. GIFs under 2 MiB (2097152 bytes) load animated; larger ones load as a single
     * still frame. Other images are cropped first when their size info asks for CENTER_CROP.
     */
    void loadImage(final ChatImageHolder holder, final IMMessage message, final String path) {
        addDisposable(Flowable.just(message).map(new Function<IMMessage, Long>() {
            @Override
            public Long apply(IMMessage iMMessage) throws Exception {
                long fSize = 0;
                try {
                    JSONObject obj = new JSONObject(iMMessage.getBody());
                    fSize = obj.optLong("fSize");
                } catch (Exception e) {
                    MLog.e(e);
                }
                return fSize;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                MideaImageInfo.IMG_TYPE imageType = MideaImageInfo.getImageInfo(path).type;
                int bit_x = 0;
                int bit_y = 0;
                // The size is resolved again with the real path, which also lets resolveImageSize
                // cache it under the mid.
                final ImageSizeInfo sizeInfo = resolveImageSize(message, path);
                bit_x = sizeInfo.getWidth();
                bit_y = sizeInfo.getHeight();
                applyImageSize(holder.imageView, sizeInfo);
                final int w = bit_x;
                final int h = bit_y;
                if (imageType == MideaImageInfo.IMG_TYPE.GIF) {
                    if (aLong < (1024 * 1024 * 2)) {
                        Glide.with(context).load(new File(path)).asGif()
                                .error(R.drawable.chat_image_load_failed).dontAnimate()
                                .transformFrame(createRoundedTransformation(w, h))
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .override(w, h).into(holder.imageView);
                    } else {
                        Glide.with(context).load(new File(path)).asBitmap()
                                .transform(createRoundedTransformation(w, h))
                                .error(R.drawable.chat_image_load_failed).dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT).override(w, h).into(holder.imageView);
                    }
                } else {
                    if (sizeInfo.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                        Glide.with(context).load(new File(path)).bitmapTransform(
                                new CropTransformation(context, w, h),
                                createRoundedTransformation(w, h))
                                .error(R.drawable.chat_image_load_failed).dontAnimate().override(w, h).into(holder.imageView);
                    } else {
                        Glide.with(context).load(new File(path)).bitmapTransform(createRoundedTransformation(w, h))
                                .error(R.drawable
                                        .chat_image_load_failed).dontAnimate().override(w, h)
                                .into(holder.imageView);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));
    }

    /**
     * Corner value 19 and the image padding are fixed for all chat images; only width and height
     * vary.
     */
    private CustomRoundedCornersTransformation createRoundedTransformation(int w, int h) {
        return new CustomRoundedCornersTransformation(context, 19, imagePadding, w, h);
    }

    /**
     * The holder may have been rebound to another rich image while the download ran, so it is
     * loaded only if it still waits for this task.
     */
    private void loadRichImage(ChatImageBaseRichHolder holder, String taskId, String filePath) {
        if (taskId.equals(holder.taskId)) {
            Glide.with(context).load(new File(filePath)).dontAnimate().fitCenter().into(new ChatRichImageTarget
                    (holder, filePath, taskId));
        }
    }


    /**
     * On the main thread: a DONE state is cached; with no state, failed sends are left alone, a
     * missing local file is downloaded and an existing one is retried. Then the play icon reflects
     * whether this exact message object is the one now playing.
     */
    public void updateAudioState(final ChatAudioHolder holder, final IMMessage message, final FileStateInfo
            fileState, final int position) {
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (fileState != null) {
                    switch (fileState.getTransState()) {
                        case DONE:
                            fileStateCache.put(fileState.getTaskId(), fileState);
                            break;
                        default:
                            break;
                    }
                } else {
                    if(message.getDeliveryStateType()==IMMessage.DeliveryState.FILE_UPLOAD_FAILED
                            ||message.getDeliveryStateType()==IMMessage.DeliveryState.MSG_SEND_FAILED){
                    }else if (!ChatMessageActions.hasLocalFile(message)) {
                        ChatBean.getInstance().downFile(message, false);
                    } else {
                        ChatBean.getInstance().chatFailedFile(message);
                    }
                }
                IMMessage currAudio = messageHelper.getCurrentAudioMessage();
                // Compares object identity, not ids, so a replaced copy of the playing message
                // shows the play icon.
                if (audioManager.isPlaying() && currAudio != null && currAudio == message) {
                    updateAudioView(holder, message, true);
                } else {
                    updateAudioView(holder, message, false);
                }
            }
        });

    }


    /**
     * A null holder means the caller has no view at hand, so the row is found by equals and fully
     * refreshed; otherwise the length, the play or pause icon and the oval indicator are set in
     * place.
     */
    public void updateAudioView(ChatAudioHolder holder, final IMMessage message, final boolean open) {

        if (holder == null) {
            int index = messages.indexOf(message);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        } else {
            MLog.i("audioGGG "+(open?"open:":"close:") + message.getTaskId());
            holder.lengthView.setText(formatDuration(message.getElementAudio().duration));
            if (open) {
                holder.playView.setImageResource(message
                        .isSender() ? R.drawable.mc_ic_pause_right : R.drawable.mc_ic_pause_left);
            } else {
                holder.playView.setImageResource(message
                        .isSender() ? R.drawable.mc_ic_play_right : R.drawable.mc_ic_play_left);
            }
            if(speakerMode){
                holder.setOvalVisible(true);
            }else{
                // Outside speaker mode the oval shows only for messages whose deleted flag equals
                // 3.
                holder.setOvalVisible(message.getMsgIsDeleted() == 3);
            }

        }
    }

    /**
     * Whole seconds, truncated, followed by a double-quote sign: 4500 gives 4".
     */
    private String formatDuration(long l) {
        String duration;
        duration = String.valueOf(l / 1000) + "\"";
        return duration;
    }


    /**
     * The first row always shows its time; later rows only when more than 60000 passes since the
     * row above. For example, timestamps 0 and 45000 hide the second time, while 0 and 90000 show
     * it.
     */
    private void bindTime(TextView textView, int position, IMMessage message) {
        if (position > 0) {
            IMMessage lastMessage = getMessage(position - 1);
            long gap = message.getTimestamp() - lastMessage.getTimestamp();
            boolean showTime = gap > 60 * 1000;
            if (showTime) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(TimeUtil.transformMessageTime(context, message.getTimestamp()));
            } else {
                textView.setVisibility(View.GONE);
            }
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(TimeUtil.transformMessageTime(context, message.getTimestamp()));
        }
    }


    /**
     * Also empties the static bound-mid set, which affects every adapter instance; the image size
     * cache is kept.
     */
    public void clearMessages() {
        if(messages != null){
            messages.clear();
        }
        if(messageIds != null){
            messageIds.clear();
        }
        if (boundMids != null) {
            boundMids.clear();
        }
    }


    @Override
    public int getItemCount(){
        return messages == null ? 0 : messages.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a bad position; null is returned only when there is no
     * list.
     */
    private IMMessage getMessage(int position) {
        return messages != null ? messages.get(position) : null;
    }

    public void removeMessage(int position) {
        if (messages != null) {
            messages.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * @param position 传入第几行
     */
    public synchronized void insertMessages(int position, List<IMMessage> message) {
        messages.addAll(position, message);
        recordMessageIds(message);
        notifyItemRangeInserted(position, message.size());

    }

    /**
     * @param position 插入第几行
     */
    public void insertMessage(IMMessage message, int position) {
        if (messages != null) {
            messages.add(position, message);
            recordMessageId(message);
            notifyItemInserted(position);
        }
    }


    /**
     * @param index    从首部算起的第几个位置
     */
    public void insertMessagesAt(List<IMMessage> messages, int index) {
        // A null list on either side makes this a no-op instead of an exception.
        if (this.messages != null && messages != null) {
            this.messages.addAll(index, messages);
            recordMessageIds(messages);
            notifyItemRangeInserted(index, messages.size());
        }
    }

    @Override
    public int getChatItemCount() {
        return getItemCount();
    }

    @Override
    public void addSent(final IMMessage message, final boolean replace, final int insetOrChangePosition) {

        // Runs on the UI thread because the list and notifications must change there. A message
        // addressed to another chat is dropped unless it is a normal notification, as is a call
        // record whose messageType is "0".
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                message.serial();
                if (!TextUtils.isEmpty(message.getToId()) && !TextUtils.isEmpty(toId)) {
                    if (!TextUtils.equals(message.getToId(), toId) && message.getMessageType() !=
                            MessageType.MESSAGE_NOTIFICATION_NORMAL) {
                        return;
                    }
                }
                if(message.getElementMideaCall()!=null && TextUtils.equals(message.getElementMideaCall().messageType,"0")){
                    return;
                }
                if (messages != null) {
                    recordMessageId(message);
                    // Replace notifies from the position to the end of the list, so rows after it
                    // also rebind, e.g. their time headers.
                    if (replace) {
                        messages.set(insetOrChangePosition, message);
                        notifyItemRangeChanged(insetOrChangePosition, messages.size() - insetOrChangePosition);
                    } else {
                        messages.add(insetOrChangePosition, message);
                        notifyItemInserted(insetOrChangePosition);
                        if (layoutManager != null) {
                            // Scrolling waits 50 ms so the RecyclerView has laid out the inserted
                            // row first.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    layoutManager.scrollToPosition(insetOrChangePosition);
                                }
                            }, 50);

                        }
                    }

                }
            }
        });

    }

    /**
     * Only messages of the current session are refreshed, and only their read-state view is
     * redrawn. A null session id throws inside the try and is printed and ignored.
     */
    public synchronized void updateReadStatus(IMMessage message) {
        try {
            if (getSId().equals(message.getSId())) {
                message.serial();
                updateMessage(message, ChatPayLoad.READ_STATUS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void updateFileItem(String taskid) {
        // Searches from the newest row back for the first message whose task id, or one of its
        // rich text parts' task id, matches. A plain match also sets progress to 1.0 so the image
        // shows as complete. With no match the whole list is refreshed.
        synchronized (this) {
            if (!TextUtils.isEmpty(taskid)) {
                Integer index = null;
                int size = messages.size();
                boolean exist = false;
                // Newest rows are checked first, since recent downloads usually belong near the
                // bottom.
                for (int i = size - 1; i >= 0; i--) {
                    IMMessage item = messages.get(i);
                    if(item==null){
                        continue;
                    }
                    if (taskid.equals(item.getTaskId())) {
                        index = i;
                        synchronized (lock) {
                            item.setProcess(1.0F);
                        }
                        exist = true;
                        break;
                    } else {
                        List<IMMessage.ElementRichText> elementContents = item.getElementContents();
                        if (elementContents != null) {
                            for (IMMessage.ElementRichText content : elementContents) {
                                if (taskid.equals(content.taskId)) {
                                    index = i;
                                    exist = true;
                                    break;
                                }
                            }
                            if (exist) {
                                break;
                            }
                        }
                    }
                }
                if (exist) {
                    notifyItemChanged(index);
                } else {
                    notifyDataSetChanged();
                }
                MLog.i("file2 rec DONE EVENT (DOWNLOAD):"+index);
            }
        }
    }

    @Override
    public void updateRichFileItem(final String taskid, String path) {

        synchronized (this) {
            // The stack is drained while popping; holders that were rebound to another task are
            // dropped without loading.
            Stack<ChatImageBaseRichHolder> stack = richHolders.get
                    (taskid);
            if (stack != null) {
                while (!stack.isEmpty()) {
                    final ChatImageBaseRichHolder holder = stack.pop();
                    if (taskid.equals(holder.taskId)) {
                        loadRichImage(holder, taskid, path);
                    }
                }
            }
        }
    }


    @Override
    public void updateMessage(IMMessage msg) {
        this.updateMessage(msg, null);
    }

    @Override
    public void updateMessage(final IMMessage msg, final Object payload) {
        if (msg != null) {
            ConnectApplication.getInstance().runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        try {
                            recordMessageId(msg);
                            boolean updateFlag = false;
                            int index = messages.size() - 1;
                            while (index >= 0) {
                                if (msg.getId() == messages.get(index).getId()) {
                                    messages.set(index, msg);
                                    notifyItemChanged(index, payload);
                                    updateFlag = true;
                                    break;
                                }
                                index--;
                            }
                            //没有则添加
                            if (!updateFlag) {
                                // getItemCount is the end of the list, so an unknown message is
                                // added as the newest row.
                                addSent(msg, false, getItemCount());
                            }
                        } catch (Exception e) {
                            MLog.e(e);
                        }
                    }
                }
            });
        }
    }



    public void setTeamName(String name) {
    }


    public void setNickInteam(String nickInteam) {
        this.nickInteam = nickInteam;
    }

    @Override
    public String getNickInteam() {
        return nickInteam;
    }


    /**
     * Callers can seed the cache so the next bind shows a file as downloaded without a lookup.
     */
    @Override
    public void putFileCache(String taskId, FileStateInfo info) {
        if (fileStateCache != null) {
            fileStateCache.put(taskId, info);
        }
    }



    /**
     * Stable ids come from the message id, and -1 is used for a missing message.
     */
    @Override
    public long getItemId(int position) {
        IMMessage message = getMessage(position);
        return message == null ? -1 : message.getId();
    }

    /**
     * Only the first row with that id is marked and refreshed; bindHolder then flashes it once.
     */
    public void highlightMessage(int msgId) {
        //设置高亮标记，并通知刷新对应的View
        for (int i = 0; i < messages.size(); i++) {
            if (msgId == messages.get(i).getId()) {
                highlightMsgId = msgId;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Fades from 0.1 to full opacity over 300 ms, repeated 3 times in reverse, so four passes take
     * about 1200 ms. The animation is cleared when it ends so a recycled view does not keep it.
     */
    private void flashView(final View view) {
        AlphaAnimation flash = new AlphaAnimation(0.1f, 1.0f);
        flash.setDuration(300);
        flash.setRepeatCount(3);
        flash.setRepeatMode(Animation.REVERSE);
        view.setAnimation(flash);
        flash.setAnimationListener(new AlphaAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (view != null) {
                    view.setAnimation(null);
                }
            }
        });
        flash.start();
    }

    /**
     * Order: cached size by mid, then the element's width and height when both are positive, then
     * the file at path. The result is cached only when both path and mid are non-empty. For
     * example, a 4000x3000 element is sized by BitmapUtil.calcImageSize(4000, 3000) and, with a
     * path, stored under its mid.
     */
    private ImageSizeInfo resolveImageSize(IMMessage message, String path) {
        ImageSizeInfo imageSizeInfo;
        if (message == null) {
            imageSizeInfo = BitmapUtil.DEF_IMAGE_SIZE_INFO;
        } else {
            imageSizeInfo = imageSizeCache.get(message.getMid());
            if (imageSizeInfo == null) {
                if (message.getElementImage() != null
                        && message.getElementImage().width > 0
                        && message.getElementImage().height > 0) {
                    imageSizeInfo = BitmapUtil
                            .calcImageSize(
                                    message.getElementImage().width,
                                    message.getElementImage().height);
                    MLog.i("chat img displayImage ===use ElementImage width:"+imageSizeInfo.getWidth()+"  height:"+imageSizeInfo.getHeight());


                } else {
                    imageSizeInfo = BitmapUtil.calcImageSize(path);
                    MLog.i("chat img displayImage ===use path width:"+imageSizeInfo.getWidth()+"  height:"+imageSizeInfo.getHeight());

                }
                if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(message.getMid())) {
                    imageSizeCache.put(message.getMid(), imageSizeInfo);
                }
            }
        }
        return imageSizeInfo;
    }

    /**
     * 解绑传感器
     */
    /**
     * Subscriptions of this adapter's background work; dispose() ends them when the chat closes.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Every background job started here is added so dispose can stop results from reaching views
     * of a closed chat.
     */
    void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * clear() disposes the current jobs but leaves the container open, so the adapter can still
     * start new jobs after this.
     */
    public void dispose() {
        disposables.clear();
    }

    /**
     * Received messages below the last visible row, i.e. the new ones the user has not scrolled
     * to yet.
     */
    public int getUnreadCount() {
        // Needs a LinearLayoutManager to know the last visible row; any other layout manager
        // counts zero. For example, with 20 messages and row 15 last visible, received messages in
        // rows 16 to 19 are counted.
        if (!(layoutManager instanceof android.support.v7.widget.LinearLayoutManager)) {
            return 0;
        }
        int count = 0;
        int last = ((android.support.v7.widget.LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        for (int i = Math.max(last + 1, 0); i < messages.size(); i++) {
            if (!messages.get(i).isSender()) {
                count++;
            }
        }
        return count;
    }

    /**
     * No new-message count without a list to count against.
     */
    public boolean isNewMsgCountDisabled() {
        return layoutManager == null;
    }

    /**
     * Pairs with the registration in the constructor; without it the sensor keeps calling this
     * adapter after the chat closes.
     */
    public void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, proximitySensor);
        }
    }

    /**
     * A null size falls back to BitmapUtil's default; the cast assumes the image view sits inside
     * a FrameLayout.
     */
    private void applyImageSize(ImageView imageView, ImageSizeInfo sizeInfo) {
        if (imageView != null) {
            if (sizeInfo == null) {
                sizeInfo = BitmapUtil.DEF_IMAGE_SIZE_INFO;
            }

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(sizeInfo.getWidth(), sizeInfo.getHeight());
            } else {
                layoutParams.width = sizeInfo.getWidth();
                layoutParams.height = sizeInfo.getHeight();
            }

            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * A reading equal to the sensor's maximum range means nothing is near, so sound goes to the
     * speaker and the screen lock is released; anything nearer during playback switches to the
     * earpiece and turns the screen off. Switching during playback closes the current audio and
     * asks the helper to play the pending one.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];

        if (audioManager.isPlaying()) {
            if (distance == proximitySensor.getMaximumRange()) {
                audioManager.changeToSpeaker();
                releaseWakeLock();
                releaseAudio();
            } else {
                audioManager.changeToReceiver();
                acquireWakeLock();
                releaseAudio();
            }
        } else {
            // When idle, only moving away is handled, so a later play starts on the speaker.
            if (distance == proximitySensor.getMaximumRange()) {
                audioManager.changeToSpeaker();
                releaseWakeLock();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void releaseAudio() {
        audioManager.close();
        messageHelper.playPendingAudio();
    }

    /**
     * The lock is created once and reused; PROXIMITY_SCREEN_OFF turns the screen off while the
     * phone is near the face.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ChatActivity");
        }
        wakeLock.acquire();
    }

    /**
     * Turning off reference counting makes one release free the lock however many times acquire
     * ran; the field is then cleared so the next acquire creates a new lock.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.setReferenceCounted(false);
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * An empty list throws inside the try, so the result stays true, as if the last message were
     * bound.
     */
    public boolean isLastMessageBound() {
        boolean result = true;

        try {
            result = boundMids.contains(getMsgList().get(getMsgList().size() -1).getMid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Renames messages on an io thread, matching sender ids without regard to case, then refreshes
     * the whole list on the main thread. An empty id or name changes nothing.
     */
    public synchronized void updateSenderName(final String fId, final String fName) {
        addDisposable(Flowable.fromCallable(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                if (messages == null || messages.isEmpty()) {
                    return false;
                }
                for (IMMessage message : messages) {
                    if (message != null && !TextUtils.isEmpty(message.getFId()) && !TextUtils.isEmpty(fId)) {
                        if (!TextUtils.isEmpty(fName)) {
                            if (TextUtils.equals(message.getFId().toLowerCase(), fId.toLowerCase())) {
                                message.setFName(fName);
                            }
                        }
                    }
                }
                return false;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                notifyDataSetChanged();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        }));
    }
}
