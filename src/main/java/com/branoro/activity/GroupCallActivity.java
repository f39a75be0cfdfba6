/*
 * Lets the user pick members of one group, either to start a group call or to return a selection
 * to the caller. Once the screen is listening, it asks GroupChatManager for the group's members.
 * The matching GetTeamMembersEvent goes to handleData, which builds and sorts the rows on an io
 * thread, then hands them to refreshView on the main thread. uidList is the shared selection and
 * is seeded with the current user. Row taps, strip taps and refreshSelected keep both adapters and
 * the button text in step with it. Confirming either posts a SelectGroupCallEvent in remind mode
 * or returns uidList as the activity result.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.ContactChooseHorizontalAdapter;
import com.branoro.adapter.GroupMemberAdapter;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.SelectGroupCallEvent;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.map.sdk.MapSDK;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PinyinComparator;
import com.branoro.model.SelectAble;
import com.branoro.model.SortModel;
import com.branoro.widget.Sidebar;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class GroupCallActivity extends McBaseActivity implements SelectAble<GroupMemberSortModel> {

    /**
     * Keys read by injectExtras: the "sid" value selects which group's members are requested and
     * which member events are accepted.
     */
    public static final String JID_EXTRA = "jid";
    public static final String IS_REMIND_EXTRA = "is_remind";
    public static final String SID_EXTRA = "sid";
    /**
     * 搜索
     */
    public static final int FLAG_GROUP = 1001;
    /**
     * Maximum size of uidList in remind mode, the current user included: addJid refuses once the
     * size reaches 8, so at most 7 others can join the user.
     */
    public static final int LIMIT = 8;
    @BindView(R.id.group_member_list)
    StickyListHeadersListView group_member_list;
    @BindView(com.branoro.wrap.R.id.sidebar)
    Sidebar sidebar;
    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;
    @BindView(com.branoro.wrap.R.id.dialog_tv)
    TextView dialog_tv;
    @BindView(com.branoro.wrap.R.id.selected)
    RecyclerView selected;
    @BindView(R.id.ok)
    Button btOk;
    GroupMemberAdapter adapter;
    ContactChooseHorizontalAdapter chooseAdapter;
    private String jid;
    private boolean isRemind;
    private String sid;
    private PinyinComparator pinyinComparator;
    private List<GroupMemberSortModel> lists;
    private GroupChatManager groupChatManager;
    /**
     * Latest member list received for this group; it is replaced on each matching
     * GetTeamMembersEvent.
     */
    private ArrayList<Member> members;
    /**
     * Current selection, the current user first; it is shared by both adapters, the button label
     * and the result sent by clickOk.
     */
    private ArrayList<UserIdentifierInfo> uidList;
    /**
     * Holds only the current user and is given to the strip adapter as its excluded list.
     */
    private ArrayList<UserIdentifierInfo> uids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_call);
        ButterKnife.bind(this);
        // Extras must be read before afterViews, because refreshSelected there already uses
        // isRemind to label the button.
        injectExtras();
    View search=  findViewById(com.branoro.R.id.search);
        // Views looked up or bound by id may be absent from the layout, so each listener is
        // attached only when its view exists.
        if (btOk!=null){
            btOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickOk();
                }
            });
        }
        if (search!=null){
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickSearch();
                }
            });
        }
        afterViews();
    }

    /**
     * Any missing key leaves its field at the default, null or false, so the activity still starts
     * without extras.
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(JID_EXTRA)) {
                this.jid = extras.getString(JID_EXTRA);
            }
            if (extras.containsKey(IS_REMIND_EXTRA)) {
                this.isRemind = extras.getBoolean(IS_REMIND_EXTRA);
            }
            if (extras.containsKey(SID_EXTRA)) {
                this.sid = extras.getString(SID_EXTRA);
            }
        }
    }

    /**
     * Adds one member to the selection. If uidList has not been created yet, it is first created
     * holding the current user. In remind mode with 8 entries already present, for example self
     * plus 7, 8 >= LIMIT, so only the limit toast is shown and nothing is added.
     */
    public void addJid(String jid, String appkey) {
        if (uidList == null) {
            uidList = new ArrayList<>();
        String    uid=MapSDK.getUid();
            uidList.add(new UserIdentifierInfo(uid, MIMClient.getAppKey()));
        }
        if (isRemind && uidList.size() >= LIMIT) {
            ToastBean.getInstance().showToast(String.format(getString(R.string.tips_chooser_limit), String.valueOf(LIMIT)));
        } else {
            uidList.add(new UserIdentifierInfo(jid, appkey));
        }
    }

    public void removeJid(String jid) {
        if (uidList.contains(jid)) {
            uidList.remove(jid);
        }
    }

    /**
     * Builds both adapters and the selection state before any member data arrives. The same self
     * UserIdentifierInfo object goes into uidList and uids, so the user starts selected and is
     * excluded in the strip.
     */
    private void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.group_member_title));
        adapter = new GroupMemberAdapter(this);
        chooseAdapter = new ContactChooseHorizontalAdapter(context);
        uidList = new ArrayList<>();
        uids = new ArrayList<>();
        UserIdentifierInfo userIdentifierInfo = new UserIdentifierInfo(MapSDK.getUid(), MIMClient.getAppKey());
        uidList.add(userIdentifierInfo);
        uids.add(userIdentifierInfo);
        lists = new ArrayList<>();
        pinyinComparator = new PinyinComparator();
        groupChatManager = MIMClient.getManager(GroupChatManager.class);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selected.setLayoutManager(layoutManager);
        selected.setHasFixedSize(true);
        selected.setAdapter(chooseAdapter);
        chooseAdapter.setExcluded(uids);
        chooseAdapter.setOnItemClickListener(new ContactChooseHorizontalAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the current user in the strip is ignored, so that entry can never be
                // removed there.
                UserIdentifierInfo models = chooseAdapter.getItems().get(position);
                if (TextUtils.equals(models.getAccount(), MapSDK.getUid())) {
                    return;
                }
                // After a removal, the member list's checks and the strip are rebuilt from the
                // same uidList so both views agree.
                if (uidList.contains(models)) {
                    uidList.remove(models);
                    adapter.setCheckedMembers(uidList);
                    adapter.notifyDataSetChanged();
                    refreshSelected();
                }
            }
        });
        refreshSelected();
        adapter.setCheckable(true);
        group_member_list.setAdapter(adapter);
        group_member_list.setVerticalScrollBarEnabled(false);
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {

            @Override
            public void onTouchingChanged(String s) {
                // The touched sidebar letter maps to its first list position; -1 means no section
                // has that letter, and the list stays where it is.
                int position = adapter.getPositionForLetter(s);
                if (position != -1) {
                    group_member_list.setSelection(position);
                }
            }
        });

        group_member_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Glide image loading is paused while the list moves and resumed only when
                // scrolling stops.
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
        adapter.setMemberClickListener(new GroupMemberAdapter.GroupMemberClick() {
            @Override
            public void onMemberClick(View clickedView, int position, GroupMemberSortModel item) {
                if (item != null) {
                    Member member = item.getMember();
                    // Rows without a member, or whose account is the current user, cannot be
                    // toggled, which keeps the user in the selection.
                    if (member != null && !TextUtils.equals(MapSDK.getUid(), member.getAccount())) {
                        onSelect(item, clickedView);
                    }
                }
            }
        });
        sidebar.setDialog(dialog_tv);
        // The loading view stays up until handleData's subscriber calls hideLoading on success or
        // error. A failed GetTeamMembersEvent hides it and shows a toast.
        showLoading();
    }

    /** The members are asked for once this screen listens (onStart), so their answer can't come first. */
    @Override
    protected void afterRegister() {
        groupChatManager.getTeamMembers(sid, application.getLastUid(), "");
    }

    /**
     * Toggles the row's checkbox first, then reads its new state: checked calls addJid, which may
     * refuse in remind mode; unchecked removes the member's identifier from uidList. Either way
     * refreshSelected redraws the strip.
     */
    @Override
    public void onSelect(GroupMemberSortModel item, View root) {
        if (item != null) {
            CheckBox box = (CheckBox) root.findViewById(com.branoro.R.id.checkbox);
            box.toggle();
            if (box.isChecked()) {
                addJid(item.getMember().getAccount() + "", item.getMember().getAccountApp());
            } else {
                uidList.remove(item.getMember().getIdentifier());
            }
            refreshSelected();
        }
    }

    /**
     * Pushes uidList into the strip and marks the same entries as excluded in the member adapter.
     * In remind mode the button shows the count through call_limit, for example 3 with self plus
     * two others; otherwise it shows the confirm text.
     */
    private void refreshSelected() {
        chooseAdapter.setItems(uidList);
        chooseAdapter.notifyDataSetChanged();
        if (chooseAdapter.getItemCount() > 0) {
            // Scrolls to the newest selection; the guard avoids asking for position -1 when the
            // strip is empty.
            selected.smoothScrollToPosition(chooseAdapter.getItemCount() - 1);
        }
        adapter.setExcludedMembers(uidList);
        adapter.notifyDataSetChanged();

        btOk.setText(isRemind ? String.format(getString(com.branoro.wrap.R.string.call_limit), uidList.size()) : getString(com.melletix.k9.R.string.confirm));
    }

    /**
     * An empty list does nothing. A list of size 1, just the current user, only shows a toast.
     * From 2 entries up, the list is posted or returned, and the screen then closes.
     */
    void clickOk() {
        if(!uidList.isEmpty()) {
            if(uidList.size()<2){
                ToastBean.getInstance().showToast("人数不可以少于2人");
            }else {
                if (isRemind) {
                    // Remind mode hands uidList to EventBus subscribers; otherwise the caller
                    // receives it under the "uidList" extra with RESULT_OK.
                    EventBus.getDefault().post(new SelectGroupCallEvent(uidList));
                } else {
                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("uidList", uidList);
                    setResult(RESULT_OK, data);
                }
                finish();
            }
        }
    }

    /**
     * The search screen's answer comes back in onActivityResult under FLAG_GROUP.
     */
    void clickSearch() {
        startActivityForResult(new Intent(this, CommonSearchActivity.class), FLAG_GROUP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-empty "result" filters the full list by nickname; an empty one restores the full
        // list. A non-empty result with no members loaded leaves the view unchanged.
        if (resultCode == RESULT_OK && requestCode == FLAG_GROUP && data != null) {
            if (data.hasExtra("result")) {
                String result = data.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    List<GroupMemberSortModel> groupMemberSortModels = new ArrayList<>();
                    if (lists != null && !lists.isEmpty()) {
                        for (GroupMemberSortModel contact : lists) {
                            // This is a case-sensitive substring match on the nickname found by
                            // member id and app key.
                            if (application.getNickName(contact.getMember().getId() + "", contact.getMember().getAccountApp()).contains(result)) {
                                groupMemberSortModels.add(contact);
                            }
                        }
                        refreshView(groupMemberSortModels);
                    }
                } else {
                    refreshView(lists);
                }
            }
        }
    }

    /**
     * Runs on an io thread. Each member becomes a row bucketed by role: "1" goes to owner, "2" to
     * managers, anything else to common. Each bucket is sorted with pinyinComparator, then the
     * buckets are joined owner, managers, common. The result is delivered on the main thread,
     * where it becomes the full list used by search.
     */
    private void handleData(final ArrayList<Member> memberList) {
        addDisposable(Flowable.fromCallable(new Callable<List<GroupMemberSortModel>>() {
            @Override
            public List<GroupMemberSortModel> call() throws Exception {
                List<GroupMemberSortModel> members = new ArrayList<>();

                try {
                    if (memberList != null && memberList.size() > 0) {
                        List<GroupMemberSortModel> owner = new ArrayList<GroupMemberSortModel>();
                        List<GroupMemberSortModel> managers = new ArrayList<GroupMemberSortModel>();
                        List<GroupMemberSortModel> common = new ArrayList<GroupMemberSortModel>();
                        if (!memberList.isEmpty()) {
                            for ( Member member : memberList) {
                                GroupMemberSortModel groupMemberSortModel = new GroupMemberSortModel();
                                groupMemberSortModel.setMember(member);
                                SortModel sortModel = new SortModel();
                                // One database lookup per member; a member with no record gets no
                                // row at all.
                                OrganizationUser organizationUser = OrganizationUserDao.getInstance().searchUserByUid(member.getAccount(), member.getAccountApp());
                                if (organizationUser != null) {
                                    sortModel.setName(organizationUser.getCn());
                                    sortModel.setPositionName(organizationUser.getPositionname());
                                    // The name becomes toneless upper-case pinyin, and its first
                                    // character is the section letter, so pinyin "ZHANGSAN" gives
                                    // "Z".
                                    String py = PinyinHelper.convertToPinyinString(sortModel.getName().trim(), "", PinyinFormat.WITHOUT_TONE).toUpperCase();
                                    String letter = "";
                                    // Empty pinyin leaves the letter as "".
                                    if (!TextUtils.isEmpty(py) && py.length() > 0) {
                                        letter = py.substring(0, 1);
                                    }
                                    sortModel.setPinyin(py);
                                    sortModel.setLetters(letter);
                                    groupMemberSortModel.setSortModel(sortModel);
                                    // Owner rows decide whether the adapter is selectable: true
                                    // only when the owner's account equals the last logged-in uid.
                                    // Owners and managers get the letter "#", so their rows share
                                    // one section above the alphabetical ones.
                                    if (member.getRole() != null && member.getRole().equals("1")) {
                                        //群主
                                        if (application.getLastUid().equals(member.getAccount())) {
                                            adapter.setSelectable(true);
                                        } else {
                                            adapter.setSelectable(false);
                                        }
                                        groupMemberSortModel.getSortModel().setLetters("#");
                                        owner.add(groupMemberSortModel);
                                    } else if (member.getRole() != null && member.getRole().equals("2")) {
                                        //管理员
                                        groupMemberSortModel.getSortModel().setLetters("#");
                                        managers.add(groupMemberSortModel);
                                    } else {
                                        //普通成员
                                        common.add(groupMemberSortModel);
                                    }
                                }


                            }
                        }
                        // Each bucket is sorted on its own, so role order wins over pinyin order
                        // when they are joined.
                        if (!owner.isEmpty()) {
                            Collections.sort(owner, new Comparator<GroupMemberSortModel>() {
                                @Override
                                public int compare(GroupMemberSortModel o1, GroupMemberSortModel o2) {
                                    return pinyinComparator.compare(o1.getSortModel(), o2.getSortModel());
                                }
                            });
                        }
                        if (!managers.isEmpty()) {
                            Collections.sort(managers, new Comparator<GroupMemberSortModel>() {
                                @Override
                                public int compare(GroupMemberSortModel o1, GroupMemberSortModel o2) {
                                    return pinyinComparator.compare(o1.getSortModel(), o2.getSortModel());
                                }
                            });
                        }
                        if (!common.isEmpty()) {
                            Collections.sort(common, new Comparator<GroupMemberSortModel>() {
                                @Override
                                public int compare(GroupMemberSortModel o1, GroupMemberSortModel o2) {
                                    return pinyinComparator.compare(o1.getSortModel(), o2.getSortModel());
                                }
                            });
                        }
                        members.addAll(owner);
                        members.addAll(managers);
                        members.addAll(common);
                    }
                } catch (Exception e) {
                    // Rows are joined only after the loop, so any exception caught here returns an
                    // empty list and the empty layout is shown.
                    MLog.e(e);
                }

                return members;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<GroupMemberSortModel>>() {
                    @Override
                    public void accept(List<GroupMemberSortModel> groupMemberSortModels) throws Exception {
                        // Keeps the full sorted list in lists, so a later search can filter it and
                        // an empty search can restore it.
                        hideLoading();
                        lists = groupMemberSortModels;
                        refreshView(groupMemberSortModels);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the loading view is hidden and the list keeps whatever it
                        // showed before.
                        hideLoading();
                    }
                }));

    }

    /**
     * Re-applies the checked state from uidList, shows the empty layout when there are no rows,
     * and rebuilds the sidebar. The sidebar letters are the distinct section letters in row order.
     */
    private void refreshView(Collection<GroupMemberSortModel> groupMemberSortModels) {
        adapter.setCheckedMembers(uidList);
        adapter.setItems(groupMemberSortModels);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
        List<String> letters = new ArrayList<String>();
        for (GroupMemberSortModel sortModel : adapter.getItems()) {
            String letter = StringUtil.getLetter(sortModel.getSortModel().getLetters());
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        // The sidebar is 30dp wide and 20dp tall per letter; with letters "#", "L" and "Z" it is
        // 60dp tall, centred on the right edge.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ScreenUtil.dip2px(getBaseContext(), 30),
                ScreenUtil.dip2px(getBaseContext(), 20) * letters.size());
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        sidebar.setLayoutParams(lp);
        String[] letter = letters.toArray(new String[0]);
        sidebar.setLetter(letter);
    }

    /**
     * A successful answer is used only when its team id equals sid; answers for other groups are
     * ignored. Any failure hides the loading view and shows a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamMembersEvent event) {
        if (event.getResult() == ResultType.SUCCESS) {
            if (event.getMemberList().getTeam_id().equals(sid)) {
                if (members == null) {
                    members = new ArrayList<>();
                }
                members.clear();
                // The member list from the event replaces the field, and handleData builds the
                // rows from it.
                members = (ArrayList<Member>) event.getMemberList().getMemberlist();
                handleData(members);
            }
        } else {
            hideLoading();
            ToastBean.getInstance().showToast(R.string.mc_hit_get_team_member_failed);
        }
    }
}
