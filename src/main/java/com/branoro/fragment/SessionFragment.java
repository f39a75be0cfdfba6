package com.branoro.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.activity.AidActivity;
import com.branoro.activity.ChatActivity;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.adapter.SessionAdapter;
import com.branoro.bean.SessionBean;
import com.branoro.bean.SettingBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.connect.R;
import com.branoro.database.dao.SessionDao;
import com.branoro.events.AidSessionRemoveEvent;
import com.branoro.events.MessageSetReadEvent;
import com.branoro.events.MuteEvent;
import com.branoro.events.RecModeChangeEvent;
import com.branoro.events.RefreshHomeUnreadEvent;
import com.branoro.events.SessionChangeEvent;
import com.branoro.events.SessionClearEvent;
import com.branoro.events.TimeZoneChangeEvent;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.HeartBeatEvent;
import com.branoro.im.sdk.events.MessageMineReadEvent;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.type.SidType;
import com.branoro.model.SessionInfo;
import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.type.AidType;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 会话列表: the sessions of one list (argument "aid_type": 0 the main list, 1 the group aid list,
 * 2 the service number aid list), newest first with pinned ones on top, each with its unread
 * count. The list is read again from the session table whenever a session, a read state or a
 * receive mode changes. The main list also reports its unread total to the home tabs
 * (RefreshHomeUnreadEvent).
 */
public class SessionFragment extends McBaseFragment {

    private static final String SERVICE_NO_PREFIX = "service_no_";

    protected RecyclerView recyclerView;
    protected SessionAdapter adapter;
    protected SidManager sidManager;
    protected MessageManager messageManager;
    protected int aidType = AidType.TYPE_NONE;
    /**
     * True between onStop and onStart.
     */
    protected boolean stopped;
    protected Drawable failedIcon;
    protected String netUnavailableText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.session_list);
        if (getArguments() != null) {
            aidType = getArguments().getInt("aid_type", AidType.TYPE_NONE);
        }
        initViews();
        return view;
    }

    void initViews() {
        sidManager = MIMClient.getManager(SidManager.class);
        messageManager = MIMClient.getManager(MessageManager.class);
        failedIcon = ContextCompat.getDrawable(getContext(), R.drawable.mc_session_connect_failed);
        netUnavailableText = getString(R.string.mc_tip_net_unavailable);
        adapter = new SessionAdapter();
        adapter.setOnSessionClickListener(new SessionAdapter.OnSessionClickListener() {
            @Override
            public void onItemClick(SessionInfo session) {
                openSession(session);
            }

            @Override
            public void onStickTopClick(final SessionInfo session) {
                Observable.just(session).subscribeOn(Schedulers.io()).subscribe(new Consumer<SessionInfo>() {
                    @Override
                    public void accept(SessionInfo s) throws Exception {
                        SessionBean.getInstance().updateStickTop(s.getSid(), !s.isTop());
                    }
                });
            }

            @Override
            public void onRemoveClick(final SessionInfo session) {
                Observable.just(session).subscribeOn(Schedulers.io()).subscribe(new Consumer<SessionInfo>() {
                    @Override
                    public void accept(SessionInfo s) throws Exception {
                        SessionBean.getInstance().removeSession(s);
                        EventBus.getDefault().post(new SessionChangeEvent(null));
                    }
                });
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(createHeaderAdapter());
        loadSessions();
    }

    /**
     * The adapter the list shows: the session rows behind a header. The plain list has no header
     * to show.
     */
    protected HeaderAdapter createHeaderAdapter() {
        HeaderAdapter headerAdapter = new HeaderAdapter(R.layout.view_mc_gray_common_search, adapter);
        headerAdapter.setVisible(false);
        return headerAdapter;
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }

    /**
     * Reads the list and its unread counts off the main thread, then shows them.
     */
    protected void loadSessions() {
        Observable.fromCallable(new Callable<Object[]>() {
            @Override
            public Object[] call() throws Exception {
                List<SessionInfo> sessions = querySessions();
                if (sessions == null) {
                    sessions = new ArrayList<>();
                }
                onSessionsLoaded(sessions);
                return new Object[]{sessions, queryUnreadCounts(sessions)};
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Object[]>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<Object[]>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void accept(Object[] result) throws Exception {
                        adapter.setData((List<SessionInfo>) result[0], (Map<String, Integer>) result[1]);
                        if (aidType == AidType.TYPE_NONE) {
                            EventBus.getDefault().post(new RefreshHomeUnreadEvent(adapter.getTotalUnread()));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Unread messages per sid; an aggregated aid session counts those of the sids in its unread
     * list.
     */
    private Map<String, Integer> queryUnreadCounts(List<SessionInfo> sessions) {
        Map<String, Integer> counts = new HashMap<>();
        for (SessionInfo session : sessions) {
            String sid = session.getSid();
            if (sid == null) {
                continue;
            }
            int count = 0;
            if (TextUtils.equals(sid, SessionBean.SID_GROUP_AID) || TextUtils.equals(sid, SessionBean.SID_SN_AID)) {
                for (String memberSid : SessionBean.getInstance().getAidUnreadSids(session)) {
                    count += messageManager.queryUnread(memberSid);
                }
            } else {
                count = messageManager.queryUnread(sid);
            }
            counts.put(sid, count);
        }
        return counts;
    }

    /**
     * The sessions of this list, read on a background thread.
     */
    protected List<SessionInfo> querySessions() {
        try {
            return SessionBean.getInstance().queryForShow(aidType);
        } catch (SQLException e) {
            MLog.e(e);
        }
        return new ArrayList<>();
    }

    /**
     * Called on the background thread with the list just read, before it is shown; subclasses may
     * drop entries.
     */
    protected void onSessionsLoaded(List<SessionInfo> sessionInfos) {
    }

    /**
     * Whether the session's receive mode moved it into or out of an aid list since it was stored.
     */
    protected boolean isAidTypeChanged(SessionInfo session) {
        return session.getAidType() != currentAidType(session);
    }

    private int currentAidType(SessionInfo session) {
        String sid = session.getSid();
        if (sid == null || TextUtils.equals(sid, SessionBean.SID_GROUP_AID) || TextUtils.equals(sid, SessionBean.SID_SN_AID)) {
            return AidType.TYPE_NONE;
        }
        SidType sidType = sidManager.getType(sid);
        if (sidType == SidType.GROUPCHAT && SettingBean.getInstance().inGroupAid(sid)) {
            return AidType.TYPE_GROUP;
        }
        if (sidType == SidType.SERVICE_NO && SettingBean.getInstance().inSNAid(sid)) {
            return AidType.TYPE_SN;
        }
        return AidType.TYPE_NONE;
    }

    /**
     * Stores the session (a new row, or the row with its id).
     */
    protected void upsertSession(SessionInfo session) {
        try {
            SessionDao.getInstance().getDao().createOrUpdate(session);
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    protected void openSession(SessionInfo session) {
        String sid = session.getSid();
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        if (TextUtils.equals(sid, SessionBean.SID_GROUP_AID)) {
            startActivity(new Intent(mActivity, AidActivity.class).putExtra(AidActivity.EXTRA_TYPE, AidType.TYPE_GROUP));
            return;
        }
        if (TextUtils.equals(sid, SessionBean.SID_SN_AID)) {
            startActivity(new Intent(mActivity, AidActivity.class).putExtra(AidActivity.EXTRA_TYPE, AidType.TYPE_SN));
            return;
        }
        switch (sidManager.getType(sid)) {
            case SERVICE_NO:
                if (sid.startsWith(SERVICE_NO_PREFIX)) {
                    try {
                        Intent intent = new Intent(mActivity, ServiceChatActivity.class);
                        intent.putExtra("sid", Integer.parseInt(sid.substring(SERVICE_NO_PREFIX.length())));
                        startActivity(intent);
                    } catch (NumberFormatException e) {
                        MLog.e(e);
                    }
                }
                break;
            case GROUP_NOTICE: {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(mActivity, "com.branoro.activity.GroupNoticeActivity"));
                intent.putExtra("sid", sid);
                startActivity(intent);
                break;
            }
            case GROUPCHAT:
                ChatActivity.intent(mActivity).sid(sid).name(session.getName()).teamId(sid).start();
                break;
            default:
                ChatActivity.intent(mActivity).sid(sid).name(session.getName()).uid(session.getUid()).start();
                break;
        }
    }

    /**
     * Moves sessions whose receive mode changed between the main list and the aid lists, and
     * drops an aggregated aid session whose list became empty.
     */
    private void applyAidTypes() {
        try {
            boolean[] emptied = new boolean[3];
            for (SessionInfo session : SessionBean.getInstance().queryForShow()) {
                if (isAidTypeChanged(session)) {
                    int oldType = session.getAidType();
                    session.setAidType(currentAidType(session));
                    upsertSession(session);
                    if (session.getAidType() != AidType.TYPE_NONE) {
                        SessionBean.getInstance().updateAidSession(session, true);
                    }
                    if (oldType != AidType.TYPE_NONE && SessionBean.getInstance().queryForShow(oldType).isEmpty()) {
                        emptied[oldType] = true;
                    }
                }
            }
            for (int type = AidType.TYPE_GROUP; type <= AidType.TYPE_SN; type++) {
                if (emptied[type]) {
                    SessionDao.getInstance().delete(type == AidType.TYPE_GROUP ? SessionBean.SID_GROUP_AID : SessionBean.SID_SN_AID);
                    EventBus.getDefault().post(new AidSessionRemoveEvent(type));
                }
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionUpdateReadEvent event) {
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageMineReadEvent event) {
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageSetReadEvent event) {
        loadSessions();
    }

    /**
     * An event marked "only main" is for the main list alone.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SessionChangeEvent event) {
        if (event.isOnlyMain() && aidType != AidType.TYPE_NONE) {
            return;
        }
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SessionClearEvent event) {
        adapter.setData(null, null);
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MuteEvent event) {
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TimeZoneChangeEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the times once in a while, so "today" labels roll over.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeartBeatEvent event) {
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(RecModeChangeEvent event) {
        applyAidTypes();
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(AidSessionRemoveEvent event) {
        loadSessions();
    }
}
