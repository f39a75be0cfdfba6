/*
 * Builds and posts the app's status-bar notifications for incoming IM messages and for one-off
 * notices, and plays the matching sound and vibration. A lazily created singleton holds the
 * localized labels, a SoundPool and two counters, unreadCount and pendingSids. show(sid, message)
 * grows those counters on each message, and cancel() or the nested delete receiver clear them
 * through resetUnread(). Every message notification is posted under one id, so each one posted
 * replaces the previous one with a summary of everything unread since the last reset. A static
 * helper uses reflection to ask whether the system still lets the app post notifications.
 */
package com.branoro.bean;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.type.MainFromType;
import com.branoro.utils.GroupUtil;
import com.branoro.wrap.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBean {

    /**
     * Names of the hidden AppOpsManager method and constant that isNotificationEnabled looks up by
     * reflection.
     */
    private static final String opPostNotificationName = "OP_POST_NOTIFICATION";
    private static final String checkOpNoThrowName = "checkOpNoThrow";

    /**
     * Id that cancelNotify passes to NotificationManager.cancel; it is separate from notifyId, so
     * cancelling one leaves the other on screen.
     */
    public static final int NOTIFY_ID_LOCALTION = 12588;

    private Bitmap largeIcon;
    private SoundPool soundPool;
    private Vibrator vibrator;
    /**
     * Epoch milliseconds of the last alert; playAlert keeps alerts at least 3000 ms apart. It
     * starts at 0, so the first message alerts if sound or vibration is enabled.
     */
    private long lastSoundTime;
    /**
     * Distinct session ids that have delivered a counted message since the last reset; its size
     * decides whether the notification describes one session or summarizes several.
     */
    private Set<String> pendingSids;
    private SidManager sidManager;

    /**
     * Number of messages folded into the current notification since the last reset, counting
     * repeats from the same session.
     */
    private int unreadCount = 0;

    /**
     * Set from the package name's hash, so every message notification shares this one id and each
     * notify call replaces the one before.
     */
    private int notifyId;
    /**
     * Replaced in initSound by the id that SoundPool.load returns for the ring sound.
     */
    private int soundId = 1;

    private Context context;

    /**
     * Both show overloads request the activity PendingIntent with this code and
     * FLAG_UPDATE_CURRENT. Extras do not make PendingIntents distinct, so when two calls target
     * the same component, the later extras overwrite those held by an earlier notification still
     * on screen.
     */
    private static final int REQUEST_CODE_ACTIVITY = 0x101;
    private static final int REQUEST_CODE_DELETE = 0x102;

    /**
     * Labels resolved once at construction; show uses them as placeholder text for non-text
     * messages and to build titles.
     */
    private String locationText;
    private String imageText;
    private String fileText;
    private String audioText;
    private String connectText;
    private String singleUnreadFormat;
    private String multiUnreadFormat;
    private String inviteNoticeText;
    private String serviceNoText;
    private String telephoneText;
    private String dailyText;
    private String weeklyText;
    private String sayText;
    private String shareCommentText;
    private String taskCommentText;
    private String taskUpdateText;
    private String taskText;
    private String redPacketText;
    private String splitRedPacketText;
    private String bulletinText;
    private String videoConferenceText;

    private static NotificationBean sInstance;

    /**
     * Receives the application context from getInstance and keeps it for the singleton's lifetime,
     * for resources, system services and intents.
     */
    private NotificationBean(Context context) {
        this.context = context;
        this.locationText = context.getString(R.string.message_session_type_location);
        this.imageText = context.getString(R.string.message_session_type_image);
        this.fileText = context.getString(R.string.message_session_type_file);
        this.audioText = context.getString(R.string.message_session_type_audio);
        this.connectText = CommonApplication.getApp().getStringByName("connect");
        this.singleUnreadFormat = CommonApplication.getApp().getStringByName("mc_notification_single_unread");
        this.multiUnreadFormat = CommonApplication.getApp().getStringByName("mc_notification_mul_unread");
        this.inviteNoticeText = context.getString(R.string.message_session_invite_notice);
        this.serviceNoText = CommonApplication.getApp().getStringByName("mc_notification_service_no");
        this.telephoneText = context.getString(R.string.message_session_type_telephone);
        this.dailyText = context.getString(R.string.message_session_type_daily);
        this.weeklyText = context.getString(R.string.message_session_type_weekly);
        this.sayText = context.getString(R.string.message_session_type_say);
        this.shareCommentText = context.getString(R.string.message_session_type_share_comment);
        this.taskCommentText = context.getString(R.string.message_session_type_task_comment);
        this.taskUpdateText = context.getString(R.string.message_session_type_task_update);
        this.taskText = context.getString(R.string.message_session_type_task);
        this.redPacketText = context.getString(R.string.message_session_type_red_pack);
        this.splitRedPacketText = context.getString(R.string.message_session_type_split_redpack);
        this.bulletinText = context.getString(R.string.message_session_type_bulletin);
        this.videoConferenceText = context.getString(R.string.message_session_type_video_conference);

        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Must run before any show call reaches playAlert, which uses soundPool without a null
        // check.
        initSound();

        this.sidManager = MIMClient.getManager(SidManager.class);
        this.pendingSids = new HashSet<>();
        notifyId = context.getPackageName().hashCode();
    }

    /**
     * Created on first use from the application context, then shared by every caller,
     * NotificationDelReceiver included.
     */
    public static NotificationBean getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationBean(CommonApplication.getAppContext());
        }
        return sInstance;
    }

    /**
     * Builds a single-stream SoundPool on the music stream, using the Builder API from Lollipop on
     * and the deprecated constructor before it. load returns an id at once while the ring sound
     * decodes in the background, so a play call made before decoding finishes may produce no
     * sound.
     */
    @SuppressWarnings("deprecation")
    private void initSound() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(1);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            soundPool = builder.build();
            soundId = soundPool.load(context, R.raw.ring, 1);
        } else {
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            soundId = soundPool.load(context, R.raw.ring, 1);
        }
    }

    /**
     * Filters the message and plays the alert. Only when the application reports isLock() does it
     * fold the message into the counters and repost the single summary notification; otherwise
     * only the alert happens and the counters stay untouched.
     */
    public void show(String sid, IMMessage message) {
        // Three cases return before any alert: message notifications turned off in settings, chat
        // messages of the task-notice or task-management subtypes, and P2P red-packet tips.
        if(!SettingBean.getInstance().isNotifyMessageEnableByCacheInfo()){
            return;
        } else if (message.getMessageType() == MessageType.MESSAGE_CHAT && (message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASK_NOTICE
                || message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TASKMNG)) {
            return;
        } else if (message.getMessageType() == MessageType.MESSAGE_NOTIFICATION_NORMAL
                && message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP) {
            return;
        }

        //播放声音
        playAlert();

        // Defaults kept when no branch below sets them: no title, empty text and a service-number
        // sid of 0.
        String contentTitle = null;
        String contentText = "";
        String singleChatName = null;
        int aNoServiceNoSid = 0;
        // Stays null unless exactly one session is pending with plain display on; the click intent
        // below chooses its target from it.
        SidType aSidType = null;

        // Everything from here on runs only when isLock() is true.
        if (CommonApplication.getAppContext().isLock()) {
            message.serial();
            unreadCount++;
            pendingSids.add(sid);

            // Worked example: three messages from one contact give pendingSize 1 and unreadCount
            // 3, titled with singleUnreadFormat and the sender's name. A fourth message from a
            // second session gives pendingSize 2, with multiUnreadFormat filled with 2 sessions
            // and 4 messages.
            int pendingSize = pendingSids.size();
            // showMessagePlain() chooses between naming the session and its content, and showing
            // only a generic unread count under connectText.
            if (SettingBean.getInstance().showMessagePlain() && pendingSize > 0) {
                if (pendingSize == 1) {
                    SidType sidType = sidManager.getType(sid);
                    // Sets the title from the session kind; sid types not listed here leave the
                    // title null and the text empty.
                    switch (sidType) {
                        case GROUPCHAT:
                            contentText = "";
                            singleChatName = SessionBean.getInstance().getTeamInfo(sid).getName();
                            contentTitle = String.format(singleUnreadFormat, singleChatName, unreadCount);
                            break;
                        case CONTACT:
                            contentText = "";
                            singleChatName = SessionBean.getInstance().getFName(message);
                            contentTitle = String.format(singleUnreadFormat, singleChatName, unreadCount);
                            break;
                        case SERVICE_NO:
                            contentTitle = message.getFName();
                            // The service-number body is JSON whose title becomes the text. If it
                            // cannot be parsed, the text stays empty and aNoServiceNoSid stays 0.
                            try {
                                JSONObject body = new JSONObject(message.getBody());
                                contentText = body.optString("title");

                                // Prefer the summary of the first message in the list when available
                                try {
                                    String title = contentText;
                                    // The data string is parsed for msgList[0].summary only when
                                    // it contains sourceType; any failure there, such as a missing
                                    // list, keeps the plain title.
                                    if (body.optString("data").contains("sourceType")) {
                                        String titleTemp = new JSONObject(body.optString("data")).optJSONArray("msgList").getJSONObject(0).optString("summary");
                                        if (!TextUtils.isEmpty(titleTemp)) {
                                            title = titleTemp;
                                        }
                                    }
                                    contentText = title;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // optInt returns 0 when the body has no usable sid. This value,
                                // not the session sid, becomes the sid extra for
                                // ServiceChatActivity.
                                aNoServiceNoSid = body.optInt("sid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case GROUP_NOTICE:
                            contentText = "";
                            String name = "";
                            // A body that is not JSON leaves the name empty, giving the notice
                            // label followed by a bare colon.
                            try {
                                name = new JSONObject(message.getBody()).optString("name");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            contentTitle = inviteNoticeText + ":" + name;
                            break;
                    }

                    aSidType = sidType;
                    // This message-type switch runs after the session switch. For the listed
                    // subtypes it overwrites the text set above; unlisted subtypes keep that text.
                    MessageType msgType = message.getMessageType();
                    if (msgType == MessageType.MESSAGE_CHAT) {
                        switch (message.getMessageSubType()) {
                            case MESSAGE_CHAT_COMMON:
                            case MESSAGE_CHAT_TOMAN:
                                contentText = message.getBody();
                                break;
                            case MESSAGE_CHAT_IMAGE:
                                contentText = imageText;
                                break;
                            case MESSAGE_CHAT_AUDIO:
                                contentText = audioText;
                                break;
                            case MESSAGE_CHAT_LOCATION:
                                contentText = locationText;
                                break;
                            case MESSAGE_CHAT_TELEPHONE:
                                contentText = telephoneText;
                                break;
                            case MESSAGE_CHAT_FILE:
                                contentText = fileText;
                                break;
                            case MESSAGE_CHAT_RICHTEXT:
                                // Rich text adds the text of each text or remind element, and the
                                // image label for each image element, to the current text; other
                                // element types add nothing.
                                List<IMMessage.ElementRichText> elementRichTextList = message.getElementContents();
                                if (elementRichTextList != null && !elementRichTextList.isEmpty()) {
                                    for (IMMessage.ElementRichText richText : elementRichTextList) {

                                        switch (richText.type) {
                                            case "text":
                                            case "remind":
                                                contentText += richText.text;
                                                break;
                                            case "image":
                                                contentText += imageText;
                                                break;
                                        }
                                    }
                                } else {
                                    //如果富文本使用公共放法取不到内容，则显示 “[富文本]”
                                    contentText = "[富文本]";
                                }

                                break;
                            case MESSAGE_CHAT_RED_PACKET:
                                contentText = redPacketText;
                                break;
                            case MESSAGE_CHAT_BULLETIN:
                                contentText = bulletinText;
                                break;

                            case MESSAGE_CHAT_VIDEO_CONFERENCE:
                                contentText = videoConferenceText;
                                break;
                        }

                        //判断消息来源：单聊、群聊、服务号等
                        switch (sidManager.getType(sid)) {
                            case GROUPCHAT:
                                // In group chats the sender name is prefixed, so sender name N and
                                // text hi become N:hi.
                                contentText = String.format("%s:%s", message.getFName(), contentText);
                                break;
                        }
                    } else if (msgType == MessageType.MESSAGE_NOTIFICATION_GROUP) {
                        switch (message.getMessageSubType()) {
                            case MESSAGE_NOTIFICATION_GROUP_BULLETIN_ADDED:
                                contentText = bulletinText;
                                break;
                            default:
                                // Every group notification other than an added bulletin takes its
                                // text from GroupUtil.getNotice.
                                contentText = GroupUtil.getNotice(context, message);
                                break;
                        }
                    } else if (msgType == MessageType.MESSAGE_NOTIFICATION_NORMAL) {
                        switch (message.getMessageSubType()) {
                            case MESSAGE_NOTIFICATION_NORMAL_P2P_RED_PACKET_TIP: {
                                contentText = String.format(context.getString(R.string.message_session_type_split_redpack), message.getFName() == null ? "" : message.getFName(), CommonApplication.getApp().getStringByName("you"));
                                break;
                            }
                        }
                    }
                } else if (pendingSize > 1) {
                    // With several sessions pending, no single session applies, so the type is
                    // cleared and a tap opens the main screen.
                    aSidType = null;
                    contentTitle = connectText;
                    contentText = String.format(multiUnreadFormat, pendingSids.size(), unreadCount);
                }
            } else {
                // With plain display off, the text carries only the unread count and aSidType
                // stays null, so a single pending session is routed by the fallback below.
                contentTitle = connectText;
                contentText = String.format(context.getString(R.string.you_got_unread_message), unreadCount);
            }

            Intent clickIntent = null;

            // Routes the tap: several sessions open the main activity and clear the activities
            // above it, while one known session opens its own screen.
            if (pendingSize > 1) {
                ComponentName componentName = new ComponentName(context, "com.branoro.activity.MainActivity");

                clickIntent = new Intent();
                clickIntent.setComponent(componentName);
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                clickIntent.putExtra("from", MainFromType.NOTIFICATION);
                clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if (aSidType != null) {
                switch (aSidType) {
                    case SERVICE_NO:
                        clickIntent = new Intent(context, ServiceChatActivity.class);
                        clickIntent.putExtra("sid", aNoServiceNoSid);
                        break;
                    case GROUP_NOTICE:
                        clickIntent = new Intent();
                        clickIntent.setComponent(new ComponentName(context, "com.branoro.activity.GroupNoticeActivity"));
                        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        clickIntent.putExtra("sid", sid);
                        clickIntent.putExtra("from", MainFromType.NOTIFICATION);
                        break;
                    default:
                        clickIntent = new Intent();
                        clickIntent.setComponent(new ComponentName(context, "com.branoro.activity.ChatActivity"));
                        clickIntent.putExtra("sid", sid);
                        clickIntent.putExtra("from", "notification");
                        clickIntent.putExtra("name", singleChatName);
                        clickIntent.putExtra("uid", SessionBean.getInstance().getUid(message));
                        break;
                }

                // setFlags replaces whatever flags the case above set, leaving only
                // FLAG_ACTIVITY_NEW_TASK.
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // Fallback when no target was chosen, which happens with plain display off and one
            // pending session: the chat screen, with the sender's name taken from the message.
            if (clickIntent == null) {
                clickIntent = new Intent();
                clickIntent.setComponent(new ComponentName(context, "com.branoro.activity.ChatActivity"));
                clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                clickIntent.putExtra("sid", sid);
                clickIntent.putExtra("from", "notification");
                clickIntent.putExtra("name", SessionBean.getInstance().getFName(message));
                clickIntent.putExtra("uid", SessionBean.getInstance().getUid(message));
            }

            final PendingIntent activity = PendingIntent.getActivity(context, REQUEST_CODE_ACTIVITY, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Dismissing the notification sends this broadcast, which resets the counters so the
            // next message starts a new count.
            Intent deleteIntent = new Intent();
            deleteIntent.setClass(context, NotificationDelReceiver.class);
            deleteIntent.setAction(NotificationDelReceiver.ACTION_DELETE_NOTIFICATION);
            final PendingIntent delete = PendingIntent.getBroadcast(context, REQUEST_CODE_DELETE, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Priority 2 is NotificationCompat's maximum priority. The vibration pattern set here
            // is replaced below only when vibration is enabled and permitted, and the light blinks
            // green, 3000 ms on and 3000 ms off.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_statusbar)
                    .setLargeIcon(getLargeIcon())
                    .setContentTitle((CharSequence) contentTitle)
                    .setContentText((CharSequence) contentText)
                    .setOnlyAlertOnce(false)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(contentText)
                    .setContentIntent(activity)
                    .setDeleteIntent(delete)
                    .setPriority(2)
                    .setVibrate(new long[]{0L})
                    .setLights(Color.GREEN, 3000, 3000);

            if (SettingBean.getInstance().isMessageVoiceEnableByCacheInfo()) {
                // Points at the same raw ring resource that playAlert plays, as an
                // android.resource URI built from the package name and the resource id.
                builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.ring));
            }

            if (SettingBean.getInstance().isMessageVibrateEnableByCacheInfo()
                    && android.support.v4.content.PermissionChecker.checkSelfPermission(context, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                builder.setVibrate(new long[]{500L});
            }

            Notification notification = builder.build();

            notification.deleteIntent = delete;

            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId, notification);
        }
    }

    /**
     * Posts a standalone notification under the caller's id that opens the main activity;
     * FLAG_NO_CLEAR keeps it through a clear-all. It leaves unreadCount and pendingSids alone, but
     * it attaches the same delete broadcast as message notifications, and that broadcast resets
     * the message counters when sent.
     */
    public void show(String title, String text, int id) {
        ComponentName componentName = new ComponentName(context, "com.branoro.activity.MainActivity");

        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", MainFromType.NOTIFICATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final PendingIntent activity = PendingIntent.getActivity(context, REQUEST_CODE_ACTIVITY, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent deleteIntent = new Intent();
        deleteIntent.setClass(context, NotificationDelReceiver.class);
        deleteIntent.setAction(NotificationDelReceiver.ACTION_DELETE_NOTIFICATION);
        final PendingIntent delete = PendingIntent.getBroadcast(context, REQUEST_CODE_DELETE, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notify = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_statusbar)
                .setLargeIcon(getLargeIcon())
                .setContentTitle((CharSequence) title)
                .setContentText((CharSequence) text)
                .setOnlyAlertOnce(false)
                .setWhen(System.currentTimeMillis())
                .setTicker(text)
                .setContentIntent(activity)
                .setPriority(2)
                .setDeleteIntent(delete)
                .build();
        notify.deleteIntent = delete;
        notify.flags |= Notification.FLAG_NO_CLEAR;

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notify);
    }

    /**
     * Removes the message notification and clears the counters, so the next message is counted
     * from one again.
     */
    public void cancel() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
        resetUnread();
    }


    /**
     * Removes only the notification posted under NOTIFY_ID_LOCALTION; the counters are not
     * touched.
     */
    public void cancelNotify() {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID_LOCALTION);
    }

    /**
     * Loads the launcher icon at the dimension-resource size through Glide's blocking get(), so
     * the calling thread waits until decoding finishes. On interruption or failure, the launcher
     * drawable's bitmap is used instead and kept in largeIcon, which later calls then return
     * without loading.
     */
    private Bitmap getLargeIcon() {
        if (largeIcon == null) {
            int height = (int) context.getResources().getDimension(R.dimen.notification_large_icon_height);
            int width = (int) context.getResources().getDimension(R.dimen.notification_large_icon_width);
            try {
                return Glide.with(context).load(Integer.valueOf(R.drawable.ic_launcher))
                        .asBitmap()
                        .into(height, width)
                        .get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                largeIcon = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
            }
        }
        return largeIcon;
    }

    /**
     * Allows one alert per 3000 ms: messages at 0, 1000 and 3500 ms alert at 0 and 3500 only. The
     * timestamp still moves forward when sound and vibration are both off.
     */
    private void playAlert() {
        long now = System.currentTimeMillis();
        if (now - lastSoundTime >= 3000L) {
            if (SettingBean.getInstance().isMessageVoiceEnableByCacheInfo()) {
                // Plays at full volume on both channels, with priority 1, no loop and normal rate.
                soundPool.play(soundId, 1, 1, 1, 0, 1);
            }
            // Vibrates for 500 ms only when the setting is on and the VIBRATE permission is
            // granted.
            if (SettingBean.getInstance().isMessageVibrateEnableByCacheInfo()
                    && android.support.v4.content.PermissionChecker.checkSelfPermission(context, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                vibrator.vibrate(500);
            }
            lastSoundTime = now;
        }
    }

    /**
     * 重置未读消息变量
     */
    private void resetUnread() {
        // Called by cancel() and by NotificationDelReceiver.
        unreadCount = 0;
        pendingSids.clear();
    }

    /**
     * From KitKat on, asks AppOpsManager.checkOpNoThrow through reflection whether the
     * notification op is MODE_ALLOWED for this app's uid and package, and returns false if any of
     * the reflection exceptions caught below occurs. Below KitKat it returns true without
     * checking.
     */
    public static boolean isNotificationEnabled(Context context) {
        boolean isEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            long currentTimeMillis = System.currentTimeMillis();
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(checkOpNoThrowName, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(opPostNotificationName);

                // The field is static, so the argument to get is ignored and the constant's int op
                // code is read.
                int value = (Integer) opPostNotificationValue.get(Integer.class);
                isEnabled = ((int) checkOpNoThrowMethod.invoke(appOpsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
                // Logs how long the reflective check took, along with the result.
                MLog.d("isNotificationEnabled cost:" + (System.currentTimeMillis() - currentTimeMillis)+"ms,"+isEnabled);
                return isEnabled;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Reached only after one of the caught exceptions.
            isEnabled = false;
        }
        return isEnabled;
    }

    /**
     * Receives the delete broadcast built by both show overloads; getInstance may create the bean
     * here if none exists yet.
     */
    public static class NotificationDelReceiver extends BroadcastReceiver {
        public static final String ACTION_DELETE_NOTIFICATION = "delete";

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent, or one with any other action, is ignored.
            if (intent != null && TextUtils.equals(ACTION_DELETE_NOTIFICATION, intent.getAction())) {
                MLog.d("NotificationDelReceiver#Action:" + ACTION_DELETE_NOTIFICATION);
                NotificationBean.getInstance().resetUnread();
            }
        }
    }
}
