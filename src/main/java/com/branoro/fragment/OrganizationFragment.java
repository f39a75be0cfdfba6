/*
 * Shows an organization tree one level at a time: departments open in place, and any other node
 * opens its contact card. A breadcrumb `path`, together with `currentNode` and `rootNode`, drives
 * a horizontal title bar. showNode appends to it, navigateToLevel and goBack cut it back, and
 * loadChildren fetches and sorts children on the io scheduler before showChildren lists them on
 * the main thread. A pull-to-refresh, or a resume while no node is current, runs refresh: it
 * reloads from the root, walks down to the current user's department and then updates the host's
 * sync menu. onViewCreated must run first, since it creates the path and adapters.
 */
package com.branoro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.MideaScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshMideaScrollView;
import com.meicloud.util.AppContextProvider;
import com.branoro.ConnectApplication;
import com.branoro.activity.OrgSearchActivity;
import com.branoro.activity.OrganizationActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.activity.VCardActivity;
import com.branoro.adapter.OrganizationNodeAdapter;
import com.branoro.adapter.OrganizationTitleAdapterHolder;
import com.branoro.bean.OrganizationBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.widget.MideaListView;
import com.branoro.widget.drawable.ChatBackgroundDrawable;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrganizationFragment extends McBaseFragment {
    /**
     * Bundle key for the flag that readArguments stores in isLm.
     */
    public static final String ARG_IS_LM = "isLm";
    @BindView(com.branoro.R.id.listView)
    MideaListView listView;
    @BindView(R.id.pullToRefreshMideaScrollView)
    PullToRefreshMideaScrollView pullToRefreshMideaScrollView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(com.branoro.R.id.search)
    View search;
    @BindView(com.branoro.R.id.search_iv)
    View searchIv;
    /**
     * Inner scroll view of the pull-to-refresh wrapper; its scrolling pauses and resumes Glide
     * like the list's.
     */
    private MideaScrollView scrollView;
    private OrganizationNodeAdapter nodeAdapter;
    private OrganizationTitleAdapterHolder titleAdapter;

    private boolean isLm;
    private List<OrganizationNode> path;
    private OrganizationNode currentNode;
    /**
     * Root from the last loadRoot; loadUserDepts hangs the user's first department under it.
     */
    private OrganizationNode rootNode;

    /**
     * Running child load; loadChildren cancels it before starting the next, so an older result
     * cannot replace newer rows.
     */
    private Disposable loadDisposable;
    /**
     * Passed to the host's sync menu by updateSyncMenu.
     */
    private boolean syncMenuEnabled = false;

    public boolean isSyncMenuEnabled() {
        return syncMenuEnabled;
    }

    /**
     * Stores the flag in the arguments, which readArguments expects to find when the view is
     * created.
     */
    public static OrganizationFragment newInstance(boolean isLm) {
        OrganizationFragment fragment = new OrganizationFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_LM, isLm);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organization, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        readArguments();
        path = new ArrayList<>();
        // Pulling is allowed only from the top, and over-scroll effects are turned off.
        pullToRefreshMideaScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshMideaScrollView.getLoadingLayoutProxy().setReleaseLabel(mContext.getString(R.string.pull_release));
        pullToRefreshMideaScrollView.getLoadingLayoutProxy().setRefreshingLabel(mContext.getString(R.string.release_ing));
        pullToRefreshMideaScrollView.setPullToRefreshOverScrollEnabled(false);
        scrollView = pullToRefreshMideaScrollView.getRefreshableView();

        nodeAdapter = new OrganizationNodeAdapter();
        titleAdapter = new OrganizationTitleAdapterHolder(getContext());
        listView.setAdapter(nodeAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Departments drill in with a loading indicator; every other row opens the contact
                // card.
                OrganizationNode node = (OrganizationNode) parent.getAdapter().getItem(position);
                if (node != null && node.getType() == OrganizationNode.NodeType.DEPART) {
                    showLoading(true);
                    showNode(node);
                } else {
                    openVCard(node);
                }
            }
        });
        //滚动列表时暂停Glide请求
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == SCROLL_STATE_IDLE) {
                    GlideUtil.resume();
                } else {
                    GlideUtil.pause();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // When the watermark option is on, the list background becomes a ChatBackgroundDrawable
        // built with white.
        if (UserAppAccessBean.getInstance().hasOrgWaterMark()) {
            ChatBackgroundDrawable chatBackgroundDrawable = new ChatBackgroundDrawable(AppContextProvider.getAppContext(), Color.WHITE);
            listView.setBackground(chatBackgroundDrawable);
        }
        // The outer scroll view pauses Glide while it moves, matching the list's own listener
        // above.
        scrollView.setOnScrollListener(new MideaScrollView.OnScrollListener() {
            @Override
            public void onScrollStart() {
                GlideUtil.pause();
            }

            @Override
            public void onScrollStopped() {
                GlideUtil.resume();
            }
        });
        pullToRefreshMideaScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<MideaScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<MideaScrollView> refreshView) {
                refresh();
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        //组织架构搜索入口
        searchIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOrgSearch();
            }
        });
    }

    private void readArguments() {
        isLm = getArguments().getBoolean(ARG_IS_LM);
    }


    /**
     * Links the current user's departments into a chain under rootNode and walks down it; each
     * parent is the department before, so goBack can climb back up. Example with A, B, C: A's
     * parent is rootNode, B's is A, C's is B. A and B only join the path and title bar, while C is
     * shown with its children loaded, so the view ends on C.
     */
    private void loadUserDepts() {
        String userId = ConnectApplication.getInstance()
                .getLastUid();
        String appkey = MIMClient.getAppKey();
        List<OrganizationNode> depts = OrganizationBean.getInstance()
                .getCurUserDeptList(userId, appkey);
        int index = 0;
        for (OrganizationNode dept : depts) {
            if (index == 0) {
                dept.setParent(rootNode);
            } else {
                dept.setParent(depts.get(index - 1));
            }
            index++;
            if (index == depts.size()) {
                showNode(dept);
            } else {
                showNode(dept, false);
            }
        }
    }

    /**
     * Passes the node id as the uid extra and, only for OrganizationUser nodes, their appkey;
     * NEW_TASK is set on the intent.
     */
    private void openVCard(OrganizationNode node) {
        Intent intent = new Intent(mContext, VCardActivity.class);
        intent.putExtra("uid", node.getId());
        if (node instanceof OrganizationUser) {
            intent.putExtra("appkey", ((OrganizationUser) node).getAppkey());
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while nothing is current, so coming back to the fragment keeps the level the
        // user was on.
        if (currentNode == null) {
            refresh();
        }
    }

    /**
     * Records the root for loadUserDepts and restarts the path from it; with no root, rootNode
     * becomes null and the path stays as it was.
     */
    void loadRoot() {
        rootNode = OrganizationBean.getInstance().getRoot();
        if (rootNode != null) {
            path.clear();
            showNode(rootNode);
        }
    }

    /**
     * Returns false at the top or before anything is shown; otherwise drops the current level and
     * shows the parent, which is already in the path and so is not added again.
     */
    public boolean goBack() {
        if (currentNode == null || currentNode.getParent() == null) {
            return false;
        }
        path.remove(currentNode);
        showNode(currentNode.getParent());
        return true;
    }

    void openSearch() {
        SearchActivity.start(getActivity(), null, 6, null);
    }

    //点击组织架构搜索跳转界面
    void openOrgSearch() {
        Intent intent = new Intent(mActivity, OrgSearchActivity.class);
        mActivity.startActivity(intent);
    }


    /**
     * Flowable.empty completes at once on the main thread, so reload runs first and updateSyncMenu
     * after it, because doOnTerminate sits below doOnComplete.
     */
    private void refresh() {
        addDisposable(Flowable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        reload();
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        updateSyncMenu();
                    }
                })
                .subscribe());

    }

    /**
     * Does nothing when detached or finishing; a host that is not an OrganizationActivity makes
     * the cast throw, and the exception is caught and logged.
     */
    void updateSyncMenu() {
        try {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            ((OrganizationActivity) activity).showSyncMenu(isSyncMenuEnabled());
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    void showNode(OrganizationNode node) {
        showNode(node, true);
    }

    /**
     * 显示指定节点
     *
     * @param node    待显示节点
     * @param loadNow 是否立即加载
     */
    void showNode(OrganizationNode node, boolean loadNow) {
        // With loadNow false only the path and title bar change and the list keeps its rows;
        // loadUserDepts uses this for the levels it passes through. Each call rebinds the title
        // adapter and its click handler.
        if (node != null) {
            currentNode = node;
            if (!path.contains(node)) {
                path.add(node);
            }
            recyclerView.setAdapter(titleAdapter);
            titleAdapter.setOnItemClickListener(new OrganizationTitleAdapterHolder.OnItemClickListener() {
                @Override
                public void onItemClick(View item, int position) {
                    navigateToLevel(position);
                }
            });
            refreshTitle();

            if (loadNow) {
                loadChildren(node);
            }
        }
    }

    /**
     * Cuts the path so level becomes its last entry, then loads that node. Example: path [root, A,
     * B] with level 1 removes B, leaving [root, A], and A's children load. An empty path, or a
     * level past the trimmed path, only redraws the title bar.
     */
    void navigateToLevel(int level) {
        int index = path.size() - 1;
        while (index > level) {
            path.remove(index);
            index--;
        }
        refreshTitle();
        if (path.size() <= 0) {
            return;
        }
        if (level >= path.size()) {
            return;
        }
        OrganizationNode node = path.get(level);
        if (node != null) {
            currentNode = node;
            loadChildren(node);
        }
    }

    void loadChildren(OrganizationNode parent) {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        // Fetches on the io scheduler and delivers on the main thread; an error is only logged.
        loadDisposable = Flowable.just(parent)
                .subscribeOn(Schedulers.io())
                .map(new Function<OrganizationNode, List<OrganizationNode>>() {
                    @Override
                    public List<OrganizationNode> apply(OrganizationNode org) throws Exception {
                        List<OrganizationNode> childList = OrganizationBean.getInstance().getChildren(org);
                        if (childList != null && !childList.isEmpty()) {
                            // Enum compareTo compares ordinals, so nodes whose NodeType has the
                            // higher ordinal come first, and same-type nodes keep getChildren's
                            // order because Collections.sort is stable; the returned list is
                            // sorted in place.
                            Collections.sort(childList, new Comparator<OrganizationNode>() {
                                @Override
                                public int compare(OrganizationNode o1, OrganizationNode o2) {
                                    if (o1.getType() == o2.getType()) {
                                        return 0;
                                    }
                                    return o2.getType().compareTo(o1.getType());
                                }
                            });
                        }

                        // A null result becomes an empty list, so showChildren still clears the
                        // rows and ends loading.
                        return childList == null ? new ArrayList<OrganizationNode>() : childList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<OrganizationNode>>() {
                    @Override
                    public void accept(List<OrganizationNode> groups) throws Exception {
                        showChildren(groups);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
        addDisposable(loadDisposable);

    }

    /**
     * Also ends any pull-to-refresh gesture and the loading indicator set by a department tap.
     */
    void showChildren(Collection<OrganizationNode> nodeList) {
        nodeAdapter.setData(nodeList);
        nodeAdapter.notifyDataSetChanged();
        pullToRefreshMideaScrollView.onRefreshComplete();
        hideLoading();
    }

    /**
     * Order matters: loadRoot sets rootNode and clears the path before loadUserDepts hangs the
     * user's departments under it. The refresh indicator is closed here first, and showChildren
     * closes it again once rows arrive.
     */
    void reload() {
        pullToRefreshMideaScrollView.onRefreshComplete();
        loadRoot();
        loadUserDepts();
    }

    /**
     * Redraws the title bar and the list, then jumps the title bar to its last entry, the current
     * level.
     */
    void refreshTitle() {
        titleAdapter.replaceNodes(path);
        titleAdapter.notifyDataSetChanged();
        nodeAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(path.size() - 1);
    }

    /**
     * Does nothing before the view has been bound; otherwise switches between pulling from the top
     * and no pulling.
     */
    public void setPullEnabled(boolean enabled) {
        if (pullToRefreshMideaScrollView != null) {
            pullToRefreshMideaScrollView.setMode(enabled ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
        }
    }

}
