/*
 * Lets the user walk an organization tree one department at a time and tick departments to pick
 * them, passing each pick to a hosting OrganizationDeptChooserActivity. The breadcrumb list `path`
 * and `currentNode` are shared by showNode, navigateToLevel and goBack. showNode appends a node,
 * redraws the horizontal title bar and starts loadChildren, which fetches only department children
 * on the io scheduler and hands them to showChildren on the main thread. Ticking a box first
 * counts the department's users in the background and admits it only when the count is at most
 * 1000. initViews must run first, since it creates the path and both adapters that every other
 * method uses.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.ConnectApplication;
import com.branoro.activity.OrganizationDeptChooserActivity;
import com.branoro.adapter.OrganizationGroupsAdapter;
import com.branoro.adapter.OrganizationTitleAdapterHolder;
import com.branoro.bean.OrganizationBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationDepartDao;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.model.OrganizationNode;
import com.branoro.model.SelectAble;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.reactivestreams.Subscription;

public class OrganizationChooserGroupsFragment extends McBaseChooserFragment implements SelectAble {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(com.branoro.R.id.listView)
    ListView listView;
    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;

    /**
     * Handle of the running child load; loadChildren disposes it before starting another, so an
     * earlier, slower load cannot replace the rows of a newer one.
     */
    private Disposable loadDisposable;
    OrganizationGroupsAdapter groupsAdapter;

    OrganizationTitleAdapterHolder titleAdapter;

    /**
     * Breadcrumb of visited nodes from the root down; entry i matches position i in the title bar,
     * which navigateToLevel relies on.
     */
    List<OrganizationNode> path;
    OrganizationNode currentNode;
    /**
     * Ids given to the adapter as its selection list; kept if already set when initViews runs,
     * otherwise created empty.
     */
    ArrayList<String> selectedIds;

    public static OrganizationChooserGroupsFragment newInstance() {
        return new OrganizationChooserGroupsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organization_groups_choose, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initViews();
    }

    void initViews() {
        path = new ArrayList<>();

        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        groupsAdapter = new OrganizationGroupsAdapter();
        titleAdapter = new OrganizationTitleAdapterHolder(getContext());


        groupsAdapter.setSelectedIds(selectedIds);

        groupsAdapter.setOnClickRightOrLeft(new OrganizationGroupsAdapter.OnClickRightOrLeft() {
            @Override
            public void onClick(final OrganizationNode node, View check, boolean isCheckBox) {

                // Checkbox taps select or deselect; taps elsewhere on a department row drill into
                // it.
                if (isCheckBox) {
                    final CheckBox checkBox = (CheckBox) check;
                    // A box found ticked is unticked at once and ticked again only after the size
                    // check below passes, so a refused department stays unticked.
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        // The innermost subscribeOn(io) decides where just emits, so the filter's
                        // count query runs on the io scheduler while the result and the cleanup
                        // come back on the main thread.
                        Flowable.just(node)
                        .subscribeOn(Schedulers.io())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(Subscription subscription) throws Exception {
                                showLoading(false);
                            }
                        })
                        .filter(new Predicate<OrganizationNode>() {
                            @Override
                            public boolean test(OrganizationNode node1) throws Exception {
                                // Most users one picked department may hold: a count of 1000
                                // passes, 1001 is refused with a toast and the chain completes
                                // without an item, so only doOnTerminate runs.
                                int len = 1000;
                                long count = OrganizationDepartDao.getInstance().queryDepartmentUserCount(node1);
                                if (count > len) {
                                    ToastBean.getInstance().showToast(String.format(getString(R.string.tips_chooser_limit), String.valueOf(len)));
                                    return false;
                                }
                                return true;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnTerminate(new Action() {
                            @Override
                            public void run() throws Exception {
                                hideLoading();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<OrganizationNode>() {
                            @Override
                            public void accept(OrganizationNode node) throws Exception {
                                // Reached only when the filter passed: tick the box, record the
                                // node in the adapter and forward it to the host activity.
                                checkBox.setChecked(true);
                                groupsAdapter.toggleNode(node);
                                addNode(node);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        });
                    } else {
                        groupsAdapter.toggleNode(node);
                        removeNode(node);
                    }
                }else {
                    if (node != null && node.getType() == OrganizationNode.NodeType.DEPART) {
                        currentNode = node;
                        showNode(node);
                    }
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


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Flowable.empty completes at once; it serves only to set the disabled ids on the io
        // scheduler and then, on the main thread, attach the adapter and load the tree, in that
        // order, so rows are first drawn with the disabled ids in place. The chain is dropped when
        // the view is destroyed.
        Flowable.empty()
                .observeOn(Schedulers.io())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Gives the adapter its own list copy of the parent ids as the disabled
                        // set.
                        groupsAdapter.setDisabledIds(new ArrayList<>(OrganizationBean.getInstance().getParentIds()));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        listView.setAdapter(groupsAdapter);
                        
                        // loadRoot must come first: it empties the path and makes the root
                        // current, and restoreCurUserDepts uses that node as the parent of the
                        // first department.
                        loadRoot();
                        restoreCurUserDepts();
                    }
                })
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe();

    }

    /**
     * Links the current user's departments into a chain under the node shown now and opens every
     * one but the last. Example with A, B, C: A's parent is currentNode, B's is A, C's is B; A and
     * B are shown, C is not, so the view ends on B. Since each showNode cancels the previous load,
     * only the last shown node's children reach the list. One department shows nothing new; null
     * or empty lists are skipped.
     */
    private void restoreCurUserDepts() {
        String userId = ConnectApplication.getInstance()
                .getLastUid();
        String appkey = MIMClient.getAppKey();
        List<OrganizationNode> userDepts = OrganizationBean.getInstance()
                .getCurUserDeptList(userId, appkey);
        if (userDepts != null && userDepts.size() != 0) {
            int index = 0;
            for (OrganizationNode dept : userDepts) {
                if (index == 0) {
                    dept.setParent(currentNode);
                } else {
                    dept.setParent(userDepts.get(index - 1));
                }
                index++;
                if (index != userDepts.size()) {
                    showNode(dept);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases the adapter's event-bus registration before the base class tears the fragment
        // down.
        groupsAdapter.unregisterEventBus();
        super.onDestroy();
    }

    void loadRoot() {
        OrganizationNode rootNode = OrganizationBean.getInstance().getRoot();
        // With no root available the path and list stay as they were.
        if (rootNode != null) {
            path.clear();
            showNode(rootNode);
        }
    }

    @Override
    public void onSelect(Object o, final View check) {
        selectNode((OrganizationNode) o,check);
    }


    /**
     * Only department nodes are opened; null and other nodes do nothing.
     */
    public void selectNode(OrganizationNode data, final View check) {
        OrganizationNode node = data;
        if (node != null) {
            if (node != null && node.getType() == OrganizationNode.NodeType.DEPART) {
                currentNode = node;
                showNode(node);
            }
        }
    }

    /**
     * Returns false at the top or before any node is shown, leaving the back press to the caller;
     * otherwise drops the current level and shows its parent, which is already in the path and so
     * is not added twice.
     */
    public boolean goBack() {

        if (currentNode == null || currentNode.getParent() == null) {
            return false;
        }
        path.remove(currentNode);
        showNode(currentNode.getParent());
        return true;
    }

    /**
     * 从某处链接至当前Fragment的显示方法
     */
    void showNode(OrganizationNode node) {
        // Makes the node current, appends it unless already in the path, rebinds the title bar and
        // its click handler on every call, then shows loading until showChildren or the load's
        // error handler hides it.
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

            showLoading();
            loadChildren(node);
        }
    }

    /**
     * Cuts the path back so level becomes its last entry, then loads that node's children.
     * Example: path [root, A, B] with level 0 removes B and then A, leaving [root]. Unlike
     * showNode it does not show the loading indicator.
     */
    void navigateToLevel(int level) {
        int index = path.size() - 1;
        while (index > level) {
            path.remove(index);
            index--;
        }
        refreshTitle();
        OrganizationNode node = path.get(level);
        if (node != null) {
            currentNode = node;
            loadChildren(node);
        }
    }

    /**
     * Fetches the node's children on the io scheduler, keeps only departments and delivers them on
     * the main thread; an error is logged and the loading indicator hidden.
     */
    private void loadChildren(OrganizationNode parent) {
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }

        loadDisposable = Flowable.just(parent)
                .subscribeOn(Schedulers.io())
                .map(new Function<OrganizationNode, Collection<OrganizationNode>>() {
                    @Override
                    public Collection<OrganizationNode> apply(OrganizationNode org) throws Exception {
                        List<OrganizationNode> sub = new ArrayList<>();
                        List<OrganizationNode> childList = OrganizationBean.getInstance().getChildren(org);
                        if (childList != null && !childList.isEmpty()) {
                            for (OrganizationNode child : childList) {
                                //此处选人,只显示部门信息，不显示员工信息
                                if (child.getType() == OrganizationNode.NodeType.DEPART) {
                                    sub.add(child);
                                }
                            }
                            // Only departments remain, so every pair compares equal and, as
                            // Collections.sort is stable, getChildren's order is kept.
                            Collections.sort(sub, new Comparator<OrganizationNode>() {
                                @Override
                                public int compare(OrganizationNode o1, OrganizationNode o2) {
                                    if (o1.getType() == o2.getType()) {
                                        return 0;
                                    }
                                    return o2.getType().compareTo(o1.getType());
                                }
                            });
                        }

                        return sub;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Collection<OrganizationNode>>() {
                    @Override
                    public void accept(Collection<OrganizationNode> nodes) throws Exception {
                        showChildren(nodes);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                        hideLoading();
                    }
                });
        addDisposable(loadDisposable);

    }

    /**
     * Replaces the rows, shows the empty layout when there are none, and ends the loading state
     * started by showNode.
     */
    void showChildren(Collection<OrganizationNode> nodeList) {
        groupsAdapter.setData(nodeList);
        groupsAdapter.notifyDataSetChanged();

        if(groupsAdapter.getCount()<=0){
            empty_layout.setVisibility(View.VISIBLE);
        }else{
            empty_layout.setVisibility(View.GONE);
        }
        hideLoading();
    }

    /**
     * Pushes the current path into the title bar and scrolls it toward the end so the newest level
     * is in view.
     */
    void refreshTitle() {
        titleAdapter.replaceNodes(path);
        titleAdapter.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(titleAdapter.getItemCount());
    }

    /**
     * Forwards a pick only when hosted by OrganizationDeptChooserActivity; in any other host the
     * pick stays in this fragment's adapter.
     */
    private void addNode(OrganizationNode node) {
        if (getActivity() instanceof OrganizationDeptChooserActivity) {
            ((OrganizationDeptChooserActivity) getActivity()).addNode(node);
        }
    }

    private void removeNode(OrganizationNode node) {
        if (getActivity() instanceof OrganizationDeptChooserActivity) {
            ((OrganizationDeptChooserActivity) getActivity()).removeNode(node);
        }
    }

    /**
     * Redraws the current rows from the adapter's selection state without reloading them.
     */
    @Override
    public void refresh() {
        groupsAdapter.notifyDataSetChanged();
    }

    /**
     * Empties the adapter's selected and parent id lists in place and redraws; the path and the
     * level shown are unchanged.
     */
    public void clearSelection() {
        groupsAdapter.getSelectedIds().clear();
        groupsAdapter.getParentIds().clear();
        groupsAdapter.notifyDataSetChanged();
    }

}
