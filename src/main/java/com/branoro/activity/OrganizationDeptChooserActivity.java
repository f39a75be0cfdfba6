/*
 * Lets the user pick organization departments and turns them into a combined, de-duplicated list
 * of member identifiers, which is returned to the caller as the activity result. Nodes enter
 * through addNode and removeNode, or leave by a tap on the horizontal strip. Each change reruns
 * getAllJids on a background thread. That pass queries or reuses each department's members and
 * checks their app keys, then hands off to refreshSelected on the UI thread. refreshSelected
 * either enforces LIMIT by dropping the newest node and recomputing, or updates the count button,
 * the strip and the hosted fragment. nodeList, jidsMap and allPersonlist are shared between these
 * threads.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.branoro.ConnectApplication;
import com.branoro.adapter.OrganizationDeptHorizontalAdapter;
import com.branoro.bean.ToastBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationDepartDao;
import com.branoro.events.ConnectEvent;
import com.branoro.fragment.OrganizationChooserGroupsFragment;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.FragmentUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class OrganizationDeptChooserActivity extends McBaseActivity {

    /**
     * Cap on collected member identifiers: reaching it counts as over the limit in refreshSelected
     * and clickOk, while getJids refuses only once the count exceeds it.
     */
    public final static int LIMIT = 1000;
    @BindView(com.branoro.wrap.R.id.selected)
    RecyclerView selected;
    String from;
    OrganizationDeptHorizontalAdapter adapter;
    String addTitle;
    @BindView(R.id.confirm_layout)
    View confirm_layout;
    @BindView(R.id.ok)
    Button btOk;
    private List<OrganizationNode> nodeList;
    /**
     * Cache from department node id to that department's members, filled by getAllJids so each
     * department is queried from the database once; clickClear leaves it intact.
     */
    private ConcurrentHashMap<String, List<UserIdentifierInfo>> jidsMap;
    //最终遍历出来作为返回的人员标识
    private ArrayList<UserIdentifierInfo> allPersonlist;

    private OrganizationChooserGroupsFragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organization_dept_chooser);
        ButterKnife.bind(this);
        from = getIntent().getStringExtra("from");
        addTitle = getString(com.branoro.wrap.R.string.add);
        afterViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.organization_dept_chooser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    void afterViews() {

        getCustomActionBar().setTitle(addTitle);
        getCustomActionBar().showBottomLine(true);

        currentFragment = OrganizationChooserGroupsFragment.newInstance();
        adapter = new OrganizationDeptHorizontalAdapter(context);

        FragmentUtil.replaceFragment(getSupportFragmentManager(), currentFragment, com.branoro.map.R.id.container);
        // CopyOnWriteArrayList lets the background loop in getAllJids iterate nodeList while the
        // UI thread adds or removes nodes, without a ConcurrentModificationException.
        nodeList = new CopyOnWriteArrayList<>();
        jidsMap = new ConcurrentHashMap<>();
        allPersonlist = new ArrayList<>();

        adapter.setNodes(getNodeList());
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selected.setLayoutManager(manager);
        selected.setHasFixedSize(true);
        selected.setAdapter(adapter);
        adapter.setOnItemClickListener(new OrganizationDeptHorizontalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a chip removes that node and recomputes the members, then posts a sticky
                // GroupDeleteEvent so subscribers can deselect the same node.
                OrganizationNode node = adapter.getNodes().get(position);
                if (node != null) {
                    nodeList.remove(node);
                    getAllJids();
                    EventBus.getDefault().postSticky(new ConnectEvent.GroupDeleteEvent(node));
                }
            }
        });

        // The button label carries the member count; it starts at 0 and refreshSelected rewrites
        // it.
        String okInfo = getString(R.string.dept_chooser_limit, String.valueOf(0));
        btOk.setText(okInfo);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOk();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_clear) {
            clickClear();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties the chosen nodes, the member list and the fragment's selection, then redraws with a
     * count of 0.
     */
    void clickClear() {
        allPersonlist.clear();
        nodeList.clear();
        currentFragment.clearSelection();
        refreshSelected();
    }

    /**
     * Runs the check and all view updates on the UI thread, because getAllJids calls this from a
     * background thread.
     */
    public void refreshSelected() {
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {

                // Reaching LIMIT drops the most recently added node, announces its removal and
                // recomputes, which calls back here until the count is below LIMIT. Example: 990
                // members plus a new department of 15 gives 1005, so that department is removed
                // and the total returns to 990.
                if (allPersonlist.size() >= LIMIT) {
                    ToastBean.getInstance().showToast(String.format(getString(R.string.tips_chooser_limit), LIMIT + ""));
                    EventBus.getDefault().postSticky(new ConnectEvent.GroupDeleteEvent(nodeList.get(nodeList.size() - 1)));
                    nodeList.remove(nodeList.size() - 1);
                    getAllJids();
                } else {
                    btOk.setText(getString(R.string.dept_chooser_limit, String.valueOf(allPersonlist.size())));
                    adapter.setNodes(getNodeList());
                    adapter.notifyDataSetChanged();
                    if (adapter.getItemCount() > 0) {
                        selected.smoothScrollToPosition(adapter.getItemCount() - 1);
                    }
                    if (currentFragment != null) {
                        currentFragment.refreshView();
                    }
                }

            }
        });

    }

    public List<OrganizationNode> getNodeList() {
        return nodeList;
    }

    /**
     * Matches by id rather than object identity, so every entry with that id goes; members are
     * recomputed only if something matched.
     */
    public void removeNode(OrganizationNode node) {

        Iterator<OrganizationNode> iterator = nodeList.iterator();
        List<OrganizationNode> needRomoveNodes = new ArrayList<>();
        while (iterator.hasNext()) {
            OrganizationNode next = iterator.next();
            if (next.getId().equals(node.getId())) {
                needRomoveNodes.add(next);
            }
        }
        if (needRomoveNodes.size() > 0) {
            nodeList.removeAll(needRomoveNodes);
            getAllJids();
        }
    }

    public void addNode(OrganizationNode node) {
        nodeList.add(node);
        getAllJids();
    }

    /**
     * Rebuilds allPersonlist from scratch on every call, walking nodeList in order and skipping
     * nodes that are not departments.
     */
    void getAllJids() {

        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                showLoading(false);
                allPersonlist.clear();
                List<String> groupCrossKeyList = UserAppAccessBean.getInstance().getGroupCrossKeyList();
                for (OrganizationNode node : nodeList) {
                    if (node.getType() == OrganizationNode.NodeType.DEPART) {
                        List<UserIdentifierInfo> list = null;
                        // A department seen before reuses its cached list and skips the LIMIT
                        // check; a new one passes that check in getJids before its query.
                        if (!jidsMap.containsKey(node.getId())) {
                            list = new ArrayList<>();
                            if (!getJids(node, list)) {//个数超过限制提示用户
                                // Returns before refreshSelected, so the button and strip keep
                                // their previous display while allPersonlist holds only the
                                // members gathered so far, and the failing department is not
                                // cached.
                                ToastBean.getInstance().showToast(String.format(getString(R.string.tips_chooser_limit), LIMIT + ""));
                                hideLoading();
                                return;
                            } else {
                                jidsMap.put(node.getId(), list);
                            }
                        } else {
                            list = jidsMap.get(node.getId());
                        }
                        for (UserIdentifierInfo userIdentifierInfo : list) {
                            // A member is accepted only if its app key is the client's own or one
                            // of the cross keys; contains relies on UserIdentifierInfo's equals to
                            // skip members already taken from another department.
                            if (TextUtils.equals(userIdentifierInfo.getAppKey(), MIMClient.getAppKey()) || groupCrossKeyList.contains(userIdentifierInfo.getAppKey())) {
                                if (!allPersonlist.contains(userIdentifierInfo)) {
                                    allPersonlist.add(userIdentifierInfo);
                                }
                            } else {
                                // One member outside those keys aborts the pass: the last node in
                                // nodeList is removed and announced, whichever department held
                                // that member, and the recompute starts again.
                                hideLoading();
                                ToastBean.getInstance().showToast(R.string.tips_choose_without_access);
                                EventBus.getDefault().postSticky(new ConnectEvent.GroupDeleteEvent(nodeList.get(nodeList.size() - 1)));
                                nodeList.remove(nodeList.size() - 1);
                                getAllJids();
                                return;
                            }
                        }
                    }
                }
                // Reached only when every node passed both checks.
                refreshSelected();
                hideLoading();
            }
        });
    }

    public boolean getJids(OrganizationNode node, List<UserIdentifierInfo> list) {

        // Returns false when the current total would pass LIMIT or the query fails; callers pass
        // an empty list, so this compares allPersonlist alone.
        if (allPersonlist.size() + list.size() > LIMIT) {
            return false;
        }

        try {
            List<OrganizationUser> users = OrganizationDepartDao.getInstance().queryDepartmentAllUsers(node);
            if (users != null && users.size() > 0) {
                for (OrganizationUser user : users) {
                    list.add(new UserIdentifierInfo(user.getUid(), user.getAppkey()));
                }
            }
        } catch (SQLException e) {
            // A database error returns false, which getAllJids reports with the same limit toast.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    void clickOk() {

        // An empty selection or a count at LIMIT blocks the result with a toast and keeps the
        // screen open.
        if (allPersonlist.isEmpty()) {
            ToastBean.getInstance().showToast(getString(R.string.tips_contact_choose_null));
        } else if (allPersonlist.size() >= LIMIT) {
            ToastBean.getInstance().showToast(String.format(getString(R.string.tips_chooser_limit), LIMIT + ""));
        } else {

            // Joins node names with commas and no trailing comma: for A, B, C the counter reaches
            // 1 and 2, both below the size 3, appending "A," and "B,", then 3 appends "C", giving
            // "A,B,C".
            int i=0;
            StringBuilder stringBuilder = new StringBuilder();
            for (OrganizationNode node : nodeList) {
                i++;
                if (i<nodeList.size()){
                    stringBuilder.append(node.getName()+",");
                }else{
                    stringBuilder.append(node.getName());
                }
            }

            // The caller receives the joined names, the uids from list2Uids and the full
            // identifiers as JSON from Gson.
            Intent intent = new Intent();
            intent.putExtra("group_name",stringBuilder.toString());
            intent.putExtra("uids", UserIdentifierInfo.list2Uids(allPersonlist));
            intent.putExtra("uids_identifier_json",new Gson().toJson(allPersonlist));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Back is first offered to the fragment; if goBack returns true the press is consumed and
        // the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment != null && currentFragment.goBack()) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

}
