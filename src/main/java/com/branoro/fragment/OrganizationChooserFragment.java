/*
 * Lets the user browse an organization tree and pick users. A list shows the children of the
 * current node, and a horizontal strip shows the breadcrumb trail of opened departments. Tapping a
 * department opens it. Tapping a user toggles selection in choose mode, and otherwise returns that
 * user to the host. Children load on an IO thread, are sorted by node type, and are applied on the
 * main thread only if their node is still current. All selection state belongs to the host
 * ContactChooserActivity, and with any other host the helpers return null or false and change
 * nothing.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.ConnectApplication;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.adapter.OrganizationNodeAdapter;
import com.branoro.adapter.OrganizationTitleAdapterHolder;
import com.branoro.bean.OrganizationBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SelectAble;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrganizationChooserFragment extends McBaseChooserFragment implements SelectAble{

    /**
     * Bound in onCreateView through ButterKnife and cleared again when the views are unbound.
     */
    @BindView(com.branoro.R.id.listView)
    ListView listView;

    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;

    @BindView(com.branoro.connect.R.id.recyclerView)
    RecyclerView recyclerView;

    OrganizationNodeAdapter adapter;

    OrganizationTitleAdapterHolder titleAdapter;

    /**
     * Path of opened nodes from the root. The index of each node is its position in the breadcrumb
     * strip.
     */
    List<OrganizationNode> breadcrumbs;

    /**
     * Node whose children the list shows. Results from loadChildren for any other node are
     * discarded.
     */
    OrganizationNode currentNode;

    OrganizationNode rootNode;

    public static OrganizationChooserFragment newInstance() {
        return new OrganizationChooserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.branoro.connect.R.layout.fragment_organization_choose, container, false);

        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupList();
    }

    void setupList() {
        breadcrumbs = new ArrayList<>();

        adapter = new OrganizationNodeAdapter();
        titleAdapter = new OrganizationTitleAdapterHolder(getContext());
        // The host's selection list, or null when the host is not a ContactChooserActivity.
        adapter.setCheckedUsers(getSelectedJids());
        // Group checkboxes appear only in choose mode.
        adapter.setShowGroupCheckBox(isChoose());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrganizationNode node = (OrganizationNode) parent.getAdapter().getItem(position);
                selectNode(node,view);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // While organization data needs an update, only the loading indicator is shown and no tree
        // is opened here.
        if (OrganizationBean.getInstance().checkUpdate()) {
            showLoading();
        }else {
            // loadRoot runs first because loadCurrentUserDepts uses rootNode as the parent of the
            // first department.
            loadRoot();
            loadCurrentUserDepts();
        }
    }
    @Override
    public void onSelect(Object node, View view) {
        selectNode((OrganizationNode) node,view);
    }


    /**
     * A null node is ignored. Departments become current and open, and any other node is treated
     * as a user.
     */
    public void selectNode(OrganizationNode node, View view) {
        if(node != null) {
            if(node.getType() == OrganizationNode.NodeType.DEPART) {
                currentNode = node;
                openNode(node);
            } else {
                if (isChoose()) {
                    OrganizationUser orgUser = (OrganizationUser) node;
                    UserIdentifierInfo userInfo = UserIdentifierInfo.ConstantPool.obtain("OrganizationChooserFragment",
                            orgUser.getUid(), orgUser.getAppkey());

                    boolean isInCache=false;
                    // Users preselected by the caller can only be toggled when deselection is allowed
                    if(  getOriginalJids()==null || !getOriginalJids().contains(userInfo) || isCancelable()){
                        // The tap toggles the selection: a user who is already selected is
                        // removed, and any other user is added.
                        isInCache = getSelectedJids()!=null && getSelectedJids().contains(userInfo);

                        // The row view passed in must contain the checkbox, which is updated
                        // directly instead of waiting for the adapter to redraw.
                        CheckBox cbx = (CheckBox) view.findViewById(com.branoro.R.id.checkbox);
                        boolean isChecked = isInCache ? false : true;
                        cbx.setChecked(isChecked);

                        if(isInCache){
                            removeJid(node.getId(),orgUser.getAppkey());
                        }else{
                            addJid(orgUser.getId(), orgUser.getAppkey());
                        }

                        refreshSelected();
                    }

                    // In choose mode the method returns here whether or not the toggle was
                    // allowed, so it never finishes with a result.
                    return;}

                // appKey stays null for nodes that are not OrganizationUser.
                String appKey = null;

                if (node instanceof OrganizationUser) {
                    OrganizationUser user = (OrganizationUser) node;
                    appKey = user.getAppkey();
                }
                finishWithResult(node.getId(),appKey);
            }
        }
    }

    /**
     * Drops the current node from the trail and opens its parent. It returns false at the root,
     * where the parent is null, so the caller handles back itself.
     */
    public boolean goBack() {
        if(currentNode != null && currentNode.getParent() != null) {
            breadcrumbs.remove(currentNode);
            openNode(currentNode.getParent());
            return true;
        } else return false;
    }

    /**
     * A null root leaves the trail untouched and nothing opens. Otherwise the trail restarts at
     * the root.
     */
    void loadRoot() {
        rootNode = OrganizationBean.getInstance().getRoot();
        if(rootNode != null) {
            breadcrumbs.clear();
            openNode(rootNode);
        }
    }

    /**
     * Chains the user's departments under the root and opens the last one. For the list [A, B, C],
     * A's parent is set to root, B's to A and C's to B. A and B only join the trail, while C opens
     * and loads its children. An empty list leaves the root open.
     */
    private void loadCurrentUserDepts() {
        String uid = ConnectApplication.getInstance().getLastUid();
        String appKey = MIMClient.getAppKey();
        List<OrganizationNode> curUserDeptList = OrganizationBean.getInstance().getCurUserDeptList(uid, appKey);
        int count = 0;
        for (OrganizationNode node : curUserDeptList) {
            if (count == 0) {
                node.setParent(rootNode);
            } else {
                node.setParent(curUserDeptList.get(count - 1));
            }
            // count is incremented before the comparison, so only the last element takes the open
            // branch.
            if (++count == curUserDeptList.size()) {
                openNode(node);
            } else {
                showNode(node, false);
            }
        }
    }

    void openNode(OrganizationNode node) {
        showNode(node, true);
    }

    void showNode(OrganizationNode node, boolean refresh) {
        // Ignored once the views are unbound, because recyclerView is then null.
        if(node != null&&recyclerView!=null) {
            currentNode = node;
            // Contains prevents a node that is already on the trail from appearing twice.
            if (!breadcrumbs.contains(node)) {
                breadcrumbs.add(node);
            }
            recyclerView.setAdapter(titleAdapter);
            titleAdapter.setOnItemClickListener(new OrganizationTitleAdapterHolder.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    navigateTo(position);
                }
            });
            // With refresh false, only the trail and currentNode change, and no titles or children
            // are loaded.
            if (refresh) {
                refreshTitles();
                showLoading();
                loadChildren(node);
            }
        }
    }

    /**
     * Trims the trail after the tapped crumb and reloads that node. With 4 crumbs and position 1,
     * indices 3 and 2 are removed, leaving 0 and 1.
     */
    void navigateTo(int position) {
        for(int i = breadcrumbs.size() - 1; i > position; i--) {
            breadcrumbs.remove(i);
        }
        refreshTitles();
        OrganizationNode node = breadcrumbs.get(position);
        if(node != null) {
            currentNode = node;
            loadChildren(node);
        }
    }

    void loadChildren(final OrganizationNode node) {
        Flowable.just(node)
                .subscribeOn(Schedulers.io())
                .map(new Function<OrganizationNode, Collection<OrganizationNode>>() {
                    @Override
                    public Collection<OrganizationNode> apply(OrganizationNode node) throws Exception {
                        List<OrganizationNode> children = OrganizationBean.getInstance().getChildren(node);
                        if(children != null && !children.isEmpty()) {
                            // Equal types compare as 0, and other pairs are ordered by reverse
                            // enum order. Collections.sort is stable, so nodes keep their source
                            // order within a type.
                            Collections.sort(children, new Comparator<OrganizationNode>() {
                                @Override
                                public int compare(OrganizationNode lhs, OrganizationNode rhs) {
                                    if(lhs.getType() == rhs.getType()) {
                                        return 0;
                                    }
                                    return rhs.getType().compareTo(lhs.getType());
                                }
                            });
                        } else {
                            // Null or empty children become an empty list, so updateList shows the
                            // empty layout.
                            children = new ArrayList<>();
                        }
                        return children;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Collection<OrganizationNode>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<Collection<OrganizationNode>>() {
            @Override
            public void accept(Collection<OrganizationNode> data) throws Exception {
                // Compared by identity, so a slow load for a node the user has already left is
                // discarded.
                if (node == currentNode) {
                    updateList(data);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                MLog.e(throwable);
            }
        });
    }
    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    void updateList(Collection<OrganizationNode> data) {
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        // The empty layout is shown exactly when the adapter has no rows.
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
        hideLoading();
    }

    void refreshTitles() {
        titleAdapter.replaceNodes(breadcrumbs);
        titleAdapter.notifyDataSetChanged();
        // Keeps the deepest crumb visible in the horizontal strip.
        recyclerView.scrollToPosition(breadcrumbs.size() - 1);
    }

    /**
     * Each host helper below acts only when the host is a ContactChooserActivity.
     */
    private void addJid(String jid,String appKey) {
        if(   getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity)getActivity()).addJid(jid,appKey);
        }
    }
    private void removeJid(String jid, String appKey) {
        if(   getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity)getActivity()).removeJid(jid,appKey);
        }
    }
    private List<UserIdentifierInfo> getSelectedJids(){
        if(   getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity)getActivity()).getJidList();
        }
        return null;
    }
    private List<UserIdentifierInfo> getOriginalJids(){
        if(   getActivity() instanceof ContactChooserActivity) {
            return  ((ContactChooserActivity)getActivity()).getOriginalJids();
        }
        return null;
    }

    private boolean isCancelable(){
        if(   getActivity() instanceof ContactChooserActivity) {
            return  ((ContactChooserActivity)getActivity()).getCancelAble();
        }
        return false;
    }

    private void refreshSelected(){
        if(   getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity)getActivity()).refreshSelected();
        }
    }

    private boolean isChoose(){
        if(   getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity)getActivity()).getIsChoonse();
        }
        return false;
    }

    /**
     * The host receives the chosen id and app key. Other hosts get no result.
     */
    private void finishWithResult(String uid,String appKey){
        if(   getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity)getActivity()).setResult(uid,appKey,false);
        }
    }
}
