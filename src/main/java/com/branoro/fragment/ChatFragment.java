package com.branoro.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.meicloud.util.AppContextProvider;
import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.adapter.ChatAdapter;
import com.branoro.adapter.FooterAdapter;
import com.branoro.adapter.holder.ChatMessageActions;
import com.branoro.bean.ChatBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.connect.R;
import com.branoro.event.AudioAutoPlayEvent;
import com.branoro.events.ChatItemViewEvent;
import com.branoro.events.ClearSessionEvent;
import com.branoro.events.MessageScrollEvent;
import com.branoro.events.NewMsgCountEvent;
import com.branoro.events.TimeZoneChangeEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.MessageHasReadEvent;
import com.branoro.im.sdk.events.MessageMineReadEvent;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.events.MessageSentErrorEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.exception.IMException;
import com.branoro.im.sdk.manager.AudioManager;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.InvocationFuture;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.RequestCallback;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.widget.OnRecyclerViewVerticalScrollListener;
import com.branoro.widget.drawable.ChatBackgroundDrawable;
import com.branoro.widget.chatpopup.ChatPopupMenu;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends McBaseFragment {
    public final static String SID_ARG = "mSid";
    public final static String NAME_ARG = "mName";
    public final static String UID_ARG = "mUid";
    public final static String MSG_ID_ARG = "msgId";
    public final static String MSG_TIMESTAMP_ARG = "msgTimestamp";
    @BindView(R.id.chat_recycler)
    PullToRefreshRecyclerView chat_recycler;
    @BindView(com.branoro.R.id.pull_to_refresh_image_fl)
    FrameLayout pull_to_refresh_image_fl;
    @BindView(com.branoro.R.id.pull_to_refresh_text_ll)
    LinearLayout pull_to_refresh_text_ll;
    ChatAdapter chatAdapter;
    String sid;
    String name;
    long msgTimestamp;
    int msgId = -1;
    PluginBean pluginBean;
    String uid;
    private FooterAdapter footerAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private int loadedOffset;
    private ChatMessageActions audioHolder;
    private ChatActivity chatActivity;
    private Timer statusTimer;
    private TimerTask statusTask;
    private Timer queueTimer;
    private TimerTask queueTask;
    private boolean isGroupChat;
    private Queue<IMMessage> pendingQueue;
    private MessageManager messageManager;
    //分页条数
    private int pageSize = 15;
    //下次搜索分页的起始位置
    private int queryOffset = 0;
    private int scrollTargetPos = -1;
    private boolean keyboardShown = false;
    private boolean jumpToMessage = false;
    private boolean scrolledUp = false;
    private boolean isTouching = false;
    private Integer recyclerHeight;
    private long createTime = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createTime = System.currentTimeMillis();
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(SID_ARG)) {
                sid = bundle.getString(SID_ARG);
            }
            if (bundle.containsKey(NAME_ARG)) {
                name = bundle.getString(NAME_ARG);
            }
            if (bundle.containsKey(UID_ARG)) {
                uid = bundle.getString(UID_ARG);
            }
            if (bundle.containsKey(MSG_ID_ARG)) {
                msgId = bundle.getInt(MSG_ID_ARG);
            }
            if (bundle.containsKey(MSG_TIMESTAMP_ARG)) {
                msgTimestamp = bundle.getLong(MSG_TIMESTAMP_ARG);
            }
        }
        chatAdapter = new ChatAdapter(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        ButterKnife.bind(this, view);
        setupViews();
        return view;
    }

    private void setupViews() {
        messageManager = MIMClient.getManager(MessageManager.class);
        pluginBean = PluginBean.getInstance(getContext());
        recyclerView = chat_recycler.getRefreshableView();
        //设置自定义聊天背景
        String text = AppContextProvider.getBackgroundText(sid, name);
        if (!TextUtils.isEmpty(text)) {
            ChatBackgroundDrawable drawable = new ChatBackgroundDrawable(text + "");
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.setBackground(drawable);
            } else {
                //noinspection deprecation
                recyclerView.setBackgroundDrawable(drawable);
            }
        }
        layoutManager = new LinearLayoutManager(getContext()) {
            private int[] measuredSize = new int[2];

            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {

                }
            }


            @Override
            public void measureChild(View child, int widthSpec, int heightSpec) {
                super.measureChild(child, widthSpec, heightSpec);
            }

            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
                super.onMeasure(recycler, state, widthSpec, heightSpec);
                final int itemCount = getItemCount();

                if (itemCount == chatAdapter.getItemCount() + 1 && itemCount > 1) {
                    if (itemCount > 10) {
                        if (!getStackFromEnd())
                            setStackFromEnd(true);
                    } else {
                        int totalHeight = 0;
                        int firstIndex = 1;
                        for (int i = firstIndex; i < itemCount; i++) {
                            try {
                                measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
                                if (getOrientation() == LinearLayoutManager.VERTICAL) {
                                    totalHeight += measuredSize[1];
                                }
                            } catch (Exception e) {
                                MLog.e(e);
                            }
                        }
                        if (totalHeight < View.MeasureSpec.getSize(heightSpec)) {
                            if (getStackFromEnd()) {
                                setStackFromEnd(false);
                            }
                        } else {
                            if (!getStackFromEnd()) {
                                setStackFromEnd(true);
                            }
                        }
                    }
                }
            }


            /**
             * 测量子项大小
             *
             * @param recycler          回收器
             * @param position          子项位置
             * @param widthSpec         宽度测量值
             * @param heightSpec        高度测量值
             * @param measuredDimension 回传测量值
             */
            private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                                      int heightSpec, int[] measuredDimension) {
                try {
                    View view = recycler.getViewForPosition(position);
                    if (view != null) {
                        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

                        final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                                getPaddingLeft() + getPaddingRight(), p.width);
                        final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                                getPaddingTop() + getPaddingBottom(), p.height);
                        view.measure(childWidthSpec, childHeightSpec);

                        measuredDimension[0] = view.getMeasuredWidth()
                                + p.leftMargin + p.rightMargin;
                        measuredDimension[1] = view.getMeasuredHeight()
                                + p.bottomMargin + p.topMargin;

                        // Recycle the scrap only after requesting the
                        // measurements of the view.
                        recycler.recycleView(view);
                    }
                } catch (Exception ex) {

                }
            }


        };
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        chatAdapter.setSId(sid);

        footerAdapter = new FooterAdapter(R.layout.view_placeholder_footer, chatAdapter);

        SidManager sidManager = MIMClient.getManager(SidManager.class);
        if (sidManager.getType(sid) == SidType.CONTACT) {
            chatAdapter.setToId(uid);
        } else if (sidManager.getType(sid) == SidType.GROUPCHAT) {
            isGroupChat = true;
            chatAdapter.setToId(sid);
        } else {
            chatAdapter.setToId(null);
        }
        audioHolder = new ChatMessageActions((BaseActivity) getActivity(), chatAdapter.getToId(), chatAdapter.getSId());
        chatAdapter.setMessageHelper(audioHolder);
        chatAdapter.layoutManager = layoutManager;
        ChatBean.getInstance().setChatAdapter(chatAdapter);

        recyclerView.setAdapter(footerAdapter);
        recyclerView.setHasFixedSize(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom < oldBottom) {
                    if (Math.abs(bottom - oldBottom) > 100) {//高度变化超过100时
                        scrollToBottom();
                    }
                }
            }
        });
        chatActivity = (ChatActivity) mActivity;
        recyclerView.addOnScrollListener(new OnRecyclerViewVerticalScrollListener() {

            @Override
            public void onScrolledUp() {
                super.onScrolledUp();
                scrolledUp = true;
            }

            @Override
            public void onScrolledDown() {
                super.onScrolledDown();
                scrolledUp = false;
            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView1, int newState) {
                super.onScrollStateChanged(recyclerView1, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        EventBus.getDefault().post(new ChatItemViewEvent());
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    default:
                        break;
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTouching = true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    isTouching = false;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    isTouching = false;
                }
                return false;
            }
        });

        chat_recycler.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                onLoadMore();
            }
        });

        // 监听软键盘弹出的事件
        chat_recycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerHeight == null) {
                    recyclerHeight = chat_recycler.getHeight();
                    MLog.d("chat_recycler height = " + String.valueOf(recyclerHeight));
                } else {
                    if (chat_recycler != null && recyclerHeight != chat_recycler.getHeight()) {
                        keyboardShown = true;
                    }
                }
            }
        });
        pull_to_refresh_text_ll.setVisibility(View.GONE);


        if (msgId > 0) {
            jumpToMessage = true;
            loadAroundMessage();
        } else {
            queryMessages(false, pageSize, queryOffset, false);
        }
        startTimers();
        refreshSelfNick();
    }


    private void refreshSelfNick() {
        if (isGroupChat) {
            MIMClient.getManager(GroupChatManager.class).getMember(sid, ConnectApplication.getInstance().getLastUid(), "").compose(new InvocationFuture.Action<Member>() {
                @Override
                public void onNext(Member member) {
                    handleMember(member);
                }

                private void handleMember(Member member) {
                    chatAdapter.setNickInteam(member.getNick_in_team());
                }
            }).setCallback(null);
        }
    }


    private void onLoadMore() {
        final int itemCount = chatAdapter.getItemCount();

        if (itemCount - queryOffset >= pageSize) {//还有多余的页可以加载
            queryOffset = itemCount;
            queryMessages(true, pageSize, queryOffset, false);
        } else {
            completeRefresh();
        }

    }


    /**
     * 加载指定消息附近的消息
     */
    private void loadAroundMessage() {
        showLoading();
        loadedOffset = messageManager.getOffsetById(sid, msgId, msgTimestamp);
        queryOffset = loadedOffset - pageSize;
        queryMessages(false, loadedOffset + pageSize, 0, false);
    }

    /**
     * 滚动到底部
     */
    public void scrollToBottom() {
        if (mActivity == null || mActivity.isFinishing())
            return;
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                resetScrollFlags();
                final int itemCount = chatAdapter.getItemCount();
                if (itemCount > 0) {
                    recyclerView.scrollToPosition(itemCount - 1);
                }
            }
        }, 50);
    }

    private void queryMessages(final boolean top, final int offset, final int limit, final boolean override) {
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                final List<IMMessage> list = messageManager.query(sid, offset, limit);
                if (list != null) {
                    IMMessage.serial(list);
                }
                ConnectApplication.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity == null || mActivity.isFinishing()) {
                            completeRefresh();
                            return;
                        }
                        if (list == null) {
                            completeRefresh();
                        } else {
                            showMessages(list, top, override);
                        }
                    }
                });

            }
        });
    }

    private void completeRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    chat_recycler.onRefreshComplete();
                    chat_recycler.onRefreshComplete();
                } catch (Exception e) {
                    MLog.e(e);
                } finally {
                    MLog.d("Has loaded all (%s) IM message list: %d ", name, chatAdapter.getItemCount());
                }
            }
        }, 100);
    }

    private void showMessages(final List<IMMessage> list, boolean reverse, boolean override) {
        try {
            hideLoading();
            if (list != null && !list.isEmpty()) {
                if (override) {
                    chatAdapter.clearMessages();
                }
                if (!reverse) {
                    chatAdapter.appendMessages(list);
                    chatAdapter.notifyDataSetChanged();
                    if (scrollTargetPos == -1 && !jumpToMessage) {
                        scrollToBottom();
                    }
                } else {
                    chatAdapter.insertMessages(0, list);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.smoothScrollToPosition(list.size() - 1);
                        }
                    }, 1000);


                }
            }
            chat_recycler.onRefreshComplete();
            postScrollEvent();
            if (jumpToMessage) {
                int pos = Math.max(chatAdapter.getItemCount() - loadedOffset, 0);
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(pos);
                        chatAdapter.highlightMessage(msgId);
                    }
                }, 500);
            }
            jumpToMessage = false;
            checkUnreadCount(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void postScrollEvent() {
        if (scrollTargetPos != -1) {
            EventBus.getDefault().post(new MessageScrollEvent(scrollTargetPos));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearSessionEvent event) {
        layoutManager.setStackFromEnd(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageSentEvent event) {
        try {
            IMMessage mine = event.getMessage();
            if (mine.getVisible() == 0) {
                return;
            }
            if (mine != null) {
                if (TextUtils.equals(mine.getSId(), sid)) {
                    chatAdapter.updateMessage(mine);
                }
            }
        } catch (Exception e) {
            MLog.e(e.getLocalizedMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageReceivedEvent event) {
        try {
            IMMessage msg = event.getMessage();
            if (msg != null && !TextUtils.isEmpty(msg.getSId())) {
                if (TextUtils.equals(msg.getSId(), sid)) {
                    if (chatAdapter.getMessageIds().contains(msg.getMid())) {
                        return;
                    }
                    if (isGroupChat && !msg.isOffline()) {
                        switch (msg.getMessageSubType()) {
                            case MESSAGE_CHAT_RED_PACKET:
                                handleReceivedMessage(msg);
                                return;
                            case MESSAGE_NOTIFICATION_GROUP_MEMBER_INFO_CHANGED: {
                                if (TextUtils.equals(msg.getFId().toLowerCase(), ConnectApplication.getInstance().getLastUid().toLowerCase())) {
                                    refreshSelfNick();
                                }
                                if (isGroupChat) {
                                    MIMClient.getManager(GroupChatManager.class).getMember(sid, msg.getFId(), "").setCallback(new RequestCallback() {
                                        @Override
                                        public void onResult(Object object) {
                                            handleMember((Member) object);
                                        }


                                        private void handleMember(Member member) {

                                            chatAdapter.updateSenderName(member.getAccount(), member.getNick_in_team());
                                        }

                                        @Override
                                        public void onFailed(IMException e) {
                                        }
                                    });
                                }
                            }
                            default:
                                break;
                        }

                        addPending(msg);
                    } else {

                        handleReceivedMessage(msg);
                    }
                }
            }
        } catch (Exception e) {
            MLog.d(e);
        }
    }


    private void addPending(IMMessage msg) {
        if (pendingQueue != null) {
            pendingQueue.add(msg);
        }
    }

    private void handleReceivedMessage(final IMMessage msg) {
        Flowable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int index = 0;
                try {
                    msg.serial();
                    if (msg.getMsgIsDeleted() == 2) {
                        return index;
                    }
                    for (int i = chatAdapter.getMsgList().size() - 1; i >= 0; i--) {
                        IMMessage item = chatAdapter.getMsgList().get(i);

                        if (item != null && msg.getTimestamp() > item.getTimestamp()) {
                            index = i + 1;
                            break;
                        }
                    }

                } catch (Exception e) {
                    MLog.e(e);
                }
                return index;
            }
        }).compose(this.<Integer>bindUntilEvent(FragmentEvent.DESTROY)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer insertIndex) throws Exception {

                chatAdapter.insertMessage(msg, insertIndex);
                checkUnreadCount(true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageReadStatusChangeEvent event) {
        IMMessage message = event.getItem();
        chatAdapter.updateReadStatus(message);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageMineReadEvent event) {
        if (event.containSid(sid)) {
            for (IMMessage message : chatAdapter.getMsgList()) {
                message.setIsLocalRead(1);
            }
        } else if ((event.getSids() == null || event.getSids().length == 0)
                && event.getMids() != null && event.getMids().length > 0) {
            for (IMMessage message : chatAdapter.getMsgList()) {
                if (event.containMid(message.getMid())) {
                    message.setIsLocalRead(1);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageScrollEvent event) {
        try {
            if (event.top) {
                if (mActivity == null || mActivity.isFinishing())
                    return;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                    }
                });

            } else {
                MessageManager messageManager = MIMClient.getManager(MessageManager.class);
                //查询最新的@我的消息的 pos ,然后滚动到这个位置
                int pos = event.pos;
                try {
                    IMMessage imMessage = messageManager.queryLastAtMsg(sid, ConnectApplication.getInstance().getLastUid());
                    pos = messageManager.getMsgPositionByTime(sid, imMessage.getTimestamp());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (pos > 3000) {
                    ToastBean.getInstance().showToast(R.string.mc_long_long_ago);
                    markAtMsgRead();
                } else {
                    scrollToMessagePos(pos);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimeZoneChangeEvent event) {
        chatAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AudioAutoPlayEvent event) {
        if (canAutoPlay() && event.getPos() >= layoutManager.findLastCompletelyVisibleItemPosition()) {
            recyclerView.smoothScrollToPosition(event.getPos());
        }
    }

    public void scrollToMessagePos(final int pos) {

        if (mActivity == null || mActivity.isFinishing())
            return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pos <= chatAdapter.getItemCount()) {
                    scrollTargetPos = -1;
                    layoutManager.scrollToPositionWithOffset(chatAdapter.getItemCount() - pos, 0);
                } else {
                    scrollTargetPos = pos;
                    queryOffset = pos - pageSize;
                    queryMessages(false, queryOffset + pageSize, 0, true);
                }
            }
        });
    }


    private void markAtMsgRead() throws SQLException {
        IMMessage imMessage = messageManager.queryLastAtMsg(sid, ConnectApplication.getInstance().getLastUid());
        imMessage.addReadids(ConnectApplication.getInstance().getLastUid(), null);
        messageManager.update(imMessage);
        EventBus.getDefault().post(new MessageHasReadEvent(null));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChatItemViewEvent event) {
        if (keyboardShown) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    keyboardShown = !keyboardShown;
                    chatActivity.hideAll();
                    chatActivity.clearRadioButton();
                }
            }, 50);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageSentErrorEvent event) {
        if (event != null) {
            ToastBean.getInstance().showToast(TextUtils.isEmpty(event.getMsg()) ? getString(R.string.mc_send_failed) : event.getMsg());
            chatAdapter.updateMessage(event.getMessage());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioManager audioManager = MIMClient.getManager(AudioManager.class);
        if (audioManager != null) {
            audioManager.close();
        }
        chatAdapter.unregisterSensor();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        chatAdapter.setMessageHelper(null);
        chatAdapter.setNickInteam(null);
        chatAdapter.dispose();
        ChatBean.getInstance().setChatAdapter(null);
        stopTimers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MdEvent.MessageClearEvent event) {
        if (TextUtils.equals(event.getJid(), uid)) {
            chatAdapter.clearMessages();
            chatAdapter.notifyDataSetChanged();
        }
    }


    private void startTimers() {
        stopTimers();

        statusTimer = new Timer();
        statusTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (ConnectApplication.getInstance().isLock()) {
                        return;
                    }

                    if (chatAdapter.getItemCount() > 0) {
                        for (int i = 0; i < chatAdapter.getItemCount(); i++) {
                            IMMessage message = chatAdapter.getMsgList().get(i);
                            if (message != null && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_IMAGE) {
                                chatAdapter.updateMessage(message);
                            }
                        }
                    }

                    chatActivity.getStatus();
                } catch (Exception e) {
                    MLog.e(e);
                }

            }
        };
        statusTimer.schedule(statusTask, 5000, 5000);

        Flowable.interval(500, 500, TimeUnit.MILLISECONDS).observeOn(Schedulers.computation()).compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY)).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                if (ConnectApplication.getInstance().isLock()) {
                    return;
                }
                checkUnreadCount(false);
            }
        });

        if (isGroupChat) {
            pendingQueue = new LinkedBlockingQueue<>();
            queueTimer = new Timer();
            queueTask = new TimerTask() {
                @Override
                public void run() {
                    if (pendingQueue != null && !pendingQueue.isEmpty()) {
                        Flowable.fromCallable(new Callable<ArrayList<IMMessage>>() {
                            @Override
                            public ArrayList<IMMessage> call() throws Exception {
                                ArrayList<IMMessage> items = new ArrayList<>();
                                while (!pendingQueue.isEmpty()) {
                                    IMMessage msg = pendingQueue.poll();

                                    if (msg != null) {
                                        msg.serial();
                                        items.add(msg);
                                    }
                                }
                                return items;
                            }
                        }).subscribeOn(Schedulers.io()).compose(ChatFragment.this.<ArrayList<IMMessage>>bindUntilEvent(FragmentEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<IMMessage>>() {
                            @Override
                            public void accept(ArrayList<IMMessage> items) throws Exception {
                                if (items != null && !items.isEmpty()) {
                                    chatAdapter.insertMessagesAt(items, chatAdapter.getItemCount());
                                }
                                checkUnreadCount(true);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });

                    }
                }
            };
            queueTimer.schedule(queueTask, 1000, 1000);
        }
    }

    private void stopTimers() {
        try {
            if (statusTimer != null) {
                statusTimer.cancel();
            }
            if (statusTask != null) {
                statusTask.cancel();
            }
            if (queueTimer != null) {
                queueTimer.cancel();
            }
            if (queueTask != null) {
                queueTask.cancel();
            }
        } catch (Exception e) {
            MLog.e(e.getMessage());
        } finally {
            statusTimer = null;
            statusTask = null;
            queueTimer = null;
            queueTask = null;
        }
    }

    public void checkUnreadCount(boolean scrollAllResolved) {
        Flowable.just(scrollAllResolved).subscribeOn(Schedulers.io()).compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY)).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean scrollAll) throws Exception {
                long begin = System.currentTimeMillis();
                if (chatAdapter == null) {
                    EventBus.getDefault().post(new NewMsgCountEvent(0));
                    return;
                }
                if (chatAdapter.getItemCount() < 2) {
                    EventBus.getDefault().post(new NewMsgCountEvent(0));
                } else {
                    int end = layoutManager.findLastVisibleItemPosition();
                    int unread = chatAdapter.getUnreadCount();
                    if (unread >= 0) {
                        //手动翻看到 , 或者看到倒数7个消息, 进行滚动
                        if (canShowNewMsg() && (chatAdapter.getItemCount() - end <= 7)) {
                            if (unread <= 0) {
                                EventBus.getDefault().post(new NewMsgCountEvent(0));
                            }
                            if (scrollAll) {
                                scrollToBottom();
                            }
                        } else {
                            try {
                                if (!chatAdapter.isNewMsgCountDisabled() && (System.currentTimeMillis() - createTime > 2000)) {
                                    EventBus.getDefault().post(new NewMsgCountEvent(unread));

                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        if (System.currentTimeMillis() - begin > 100) {
                            MLog.e("checkUnread itemCount:" + chatAdapter.getItemCount() + ",count:" + unread + ",cost:" + (System.currentTimeMillis() - begin) + "ms");
                        }

                    }
                }
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    private boolean canShowNewMsg() {
        return !scrolledUp && !isTouching
                && (ChatPopupMenu.getInstance() == null || !ChatPopupMenu.getInstance().isShowing())
                && this.isResumed();
    }

    private boolean canAutoPlay() {
        return !isTouching
                && (ChatPopupMenu.getInstance() == null || !ChatPopupMenu.getInstance().isShowing())
                && this.isResumed();
    }

    private void resetScrollFlags() {
        scrolledUp = false;
        isTouching = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (audioHolder != null) {
                MLog.i("audioGGG chatFragment onStop");
                audioHolder.stopAudioIfPlaying();
                chatAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
