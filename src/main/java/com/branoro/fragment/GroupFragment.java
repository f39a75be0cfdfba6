/*
 * Lists the user's groups in an expandable sticky-header list with pull-to-refresh and a search
 * header, and opens a chat for a tapped group. Groups appear first from the local database, then
 * from a server request whose results arrive through GroupListEvent. Both paths go through
 * loadAndSortGroups, which orders the groups on an io thread and hands them to showGroups on the
 * main thread. Quit, dismiss and creation events trigger reloads, and a creation seen while paused
 * is deferred until onResume.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView;
import com.branoro.ConnectApplication;
import com.branoro.R;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.adapter.GroupListAdapter;
import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.GroupListEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.events.TeamLoadedFailedEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.resp.TeamResp;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.SessionInfo;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GroupFragment extends McBaseFragment {
    @BindView(R.id.pullToRefreshListView)
    PullToRefreshExpandableStickyListHeadersListView pullToRefreshListView;
    @BindView(R.id.empty_layout)
    View empty_layout;
    @BindView(R.id.empty_tv)
    TextView empty_tv;

    /**
     * The list inside the pull-to-refresh wrapper, cached in setupViews so header clicks and
     * showGroups can expand and collapse its sections.
     */
    ExpandableStickyListHeadersListView expandableListView;
    GroupListAdapter adapter;

    int quantity;
    boolean lmMode;
    private int pendingRefreshCount;

    /**
     * Create the fragment through this method: readArguments reads these two keys from
     * getArguments in onCreateView, which fails when no arguments were set.
     */
    public static GroupFragment newInstance(boolean lmMode, int quantity) {
        GroupFragment fragment = new GroupFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isLm", lmMode);
        bundle.putInt("quantity", quantity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.branoro.connect.R.layout.view_common_pullrefresh_stickylistheaderslistview, container, false);
        ButterKnife.bind(this, view);
        readArguments();
        setupViews();
        return view;
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        lmMode = arguments.getBoolean("isLm");
        quantity = arguments.getInt("quantity");
    }

    private SidManager sidManager;

    /**
     * Set when a TeamCreatedEvent arrives while the fragment is not resumed, so the server refresh
     * happens once in onResume instead of while hidden.
     */
    private boolean resumeRefreshPending = false;

    @Override
    public void onResume() {
        super.onResume();
        if (resumeRefreshPending) {
            requestGroups();
            // Cleared after the request so later resumes do not fetch again unless another
            // creation event arrives.
            resumeRefreshPending = false;
        }
    }

    void setupViews() {
        // sidManager must be set before loadGroupsFromDb at the end of this method, since
        // loadAndSortGroups uses it to pick out group chat sessions.
        sidManager = MIMClient.getManager(SidManager.class);
        adapter = new GroupListAdapter(mContext);
        expandableListView = pullToRefreshListView.getRefreshableView();

        pullToRefreshListView.getRefreshableView().addHeaderView(createSearchHeader());
        expandableListView.setAdapter(adapter);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);

        adapter.setOnItemClickListener(new GroupListAdapter.MyOnItemClickListenter() {
            @Override
            public void onItemClick(View view, int position) {
                TeamInfo team = adapter.getItem(position);
                if (team != null) {
                    // The team id serves both as the chat's sid and as its team id; a null item at
                    // that position does nothing.
                    ChatActivity.intent(mActivity).sid(team.getTeam_id()).name(team.getName()).teamId(team.getTeam_id()).start();
                }
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableStickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableStickyListHeadersListView> refreshView) {
                requestGroups();
            }
        });

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        expandableListView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                ImageView group_icon = (ImageView) header.findViewById(com.branoro.connect.R.id.group_icon);
                // Tapping a section header toggles it; the arrow icon points down while the
                // section is expanded and right while it is collapsed.
                if (expandableListView.isHeaderCollapsed(headerId)) {
                    expandableListView.expand(headerId);
                    group_icon.setImageResource(com.branoro.connect.R.drawable.mc_ic_expand_bottom);
                } else {
                    expandableListView.collapse(headerId);
                    group_icon.setImageResource(com.branoro.connect.R.drawable.mc_ic_expand_right);
                }
            }
        });

        // Cached rows fill the list at once; requestGroups then only starts the fetch, and this
        // fragment updates again when onEventGroupRefresh receives the result.
        loadGroupsFromDb();
        requestGroups();
    }

    public View createSearchHeader() {
        View view = LayoutInflater.from(mContext).inflate(com.branoro.connect.R.layout.view_mc_gray_common_search, null);
        // The header is inflated without a parent, so it is given explicit list layout params:
        // full width, and 40dp converted to pixels for this screen.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(view.getContext(), 40.0F)));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.start(getActivity(), null, 7, null);
            }
        });
        return view;
    }

    private void loadGroupsFromDb() {
        try {
            //获取所有群组..
            List<TeamInfo> query = IMSQLiteOpenHelper.getHelper().getDao(TeamInfo.class).queryBuilder().where().eq("type", "group").query();
            // A null or empty result leaves the current list untouched instead of showing the
            // empty state; this query runs synchronously on the calling thread.
            if (query != null && query.size() > 0) {
                loadAndSortGroups(query);
            }
        } catch (SQLException e) {
            // A database error is only printed; the server request that each caller makes next
            // still updates the list.
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventGroupRefresh(GroupListEvent event) {
        // A null payload only stops the loading indicators; otherwise the team list is passed on,
        // and loadAndSortGroups reorders it in place.
        TeamResp data = event.getData();
        if (data != null) {
            loadAndSortGroups(data.getTeamlist());
        }
        hideLoading();
    }

    void requestGroups() {
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                // Both the loading indicator and the fetch run inside the task handed to
                // doInBackground; nothing is returned, and the list changes only when a
                // GroupListEvent or TeamLoadedFailedEvent arrives.
                showLoading(true);
                MIMClient.getManager(GroupChatManager.class).getGroups(ConnectApplication.getInstance().getLastUid(), "");
            }
        });
    }


    /**
     * Orders teams in two passes. First, teams whose id matches a group-chat session move to the
     * front, in session order. Then teams owned by MapSDK.getUid() go ahead of the rest, each part
     * keeping the first pass's order. For example, teams [A, B, C] with sessions for C and then A
     * become [C, A, B]; if only A is owned by the user, the result is [A, C, B]. The passed list
     * itself is reordered.
     */
    void loadAndSortGroups(final List<TeamInfo> groups) {
        Flowable.create(new FlowableOnSubscribe<List<TeamInfo>>() {
            @Override
            public void subscribe(FlowableEmitter<List<TeamInfo>> emitter) throws Exception {

                final List<SessionInfo> sessions = new ArrayList<>();
                List<SessionInfo> localSessions = SessionBean.getInstance().queryForShow();
                if (localSessions != null && localSessions.size() > 0) {
                    for (SessionInfo si : localSessions) {
                        if (si.getSid() != null) {
                            // Only sessions whose sid sidManager classifies as GROUPCHAT count as
                            // recent groups; sessions with a null sid are skipped.
                            if (sidManager.getType(si.getSid()) == SidType.GROUPCHAT) {
                                sessions.add(si);
                            }
                        }
                    }
                }

                //我管理的群组
                List<TeamInfo> mylmGroups = new ArrayList<>();
                //我加入的群组
                List<TeamInfo> myGroups = new ArrayList<>();
                //先放我管理的群组,再放我加入的群组
                List<TeamInfo> myTopGroups = new ArrayList<>();

                if (groups != null && groups.size() > 0) {
                    if (sessions != null && sessions.size() > 0) {
                        //头部展示最近访问的会话群组
                        List<TeamInfo> recentGroups = new ArrayList<>();
                        for (int i = 0; i < sessions.size(); ++i) {
                            for (TeamInfo group : groups) {
                                if (TextUtils.equals(group.getTeam_id(), sessions.get(i).getSid())) {
                                    recentGroups.add(group);
                                }
                            }
                        }
                        // Removing and then re-inserting at index 0 moves the matched teams to the
                        // head, while unmatched teams keep their relative order.
                        groups.removeAll(recentGroups);
                        groups.addAll(0, recentGroups);
                    }

                    for (TeamInfo group : groups) {
                        if (group.getOwner().equals(MapSDK.getUid())) {
                            mylmGroups.add(group);
                        } else {
                            myGroups.add(group);
                        }
                    }
                }
                // A null or empty groups list emits an empty list, which makes showGroups show the
                // empty state.
                myTopGroups.addAll(mylmGroups);
                myTopGroups.addAll(myGroups);
                emitter.onNext(myTopGroups);
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Stops the pull-to-refresh spinner whether sorting completed or failed.
                        pullToRefreshListView.onRefreshComplete();
                    }
                })
                .compose(this.<List<TeamInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<TeamInfo>>() {
                    @Override
                    public void accept(List<TeamInfo> result) throws Exception {
                        showGroups(result, null);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });

    }

    void showGroups(Collection<TeamInfo> result, final Map<String, Integer> unreadcounts) {
        try {
            adapter.setItems(result);
            adapter.notifyDataSetChanged();
            if (pullToRefreshListView != null) {
                pullToRefreshListView.onRefreshComplete();
            }

            // With no items the empty text is shown; otherwise the sections with header ids 0 and
            // 1 are opened each time the list is replaced, and the empty layout is hidden.
            if (adapter.getCount() <= 0) {
                empty_layout.setVisibility(View.VISIBLE);
                empty_tv.setText(getString(com.branoro.connect.R.string.did_not_join_any_group));
            } else {
                expandableListView.expand(0);
                expandableListView.expand(1);
                empty_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception while updating the views is printed here rather than passed on to the
            // Rx consumer.
            e.printStackTrace();
        }
    }


    /**
     * Coalesces refreshes: after 1000 ms on the UI thread it decrements pendingRefreshCount and
     * fetches only once the count reaches zero or below, then clamps it to 0. With the count at 2,
     * the first delayed run leaves 1 and does nothing, and the second reaches 0 and requests once.
     */
    void refreshAfterDelay() {
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {

            @Override
            public void run() {
                pendingRefreshCount--;
                if (pendingRefreshCount <= 0) {
                    requestGroups();
                    pendingRefreshCount = 0;
                }
            }
        }, 1000);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeamQuitEvent(TeamQuitEvent event) {
        // Quit and dismiss both redraw from the cache first, then ask the server for the current
        // list.
        loadGroupsFromDb();
        requestGroups();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupDismissEvent event) {
        loadGroupsFromDb();
        requestGroups();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTeamLoadError(TeamLoadedFailedEvent event) {
        // A failed server load only stops the indicators; the list keeps what it already showed.
        hideLoading();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamCreatedEvent event) {
        // While the fragment is visible the list refreshes at once; otherwise the request waits
        // for onResume.
        if (isResumed()) {
            requestGroups();
        } else {
            resumeRefreshPending = true;
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        // Also ends the pull-to-refresh spinner, so every call to hideLoading stops both
        // indicators.
        pullToRefreshListView.onRefreshComplete();
    }

}
