/*
 * Builds a fixed lookup table, keyed by subscriber class, of the event-handler methods that the
 * app's EventBus subscribers declare. Each entry gives the method name, the event type it takes,
 * the thread it runs on and, for some, a priority and a sticky flag. When an object registers,
 * EventBus's method finder asks getSubscriberInfo for its class and uses these descriptors instead
 * of scanning the class by reflection. The static initializer fills the map once through putIndex,
 * and nothing writes to it afterwards. Each descriptor has to match a handler declared on that
 * exact class, so renaming or retyping a handler means editing its entry here too.
 */
package com.branoro.eventbus;

import com.branoro.ConnectApplication;
import com.branoro.activity.AidActivity;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.ChatFileActivity;
import com.branoro.activity.ChatSettingActivity;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.activity.GroupAndDiscussionActivity;
import com.branoro.activity.GroupAnnouncementActivity;
import com.branoro.activity.GroupCallActivity;
import com.branoro.activity.GroupJoinActivity;
import com.branoro.activity.GroupMemberActivity;
import com.branoro.activity.GroupNoticeActivity;
import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.McBaseActivity;
import com.branoro.activity.ModuleDetailActivity;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.activity.OpenTeamWorkActivity;
import com.branoro.activity.OrganizationActivity;
import com.branoro.activity.PhotoViewerActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.activity.SettingAboutActivity;
import com.branoro.activity.SettingLockActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.adapter.OrganizationGroupsAdapter;
import com.branoro.bean.CallBean;
import com.branoro.bean.LinkBean;
import com.branoro.commonui.event.GNetTangEvent;
import com.branoro.commonui.event.MeetingAddEvent;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.event.AudioAutoPlayEvent;
import com.branoro.event.ChatClearTopEvent;
import com.branoro.event.FoundCountEvent;
import com.branoro.event.RefreshAppBadgeEvent;
import com.branoro.events.AccessChangeEvent;
import com.branoro.events.AidSessionRemoveEvent;
import com.branoro.events.AtUserEvent;
import com.branoro.events.BottomBarEvent;
import com.branoro.events.ChatAtEvent;
import com.branoro.events.ChatItemViewEvent;
import com.branoro.events.ClearSessionEvent;
import com.branoro.events.ConnectEvent;
import com.branoro.events.ConnectionChangeEvent;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.FinishEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.LoginEventMc;
import com.branoro.events.McLoginEvent;
import com.branoro.events.MessageScrollEvent;
import com.branoro.events.MessageSetReadEvent;
import com.branoro.events.MideaCallMessageEvent;
import com.branoro.events.MsgUpdateRemindEvent;
import com.branoro.events.MuteEvent;
import com.branoro.events.NewMsgCountEvent;
import com.branoro.events.ReGetTeamsEvent;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.events.RecallEvent;
import com.branoro.events.RefreshExtInfoEvent;
import com.branoro.events.RefreshGroupNoticeEvent;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.events.RefreshLanguageEventMc;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.events.RefreshThemeEventMc;
import com.branoro.events.RefreshWebEvent;
import com.branoro.events.ReplyCreateEvent;
import com.branoro.events.SelectGroupCallEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.events.SessionClearEvent;
import com.branoro.events.ShowLoadingDialogEvent;
import com.branoro.events.SyncOrganizationEvent;
import com.branoro.events.TimeZoneChangeEvent;
import com.branoro.events.TitleBarEvent;
import com.branoro.events.ToChatSettingEvent;
import com.branoro.events.UpdateTabUnreadEvent;
import com.branoro.events.VcardContactEvent;
import com.branoro.events.VideoConferenceReceiveEvent;
import com.branoro.events.WalletEvent;
import com.branoro.fragment.AppFragment;
import com.branoro.fragment.AppStoreFragment;
import com.branoro.fragment.CallRecordFragment;
import com.branoro.fragment.ChatFragment;
import com.branoro.fragment.ChatRecordFileFragment;
import com.branoro.fragment.ChatRecordImageFragment;
import com.branoro.fragment.ContactGroupFragment;
import com.branoro.fragment.FoundWebFragment;
import com.branoro.fragment.GroupFragment;
import com.branoro.fragment.GroupMemberListChooserFragment;
import com.branoro.fragment.HomeFragment;
import com.branoro.fragment.McBaseAccessFragment;
import com.branoro.fragment.MeFragment;
import com.branoro.fragment.SessionFragment;
import com.branoro.fragment.SessionMessageFragment;
import com.branoro.fragment.SessionTeamFragment;
import com.branoro.im.sdk.events.AddTeamManagerEvent;
import com.branoro.im.sdk.events.ApplyTeamEvent;
import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.CacheInfoEvent;
import com.branoro.im.sdk.events.FileErrorEvent;
import com.branoro.im.sdk.events.FilePauseEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.FileTransFileInfoEvent;
import com.branoro.im.sdk.events.FileTransProcessEvent;
import com.branoro.im.sdk.events.GetTeamBulletinEvent;
import com.branoro.im.sdk.events.GetTeamInfoEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.GroupBulletAddEvent;
import com.branoro.im.sdk.events.GroupCreatorChangedEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.GroupListEvent;
import com.branoro.im.sdk.events.HeartBeatEvent;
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
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.LogoutEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdateAppEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.receiver.ConnectionChangeReceiver;
import com.branoro.service.ConnectService;
import com.branoro.serviceno.rest.ServiceSearchResult;
import com.branoro.web.WebServiceConnectEvent;
import com.branoro.widget.MideaGlideImageView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

/**
 * Holds no instance state: every instance answers from the same static map, so any number of
 * instances give identical results. Implementing SubscriberInfoIndex is what lets EventBus's
 * builder accept it as an index, and the table is consulted only by an EventBus instance built
 * with it. Any other instance locates handlers by reflection alone.
 */
public class ConnectEventBusIndex implements SubscriberInfoIndex {
    /**
     * Maps a subscriber class to the SimpleSubscriberInfo describing its handlers. Keys are
     * compared by exact Class identity, so a subclass does not inherit its parent's entry through
     * this map; EventBus looks up each class in a subscriber's hierarchy separately. The map is
     * written only inside the static block below and is only read after class initialization.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        // Must run before the first putIndex call, because putIndex writes straight into this
        // field. Moving any putIndex call above this line would throw a NullPointerException
        // during class initialization, and the class would then fail to load for every later
        // caller.
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // Each entry pairs a subscriber class with true for the library's check-superclass flag
        // and an array of method descriptors. A three-argument descriptor leaves priority at 0 and
        // sticky off, so these handlers only see events posted after registration. All three
        // methods share the name onEvent and are told apart by their parameter type, so each must
        // be an overload declared on GroupJoinActivity that takes exactly that event class.
        // ThreadMode.MAIN makes EventBus call them on the Android main thread, and it queues the
        // call when the post comes from another thread.
        putIndex(new SimpleSubscriberInfo(GroupJoinActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", GetTeamInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TeamJoinEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", ApplyTeamEvent.class, ThreadMode.MAIN),}));
        /** 关系链分组界面 */
        putIndex(new SimpleSubscriberInfo(ContactGroupFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", ContactChangeEvent.AddContactEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", ContactChangeEvent.RemoveContactEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),}));
        /** 组织架构 */
        putIndex(new SimpleSubscriberInfo(OrganizationActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", SyncOrganizationEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),}));
        /** 团队公告 */
        putIndex(new SimpleSubscriberInfo(GroupAnnouncementActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", GetTeamBulletinEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GroupBulletAddEvent.class, ThreadMode.MAIN),}));
        /** 团聊聊天设置界面 */
        putIndex(new SimpleSubscriberInfo(ChatSettingActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TeamMemberAddEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", AddTeamManagerEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RemoveTeamManagerEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GetTeamInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TeamInfoChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GroupCreatorChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RecModeChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GroupBulletAddEvent.class, ThreadMode.MAIN),}));
        // The nested subscriber is a key separate from ModuleWebActivity itself, which has its own
        // entry further down, so registering the activity does not register this helper. The
        // five-argument form sets priority 0 and sticky true. When the helper registers, EventBus
        // immediately delivers the most recent WebServiceConnectEvent sent with postSticky, if one
        // is held, so a connection that completed before registration is still seen.
        putIndex(new SimpleSubscriberInfo(ModuleWebActivity.ModuleWebServiceEventSubscriber.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", WebServiceConnectEvent.class, ThreadMode.MAIN, 0, true),}));
        /** 组织架构adapter */
        putIndex(new SimpleSubscriberInfo(OrganizationGroupsAdapter.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEventMainThread", ConnectEvent.GroupDeleteEvent.class, ThreadMode.MAIN),}));
        /** 首页 */
        putIndex(new SimpleSubscriberInfo(HomeFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", RefreshHomeUnreadEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RefreshAppBadgeEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.BACKGROUND, 0, true),
                new SubscriberMethodInfo("onEvent", FoundCountEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("onEvent", BottomBarEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", UpdateTabUnreadEvent.class, ThreadMode.BACKGROUND),}));
        /** 聊天界面 */
        putIndex(new SimpleSubscriberInfo(ChatFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", ClearSessionEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MessageSentEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MessageReceivedEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEvent", MessageReadStatusChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MessageMineReadEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEvent", MessageScrollEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEvent", TimeZoneChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", AudioAutoPlayEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", ChatItemViewEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MessageSentErrorEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MdEvent.MessageClearEvent.class, ThreadMode.MAIN),}));
        /** 团聊界面 */
        putIndex(new SimpleSubscriberInfo(GroupFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEventGroupRefresh", GroupListEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTeamQuitEvent", TeamQuitEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onTeamLoadError", TeamLoadedFailedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),}));
        /** 模块容器界面 */
        putIndex(new SimpleSubscriberInfo(ModuleWebActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", UpdatingMapLocationEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RefreshWebEvent.class, ThreadMode.MAIN),}));
        /** 开启团队协作 */
        putIndex(new SimpleSubscriberInfo(OpenTeamWorkActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", UpdateTeamTaskmngEvent.class, ThreadMode.MAIN),}));
        /** 发现聊天消息中链接意图处理 */
        putIndex(new SimpleSubscriberInfo(LinkBean.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", MideaLinkMovementMethod.OnWebLinkClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MideaLinkMovementMethod.OnEmailClickEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MideaLinkMovementMethod.OnPhoneClickEvent.class, ThreadMode.MAIN),}));
        /** 应用商店 */
        putIndex(new SimpleSubscriberInfo(AppStoreFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventMainThread", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),}));
        /** 网络连接监听 */
        putIndex(new SimpleSubscriberInfo(ConnectionChangeReceiver.NetworkDialogHelper.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", ConnectionChangeEvent.class, ThreadMode.MAIN),}));
        /** 群组和讨论 */
        putIndex(new SimpleSubscriberInfo(GroupAndDiscussionActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),}));
        /** 搜索 */
        putIndex(new SimpleSubscriberInfo(SearchActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", ServiceSearchResult.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", FinishEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),}));
        /** 会话消息界面 */
        putIndex(new SimpleSubscriberInfo(SessionMessageFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", TeamCreatedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.MAIN, 4, true),
                new SubscriberMethodInfo("onEvent", PassTeamApplyEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEvent", RejectTeamApplyEvent.class, ThreadMode.BACKGROUND),}));
        /** 查看原多媒体以及转发后展示 */
        putIndex(new SimpleSubscriberInfo(PhotoViewerActivity.TransferEventListener.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEventPre", FileTransFileInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventLoading", FileTransProcessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventDone", FileTransDoneEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventError", FileErrorEvent.class, ThreadMode.MAIN),}));
        /** 群公告 */
        putIndex(new SimpleSubscriberInfo(GroupNoticeActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", RefreshGroupNoticeEvent.class, ThreadMode.MAIN),}));
        /** 查看原多媒体以及转发后展示 */
        putIndex(new SimpleSubscriberInfo(PhotoViewerActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", MessageRecallEvent.class, ThreadMode.BACKGROUND),}));
        /** 会话文件管理器 */
        putIndex(new SimpleSubscriberInfo(ChatFileActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", FilePauseEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEvent", FileTransProcessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", FileErrorEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", FileTransDoneEvent.class, ThreadMode.MAIN),}));
        // Like LinkBean above, a plain bean class registers as a subscriber here. The last
        // descriptor uses the two-argument constructor, which means ThreadMode.POSTING, priority 0
        // and not sticky. Its SelectGroupCallEvent handler therefore runs synchronously on
        // whatever thread posts the event, and a post from a worker thread runs it off the main
        // thread, where views must not be touched. The call-message descriptor uses BACKGROUND: a
        // post from the main thread is handed to EventBus's background thread, while a post from a
        // worker runs directly on that worker.
        putIndex(new SimpleSubscriberInfo(CallBean.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", GNetTangEvent.SingleChatEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GNetTangEvent.GroupChatEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GNetTangEvent.GroupMemberAddEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GNetTangEvent.SingleChangeGroupEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MideaCallMessageEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEvent", SelectGroupCallEvent.class),}));
        /** V卡界面 */
        putIndex(new SimpleSubscriberInfo(VCardActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", RefreshExtInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", ContactChangeEvent.ChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", VcardContactEvent.class, ThreadMode.MAIN),}));
        /** 我的 */
        putIndex(new SimpleSubscriberInfo(MeFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", McLoginEvent.class, ThreadMode.POSTING, 0, true),
                new SubscriberMethodInfo("onEvent", RefreshExtInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", WalletEvent.class, ThreadMode.MAIN),}));
        /** 团聊  群语音 邀请页面 */
        putIndex(new SimpleSubscriberInfo(GroupCallActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),}));
        /** 会话记录界面 */
        putIndex(new SimpleSubscriberInfo(SessionFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", SessionUpdateReadEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEvent", MessageMineReadEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEvent", MessageSetReadEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEvent", SessionChangeEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEvent", SessionClearEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MuteEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TimeZoneChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", HeartBeatEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RecModeChangeEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEvent", AidSessionRemoveEvent.class, ThreadMode.BACKGROUND),}));
        /** 模块界面 */
        putIndex(new SimpleSubscriberInfo(AppFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEventMainThread", MdEvent.RefreshModuleEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventMainThread", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RefreshModuleTaskCountEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),}));
        /** Web应用界面 */
        putIndex(new SimpleSubscriberInfo(FoundWebFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TitleBarEvent.class, ThreadMode.MAIN, 0, true),}));
        // Uses four distinct method names rather than overloads, one for each file-transfer stage:
        // info before the transfer, progress, completion and error. The photo viewer's transfer
        // listener has the same four names and event types. EventBus delivers every posted event
        // of a type to every registered subscriber of that type, so any matching to a particular
        // file has to happen inside the handlers.
        putIndex(new SimpleSubscriberInfo(MideaGlideImageView.FileEventListener.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEventPre", FileTransFileInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventLoading", FileTransProcessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventDone", FileTransDoneEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventError", FileErrorEvent.class, ThreadMode.MAIN),}));
        /** 会话通话记录界面 */
        putIndex(new SimpleSubscriberInfo(CallRecordFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", MessageReceivedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MessageSentEvent.class, ThreadMode.MAIN),}));
        // GetTeamMembersEvent has several subscribers in this table, all on MAIN at priority 0:
        // the announcement, chat-setting, team-work, group-call and member screens as well as this
        // chooser. Equal priorities leave their order to registration. EventBus places a new
        // subscriber after existing ones of the same priority, so the screen that registered first
        // runs first, and raising one priority here is the way to force an order.
        putIndex(new SimpleSubscriberInfo(GroupMemberListChooserFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),}));
        /** 登录界面 */
        putIndex(new SimpleSubscriberInfo(LoginActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.MAIN, 6, true),}));
        /** 模块详情 */
        putIndex(new SimpleSubscriberInfo(ModuleDetailActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", RefreshModuleChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RefreshModuleFailEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEventMainThread", RefreshModuleProgressEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),}));
        // Keyed on the base access fragment class itself. The descriptor is resolved with
        // getDeclaredMethod on this exact class, so onEvent(AccessChangeEvent) has to be declared
        // in McBaseAccessFragment and not merely inherited. A registering subclass is looked up
        // under its own class first and then under this one as EventBus walks up the hierarchy.
        putIndex(new SimpleSubscriberInfo(McBaseAccessFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", AccessChangeEvent.class, ThreadMode.MAIN),}));
        /** 聊天界面 */
        putIndex(new SimpleSubscriberInfo(ChatActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", ChatAtEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", ToChatSettingEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TeamInfoChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", AtUserEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MessageReadStatusChangeEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MessageHasReadEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEvent", RecallEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MsgUpdateRemindEvent.class),
                new SubscriberMethodInfo("onEvent", RefreshOnlineStatusEvent.class, ThreadMode.MAIN, 3, false),
                new SubscriberMethodInfo("onEvent", MdEvent.MessageClearEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", ReplyCreateEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onNewMsgCount", NewMsgCountEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", ChatItemViewEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", ChatClearTopEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MeetingAddEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", com.branoro.im.sdk.events.MessageInputtingEvent.class, ThreadMode.MAIN),}));
        /** 联系人选择器 */
        putIndex(new SimpleSubscriberInfo(ContactChooserActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", MessageSentEvent.class, ThreadMode.MAIN),}));
        // This image record fragment subscribes only to FileTransDoneEvent, on MAIN, so it learns
        // when a transfer finishes but hears nothing of progress, pause or errors. The file record
        // fragment entry further down is the one that also takes progress and pause events. Adding
        // those here needs matching overloads declared on this fragment.
        putIndex(new SimpleSubscriberInfo(ChatRecordImageFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", FileTransDoneEvent.class, ThreadMode.MAIN),}));
        /** 主界面 */
        putIndex(new SimpleSubscriberInfo(MainActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", RefreshThemeEventMc.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RefreshLanguageEventMc.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", LoginEventMc.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TeamLoadedFailedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.MAIN, 5, true),
                new SubscriberMethodInfo("onEvent", LogoutEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MdEvent.GetUserInfoEvent.class, ThreadMode.BACKGROUND, 0, true),
                new SubscriberMethodInfo("onEvent", MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", DownloadInterruption.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MdEvent.RefreshLanguageEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", CacheInfoEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", UpdateAppEvent.class),
                new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class),}));
        /** 团队会话界面 */
        putIndex(new SimpleSubscriberInfo(SessionTeamFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", TeamLoadedEvent.class, ThreadMode.MAIN, 0, true),
                new SubscriberMethodInfo("onEvent", TeamInfoChangeEvent.class, ThreadMode.MAIN),}));
        // AidSessionRemoveEvent is also handled by SessionFragment, but on BACKGROUND there. With
        // different thread modes the two handlers are not ordered by priority, so the session
        // fragment's handler may run on a worker thread while this one is still queued for the
        // main thread. Code that depends on both having run must not assume either order.
        putIndex(new SimpleSubscriberInfo(AidActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", AidSessionRemoveEvent.class, ThreadMode.MAIN),}));
        /** 群成员管理 */
        putIndex(new SimpleSubscriberInfo(GroupMemberActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", AddTeamManagerEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", RemoveTeamManagerEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TeamQuitEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GroupCreatorChangedEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GetTeamMembersEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", GroupDismissEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TeamMemberAddEvent.class, ThreadMode.MAIN),}));
        // Keyed on the base activity class, so a registering subclass gets this loading-dialog
        // handler when EventBus walks up from the subclass to here. That works only while the
        // handler stays declared on McBaseActivity itself, because the method is resolved with
        // getDeclaredMethod on the keyed class. The check-superclass flag is true here as in every
        // entry, so the walk may continue past this class.
        putIndex(new SimpleSubscriberInfo(McBaseActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", ShowLoadingDialogEvent.class, ThreadMode.MAIN),}));
        // AuthEvent has five subscribers, all sticky, with priorities LoginActivity 6,
        // MainActivity 5, SessionMessageFragment 4, this application class 3 and HomeFragment 0.
        // EventBus keeps the event's subscriber list sorted by priority, so one post walks it in
        // the order 6, 5, 4, 3, 0. Handlers on the same delivery thread run in that order, but the
        // three MAIN handlers and the two BACKGROUND ones (3 and 0) run on different threads and
        // may interleave. Because they are sticky, each also receives the last sticky AuthEvent as
        // soon as it registers.
        putIndex(new SimpleSubscriberInfo(ConnectApplication.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", MdEvent.GetUserInfoEvent.class, ThreadMode.BACKGROUND, 0, true),
                new SubscriberMethodInfo("onEvent", VideoConferenceReceiveEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", MeetingAddEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", TeamLoadedEvent.class, ThreadMode.BACKGROUND),
                new SubscriberMethodInfo("onEvent", AuthEvent.class, ThreadMode.BACKGROUND, 3, true),
                new SubscriberMethodInfo("onEvent", ReGetTeamsEvent.class, ThreadMode.BACKGROUND),}));
        /** 文件消息界面 */
        putIndex(new SimpleSubscriberInfo(ChatRecordFileFragment.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", FileTransProcessEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", FileTransDoneEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", FilePauseEvent.class, ThreadMode.MAIN),}));
        /** 设置关于界面 */
        putIndex(new SimpleSubscriberInfo(SettingAboutActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", MdEvent.RefreshAppUpdateProgressEvent.class, ThreadMode.MAIN),}));
        /** 手势锁设置界面 */
        putIndex(new SimpleSubscriberInfo(SettingLockActivity.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", MdEvent.GestureTrainEvent.class, ThreadMode.MAIN),}));
        /** 服务连接 */
        putIndex(new SimpleSubscriberInfo(ConnectService.class, true, new SubscriberMethodInfo[] {new SubscriberMethodInfo("onEvent", SyncOrganizationEvent.class, ThreadMode.MAIN),
                new SubscriberMethodInfo("onEvent", HideSyncLoadingEvent.class, ThreadMode.MAIN),}));
    }

    /**
     * Stores an entry under the class it describes. HashMap.put replaces an existing entry, so a
     * second putIndex for the same class would silently drop the first entry's methods instead of
     * merging them. Each class therefore needs a single entry that lists all its handlers. The
     * method is private and called only from the static block above, which is why the map needs no
     * locking: class initialization finishes these writes before any thread can call
     * getSubscriberInfo.
     */
    private static void putIndex(SubscriberInfo info) {
        // getSubscriberClass returns the class passed as the first SimpleSubscriberInfo
        // constructor argument, so each key is the class its entry describes.
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        // Lookup is by exact Class equality, so an anonymous or derived subclass gets null here
        // even when its parent is listed.
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        // A found entry is returned as stored. EventBus then resolves each named method on the
        // class, and a name or parameter type that no longer matches a declared method makes
        // registration throw an EventBusException.
        if (info != null) {
            // The same SimpleSubscriberInfo object is handed out on every call for this class, so
            // all registrations of that class share it.
            return info;
        } else {
            // Null is the interface's signal that this index does not know the class, and it is
            // not an error in itself. Registration fails only if reflection also finds no
            // @Subscribe method on the class or any superclass it checks, in which case EventBus
            // throws an EventBusException.
            return null;
        }
    }
}
