/*
 * Shows a group chat's members as a grouped, sorted list and also works as a picker: for members
 * to mention, for a new owner, or to open a member's card. afterViews sets up the list, the search
 * box, the letter sidebar and the strip of picked members. It takes members from the intent, then
 * the local store, then a network request whose answer comes back as a GetTeamMembersEvent.
 * handleData builds sorted rows from members on a background thread and hands them to refreshView
 * on the UI thread, and a generation counter drops stale builds. EventBus handlers change members
 * in place on role, quit, owner and add events, then rebuild the rows, and picks go back to the
 * caller through setResult.
 */
package com.branoro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;
import com.branoro.ConnectApplication;
import com.branoro.adapter.GroupMemberAdapter;
import com.branoro.adapter.GroupMemberChooseAdapter;
import com.branoro.bean.GroupBean;
import com.branoro.bean.OrganizationBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.AddTeamManagerEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.GroupCreatorChangedEvent;
import com.branoro.im.sdk.events.GroupDismissEvent;
import com.branoro.im.sdk.events.RemoveTeamManagerEvent;
import com.branoro.im.sdk.events.TeamMemberAddEvent;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.util.SystemUtil;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.model.OrganizationUser;
import com.branoro.model.PinyinComparator;
import com.branoro.model.SortModel;
import com.branoro.widget.Sidebar;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Keeps two row lists. lists holds the rows of the newest build that was applied, and allLists the
 * newest build made from a full member list, which search matches against. Picks made in remind
 * mode live in selects, which both adapters get by reference.
 */
public class GroupMemberActivity extends McBaseActivity{

    /**
     * Keys for the intent extras read once in onCreate. An absent extra leaves its field at the
     * Java default, null or false.
     */
    public static final String SID_EXTRA = "sid";
    public static final String IS_REMIND_EXTRA = "isRemind";
    public static final String IS_TRANSFER_EXTRA = "isTransfer";
    public static final String MEMBERS_EXTRA = "members";
    public static final String MEMBER_LISTS_EXTRA = "memberLists";

    View headerAtAll;
    EditText search_tv;
    @BindView(R.id.group_member_list)
    PullToRefreshStickyListHeadersListView group_member_list;
    @BindView(com.branoro.wrap.R.id.dialog_tv)
    TextView dialog_tv;
    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;
    @BindView(com.branoro.wrap.R.id.sidebar)
    Sidebar sidebar;
    @BindView(com.branoro.wrap.R.id.selected)
    RecyclerView selected;
    @BindView(R.id.confirm_layout)
    View confirm_layout;
    @BindView(R.id.ok)
    Button ok;
    /**
     * The group id. afterViews closes the screen unless SidManager reports this id as
     * SidType.GROUPCHAT.
     */
    String sid;
    /**
     * When true, rows can be checked, the confirm bar shows, and a click on a member toggles a
     * mention pick instead of running the setting actions.
     */
    boolean isRemind;
    /**
     * Used only outside remind mode: a click on a member asks to hand ownership to that member
     * instead of opening their card.
     */
    boolean isTransfer;
    /**
     * Main member list. The event handlers change it in place and then pass it back to handleData
     * to rebuild the rows.
     */
    ArrayList<Member> members;
    /**
     * Identifiers of the current members. inviteGroup removes these from the invitees, and
     * TeamMemberAddEvent appends each newcomer.
     */
    ArrayList<UserIdentifierInfo> memberLists;
    GroupMemberAdapter adapter;
    GroupMemberChooseAdapter chooseAdapter;
    LayoutInflater inflater;
    /**
     * Reused buffer for search matches. handleData compares its argument with this object by
     * identity to tell a search build from a full build.
     */
    ArrayList<Member> searchResult;
    /**
     * Trimmed text of the search box, written on every change.
     */
    private String keyWords;
    StickyListHeadersListView stickyListHeadersListView;
    private PinyinComparator pinyinComparator;
    private List<GroupMemberSortModel> lists;
    private List<GroupMemberSortModel> allLists = new ArrayList<>();
    /**
     * Goes up by one on each handleData call. A build applies its rows only if the number it
     * captured still equals this field. For example, builds 5 and 6 start; if 5 finishes last, its
     * rows are dropped.
     */
    private int handleGen;

    private GroupChatManager groupManager;
    private GroupChatManager groupChatManager;
    private int count;
    /**
     * Set once the at-all header has been added. refreshView then leaves the header views alone
     * for the rest of the screen's life.
     */
    boolean isAdded;
    /**
     * True when the current user's role is "1" or "2". handleData sets it, and together with
     * isRemind it decides whether the at-all header appears.
     */
    private boolean isAdmin;
    /**
     * Cleared by GroupCreatorChangedEvent. After that, a transfer click only shows a toast.
     */
    private boolean transAble=true;
    /**
     * Request code handled in onActivityResult: the rows are filtered by a keyword returned under
     * "result".
     */
    public static final int FLAG_GROUP= 1001;

    /**
     * Identifiers picked for mention. The same list object goes to both adapters, so any change
     * here shows in both after a notify.
     */
    private ArrayList<UserIdentifierInfo> selects;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);
        // Must follow setContentView so that the @BindView fields resolve against the inflated
        // layout.
        ButterKnife.bind(this);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            if(bundle.containsKey(SID_EXTRA)){
                sid=bundle.getString(SID_EXTRA);
            }

            if(bundle.containsKey(IS_REMIND_EXTRA)){
                isRemind=bundle.getBoolean(IS_REMIND_EXTRA);
            }

            if(bundle.containsKey(IS_TRANSFER_EXTRA)){
                isTransfer= bundle.getBoolean(IS_TRANSFER_EXTRA);
            }

            if(bundle.containsKey(MEMBERS_EXTRA)){
                members= (ArrayList<Member>)bundle.getSerializable(MEMBERS_EXTRA);
            }

            if(bundle.containsKey(MEMBER_LISTS_EXTRA)){
                memberLists= bundle.getParcelableArrayList(MEMBER_LISTS_EXTRA);
            }
        }

        inflater= LayoutInflater.from(context);

        // Both adapters are created before afterViews, because afterViews configures them and
        // attaches them.
        adapter =new GroupMemberAdapter(GroupMemberActivity.this);
        chooseAdapter= new GroupMemberChooseAdapter(context);

        afterViews();
    }

    void afterViews(){

        groupManager  = MIMClient.getManager(GroupChatManager.class);

        GroupBean groupBean= GroupBean.getInstance(context);



        SystemUtil.hideSoftInput(this);

        getCustomActionBar().setTitle(getString(R.string.group_member_title));
        getCustomActionBar().showBottomLine(true);

        // These collections must exist before the adapter calls below, since the adapters receive
        // selects by reference.
        selects=new ArrayList<>();
        searchResult=new ArrayList<>();
        groupChatManager = MIMClient.getManager(GroupChatManager.class);
        lists=new ArrayList<>();
        pinyinComparator=new PinyinComparator();

        SidManager sidManager=MIMClient.getManager(SidManager.class);
       // Checked before any list setup, so an id that is not a group chat ends the screen with a
       // toast and nothing more in afterViews runs.
       if(sidManager.getType(sid)!= SidType.GROUPCHAT){
           ToastBean.getInstance().showToast(getString(R.string.mc_err_jid_not_group));
           finish();
           return;
       }



        // The at-all row is only inflated here. refreshView adds it to the list later, and only
        // for an admin in remind mode.
        View searchView=inflater.inflate(R.layout.view_mc_common_edit_search,null);
        headerAtAll = inflater.inflate(R.layout.view_group_member_at_all, null);
        View footerLine=inflater.inflate(com.branoro.R.layout.view_common_line,null);
        search_tv=(EditText)searchView.findViewById(com.branoro.R.id.search_tv);
        headerAtAll.findViewById(R.id.item_at_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                atAll();
            }
        });

        // Pull to refresh is turned off, so the widget serves only as the host of the
        // sticky-header list.
        group_member_list.setPullToRefreshEnabled(false);

        stickyListHeadersListView=group_member_list.getRefreshableView();
        // Fixed heights: 40dp for the search box, 60dp for the at-all row and 1px for the footer
        // line.
        AbsListView.LayoutParams layoutParams1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 40));
        AbsListView.LayoutParams headerLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(this, 60));
        AbsListView.LayoutParams footerLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
        searchView.setLayoutParams(layoutParams1);
        headerAtAll.setLayoutParams(headerLayoutParams);
        footerLine.setLayoutParams(footerLayoutParams);
        stickyListHeadersListView.addHeaderView(searchView);
        stickyListHeadersListView.addFooterView(footerLine);
        stickyListHeadersListView.setAdapter(adapter);
        stickyListHeadersListView.setVerticalScrollBarEnabled(false);

        // Hidden again by refreshSelects or refreshView once the first rows are shown.
        showLoading();
        adapter.setCheckable(isRemind);
        adapter.setCheckedMembers(selects);
        // With selects still empty, setEnabled(0) starts the OK button disabled.
        confirm_layout.setVisibility(isRemind?View.VISIBLE:View.GONE);
        setEnabled(selects.size());
        chooseAdapter.setUsers(selects);
        // Horizontal strip that shows one chip per picked member.
        LinearLayoutManager layoutManager = new LinearLayoutManager(GroupMemberActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selected.setLayoutManager(layoutManager);
        selected.setHasFixedSize(true);

        selected.setAdapter(chooseAdapter);

        // Touching a letter jumps the list to the first row under that letter. The adapter returns
        // -1 for a letter it lacks, and then the list stays put.
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {
            @Override
            public void onTouchingChanged(String letter) {
                int position=adapter.getPositionForLetter(letter);
                if(position!=-1){
                    stickyListHeadersListView.setSelection(position);
                }
            }
        });

        // Image loading pauses while the list moves and resumes once it is idle.
        stickyListHeadersListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    GlideUtil.resume();
                } else {
                    GlideUtil.pause();
                }

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        adapter.setMemberClickListener(new GroupMemberAdapter.GroupMemberClick() {
            @Override
            public void onMemberClick(View view,int position, GroupMemberSortModel member) {
                if (isRemind)
                {
                    // The user's own account, compared with the application's last uid, cannot be
                    // mentioned; the toast refuses it.
                    if(member!=null&&member.getMember().getAccount().equals(application.getLastUid())){
                            Toast.makeText(GroupMemberActivity.this, "你不能@自己", Toast.LENGTH_SHORT).show();;
                    }else if(member!=null){
                        // Toggles the row's checkbox view directly, then adds the identifier if it
                        // is absent or removes it if present. contains and remove rely on
                        // UserIdentifierInfo equality.
                        CheckBox c=(CheckBox)view.findViewById(com.branoro.R.id.checkbox);
                        c.toggle();
                        if(selects!=null&&!selects.contains(member.getMember().getIdentifier())){
                            selects.add(member.getMember().getIdentifier());
                        }else{
                            selects.remove(member.getMember().getIdentifier());
                        }
                        // Brings the chip strip and the OK button in line with the new selects.
                        refreshSelects();

                    }

                }else{
                    onMemberClickInSetting(member);
                }
            }
        });


        // Tapping a chip removes that pick. The list adapter gets selects again and is notified,
        // so the row's checkbox clears too.
        chooseAdapter.setOnItemClickListener(new GroupMemberChooseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                UserIdentifierInfo info = chooseAdapter.getUsers().get(position);
                if (selects.contains(info)) {
                    selects.remove(info);
                    adapter.setCheckedMembers(selects);
                    adapter.notifyDataSetChanged();
                    refreshSelects();
                }
            }
        });

        // On each text change the trimmed text is stored and handleDelay decides whether to search
        // or to restore the full list.
        search_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                count++;
                keyWords = s.toString().trim();
                handleDelay();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // The sidebar shows the touched letter in dialog_tv.
        sidebar.setDialog(dialog_tv);

        // Load order: members from the intent, then the local store through GroupBean, then the
        // network. A SQLException is only printed, and the code falls through to the network
        // request.
        if(members==null||members.size()==0){
            try {
               members= (ArrayList<Member>)groupBean.getMembersByTeamId(sid);
            }catch (SQLException e){
                e.printStackTrace();
            }

            if(members!= null&&members.size()>0){
                handleData(members);
            }else{
                showLoading();
                // The request returns nothing here. The member list arrives later in
                // onEvent(GetTeamMembersEvent), which calls handleData.
                getTeamMember();
            }
        }else{
            handleData(members);
        }

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOk();
            }
        });


    }

    /**
     * Sends the member request off the UI thread, using the application's last uid as the
     * requesting user and an empty third argument.
     */
    void getTeamMember() {
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                groupChatManager.getTeamMembers(sid,
                        application.getLastUid(),
                        "");

            }
        });
    }
    /**
     * Decrements count and does work only once it is zero or below. Empty keywords rebuild the
     * rows from members and refresh the picks. Otherwise searchResult is refilled by getMatchList
     * and count is reset to zero.
     */
    void handleDelay()  {
           count--;
        if(count <= 0){
            if (TextUtils.isEmpty(keyWords)) {
                handleData(members);
                refreshSelects();
            }else{
                searchResult.clear();
                getMatchList();
                count = 0;
            }
        }
    }

    /**
     * Case-sensitive substring match on the account or the display name over allLists, so each
     * search scans the newest full build and never earlier matches. For example, "li" matches the
     * account "lisa" but not the name "Lisa".
     */
    void getMatchList() {
        if (allLists != null && allLists.size() > 0) {
            Pattern numberPattern = Pattern.compile("[0-9]*");
            Pattern enAlpPattern = Pattern.compile("[a-zA-Z]");
            Pattern cnPattern = Pattern.compile("[\u4e00-\u9fa5]");
            for (int i = 0; i < allLists.size(); i++) {
                if (allLists.get(i).getMember().getAccount().contains(keyWords) ||
                        allLists.get(i).getSortModel().getName().contains(keyWords))
                    searchResult.add(allLists.get(i).getMember());
            }
        }
        // Runs even when allLists is empty, which yields an empty list and the empty layout.
        handleData(searchResult);
    }
    /**
     * Gives selects to the chip strip again, scrolls to the newest chip and enables OK only when
     * at least one chip exists. It also hides the loading view, so every refreshView ends loading.
     */
    void refreshSelects(){
        chooseAdapter.setUsers(selects);
        chooseAdapter.notifyDataSetChanged();
        hideLoading();
        if(chooseAdapter.getItemCount()>0)
                selected.smoothScrollToPosition(chooseAdapter.getItemCount()-1);

        setEnabled(chooseAdapter.getItemCount());


    }

    /**
     * If any swipe row is open (the open-item list is non-empty and has no -1), the click only
     * closes the open layouts and does nothing else.
     */
    private void onMemberClickInSetting(final GroupMemberSortModel groupMemberSortModel) {
        if (adapter.getOpenItems()==null||adapter.getOpenItems().isEmpty()||adapter.getOpenItems().contains(-1)) {
            if(groupMemberSortModel!=null){
                if(isTransfer){

                    // The current user cannot pick themselves as the new owner.
                    if(groupMemberSortModel.getMember().getAccount().equals(application.getLastUid())){
                        ToastBean.getInstance().showToast(getString(R.string.mc_hit_can_choose_you_self));
                    }
                    else if(!transAble){
                        ToastBean.getInstance().showToast(getString(R.string.mc_hit_not_master_any_more));
                    }
                    else{
                        // Asks for confirmation with the member's display name. The positive
                        // button sends the transfer with isNotify false, and roles change only
                        // when GroupCreatorChangedEvent arrives.
                        new AlertDialog.Builder(this)
                                .setMessage(String.format(getString(R.string.transfer_managemet_tip),groupMemberSortModel.getSortModel().getName()))
                                .setPositiveButton(com.melletix.k9.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        transferManager(sid,application.getLastUid(),
                                                groupMemberSortModel.getMember().getAccount(),
                                                false);
                                    }
                                })
                                .setNegativeButton(com.melletix.k9.R.string.cancel, null)
                                .show();
                    }
                }else{
                    // Outside transfer mode, a click opens the member's VCardActivity, passing the
                    // account as "uid" and the account app as "appkey".
                    Intent intent=new Intent(context, VCardActivity.class);
                    intent.putExtra("uid",groupMemberSortModel.getMember().getAccount());
                    intent.putExtra("appkey",groupMemberSortModel.getMember().getAccountApp());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            }
        } else {
            List<SwipeLayout> opens = adapter.getOpenLayouts();
            for(int i=0;i<opens.size();i++){
                if(opens.get(i)!=null){
                    opens.get(i).close(true);
                }
            }

        }

    }

    /**
     * Runs the transfer call on a background thread. Its result is not read here.
     */
    void transferManager(final String teamId, final String operatorUid, final String targetUid, final boolean isNotify){
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                groupChatManager.transferManager(teamId, operatorUid, targetUid, isNotify);
            }
        });
    }

    /**
     * Builds a result listing every member in members except the current user, whatever search is
     * showing. It sets "all" to true, "uids" through list2Uids and "uids_identifier_json" as Gson
     * JSON, then closes.
     */
    void atAll(){
        Intent intent = new Intent();
        ArrayList<UserIdentifierInfo> list = new ArrayList<>();
        for(Member member : members){
            if(!TextUtils.equals(member.getAccount(), ConnectApplication.getInstance().getLastUid())){
                list.add(new UserIdentifierInfo(member.getAccount(), member.getAccountApp()));
            }
        }
        intent.putExtra("all", true);
        intent.putExtra("uids", UserIdentifierInfo.list2Uids(list));
        intent.putExtra("uids_identifier_json", new Gson().toJson(list));
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Returns selects in the same two formats as atAll but without the "all" flag.
     */
    void clickOk() {
        Intent intent = new Intent();
        intent.putExtra("uids",  UserIdentifierInfo.list2Uids(selects));
        intent.putExtra("uids_identifier_json", new Gson().toJson(selects));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // For request code 2, the returned JSON is parsed as a list of UserIdentifierInfo
                // and these users are invited. TypeToken is needed because the generic element
                // type is erased at runtime.
                case 2:
                    if (data != null) {
                        if (data.hasExtra("uids_identifier_json")) {
                            showLoading();
                            String jsonList = data.getStringExtra("uids_identifier_json");
                            Type type = new TypeToken<ArrayList<UserIdentifierInfo>>() {
                            }.getType();
                            ArrayList<UserIdentifierInfo> list = new Gson().fromJson(jsonList, type);
                            inviteGroup(sid, list);
                        }
                    }
                    break;
                // Keeps only rows whose organization user name contains the keyword. The filtered
                // rows are shown without replacing lists, so a later empty keyword shows the whole
                // of lists again. When lists is empty, a non-empty keyword changes nothing.
                case FLAG_GROUP:

                    if (data != null && data.hasExtra("result")) {
                        String keyWord = data.getStringExtra("result");
                            if (!TextUtils.isEmpty(keyWord))
                            {
                                List<GroupMemberSortModel> memberSortModels = new ArrayList<>();
                                if(lists != null && !lists.isEmpty()){
                                    for(GroupMemberSortModel model : lists){
                                        // Looks up each row's organization user by its account and
                                        // account app to read the name.
                                        OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(model.getMember().getAccount(), model.getMember().getAccountApp());
                                        if(user.getCn().contains(keyWord)){
                                            memberSortModels.add(model);
                                        }
                                    }
                                    refreshView(memberSortModels);
                                }
                            } else {
                                refreshView(lists);
                            }

                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Rebuilds the display list from memberList in the background. The new list replaces the
     * shared lists on the UI thread from the finally block, so the view is
     * refreshed even when the build throws. A null or empty memberList leaves an empty list and
     * shows the empty layout.
     */
    void handleData(final ArrayList<Member> memberList) {
        // Copies the members on the calling thread, so handlers that change members while the
        // build runs do not affect it.
        final ArrayList<Member> source = memberList == null ? null : new ArrayList<Member>(memberList);
        // False only for a search build. allLists is then kept, and later searches still scan the
        // full rows.
        final boolean isFull = memberList != searchResult;
        final int gen = ++handleGen;
        final List<GroupMemberSortModel> result = new ArrayList<GroupMemberSortModel>();
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    if(source!=null&&source.size()>0){
                        List<GroupMemberSortModel> ownerLists=new ArrayList<GroupMemberSortModel>();
                        List<GroupMemberSortModel> managerLists=new ArrayList<GroupMemberSortModel>();
                        List<GroupMemberSortModel> memberLists=new ArrayList<GroupMemberSortModel>();

                        Map<String,OrganizationUser> userMap=new HashMap<>();
                        List<String> tempLists=new ArrayList<>();
                        // All accounts are looked up in one batch and indexed by user id, so each
                        // member below is found with one map lookup.
                        for(Member member:source){
                            tempLists.add(member.getAccount());
                        }
                        List<OrganizationUser>  temps = OrganizationBean.getInstance().getUsersByIds(tempLists.toArray(new String[tempLists.size()]));
                        for(OrganizationUser user:temps){
                            userMap.put(user.getId(),user);
                        }


                        if(!source.isEmpty()){
                            for(Member member : source){
                                GroupMemberSortModel groupMemberSortModel = new GroupMemberSortModel();
                                groupMemberSortModel.setMember(member);
                                SortModel sortModel = new SortModel();
                                // A member with no organization user record is skipped and does
                                // not appear in the list.
                                OrganizationUser user=userMap.get(member.getAccount());
                                if (user != null) {
                                    sortModel.setName(user.getCn());
                                    sortModel.setPositionName(user.getPositionname());
                                    // The first character of the pinyin becomes the section
                                    // letter. For example, "ZHANGSAN" gives "Z", and empty pinyin
                                    // gives "".
                                    String pinyin = getPyByUser(user);
                                    String firstLetter = "";
                                    if (!TextUtils.isEmpty(pinyin) && pinyin.length() > 0) {
                                        firstLetter = pinyin.substring(0, 1);
                                    }
                                    sortModel.setPinyin(pinyin);
                                    sortModel.setLetters(firstLetter);
                                    groupMemberSortModel.setSortModel(sortModel);
                                }else{
                                    continue;
                                }

                                // A member whose role is empty is built but added to no group, so
                                // no row shows for it.
                                if (!TextUtils.isEmpty(member.getRole())) {
                                    // The current user's own row sets the adapter's role and
                                    // isAdmin.
                                    if (MapSDK.getUid().equals(member.getAccount())){
                                        adapter.setCurrentUserRole(member.getRole());
                                        isAdmin = TextUtils.equals(member.getRole(), "1") || TextUtils.equals(member.getRole(), "2");
                                    }
                                    // Role "1" is the one GroupCreatorChangedEvent gives the new
                                    // owner. setSelectable is set for each such row, true only
                                    // when that row is the current user. Owners and role "2" rows
                                    // take the letter "#" so they share one header above the
                                    // others.
                                    if (member.getRole().equals("1")) {
                                        if(MapSDK.getUid().equals(member.getAccount()))
                                            adapter.setSelectable(true);
                                        else
                                            adapter.setSelectable(false);
                                        groupMemberSortModel.getSortModel().setLetters("#");
                                        ownerLists.add(groupMemberSortModel);
                                    }
                                    else if (member.getRole().equals("2")) {
                                        groupMemberSortModel.getSortModel().setLetters("#");
                                        managerLists.add(groupMemberSortModel);
                                    }
                                    else {
                                        memberLists.add(groupMemberSortModel);
                                    }
                                }
                            }
                        }
                        // Each role group is sorted on its own with pinyinComparator and then
                        // joined: role "1", role "2", then the rest. So role comes before
                        // alphabet.
                        if(!ownerLists.isEmpty()){
                            Collections.sort(ownerLists, new Comparator<GroupMemberSortModel>(){
                                @Override
                                public int compare(GroupMemberSortModel o1, GroupMemberSortModel o2) {
                                    return compareSortModels(o1, o2);
                                }

                                public int compareSortModels(GroupMemberSortModel member1, GroupMemberSortModel member2)
                                {
                                    return pinyinComparator.compare(member1.getSortModel(), member2.getSortModel());
                                }
                            });
                        }

                        if(!managerLists.isEmpty()){
                            Collections.sort(managerLists, new Comparator<GroupMemberSortModel>(){
                                @Override
                                public int compare(GroupMemberSortModel o1, GroupMemberSortModel o2) {
                                    return compareSortModels(o1, o2);
                                }

                                public int compareSortModels(GroupMemberSortModel member1, GroupMemberSortModel member2)
                                {
                                    return pinyinComparator.compare(member1.getSortModel(), member2.getSortModel());
                                }
                            });
                        }
                        if(!memberLists.isEmpty()){
                            Collections.sort(memberLists, new Comparator<GroupMemberSortModel>(){
                                @Override
                                public int compare(GroupMemberSortModel o1, GroupMemberSortModel o2) {
                                    return compareSortModels(o1, o2);
                                }

                                public int compareSortModels(GroupMemberSortModel member1, GroupMemberSortModel member2)
                                {
                                    return pinyinComparator.compare(member1.getSortModel(), member2.getSortModel());
                                }
                            });
                        }
                        // result is filled only here, so an exception before this point leaves it
                        // empty, and the UI shows the empty layout.
                        result.addAll(ownerLists);
                        result.addAll(managerLists);
                        result.addAll(memberLists);
                    }
                } catch (Exception e) {
                    // The finally block still posts to the UI thread after a logged failure.
                    MLog.e(e);
                } finally {
                    ConnectApplication.getInstance().runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // A newer handleData call has started, so this build's rows are
                            // dropped.
                            if (gen != handleGen) {
                                return;
                            }
                            // lists always takes the new rows, and allLists only after a full
                            // build.
                            lists = result;
                            if (isFull) {
                                allLists = result;
                            }
                            refreshView(result);
                        }
                    });
                }
                hideLoading();

            }
        });

    }

    /**
     * Picks the sort key in this order: the stored py, then the uppercased tone-free pinyin of the
     * name, then the uid. For example, a name whose pinyin is zhang san with no py gives
     * "ZHANGSAN".
     */
    private String getPyByUser(OrganizationUser user) {
        String py = "";
        if (!TextUtils.isEmpty(user.getPy())) {
            py = user.getPy();
        } else if (!TextUtils.isEmpty(user.getCn())) {
            String pinyin = PinyinHelper.convertToPinyinString(user.getCn(), "", PinyinFormat.WITHOUT_TONE);
            py = pinyin.toUpperCase();
        } else {
            py = user.getUid();
        }
        return py;
    }

    /**
     * Runs on the UI thread, whichever thread calls it. The lists parameter hides the field of
     * the same name.
     */
    void refreshView(final Collection<GroupMemberSortModel> lists) {
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                // While the header is not yet added, it is added for an admin in remind mode and
                // removed otherwise. Once isAdded is true, the header stays even if isAdmin later
                // turns false.
                if (!isAdded){
                    if(isAdmin &&isRemind )
                    {
                        stickyListHeadersListView.addHeaderView(headerAtAll);
                        isAdded = true;
                    }
                   else{
                        stickyListHeadersListView.removeHeaderView(headerAtAll);
                        isAdded=false;
                    }
                }

                // selects is given to the adapter again before the items change, so checkboxes
                // match the current picks.
                adapter.setCheckedMembers(selects);
                adapter.setItems(lists);
                adapter.notifyDataSetChanged();
                refreshSelects();
                if (adapter.getCount() <= 0) {
                    empty_layout.setVisibility(View.VISIBLE);
                } else {
                    empty_layout.setVisibility(View.GONE);
                }
                // Sidebar letters are the distinct section heads in adapter order. The height is
                // 20dp per letter and the width 30dp, so 6 letters give a 120dp bar.
                List<String> datas = new ArrayList<String>();
                for (GroupMemberSortModel model : adapter.getItems()) {
                    String head = StringUtil.getLetter(model.getSortModel().getLetters());
                    if (!datas.contains(head))
                        datas.add(head);
                }

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtil.dip2px(getBaseContext(), 30), ScreenUtil.dip2px(getBaseContext(), 20) * datas.size());
                layoutParams.gravity = 21;
                sidebar.setLayoutParams(layoutParams);
                sidebar.setLetter(datas.toArray(new String[0]));
            }
        });

    }

    /**
     * On failure, error code "10" shows reach_admin_upper_limit and any other code a generic
     * failure; the team id is not checked on this path. On success, only the first uid in the
     * event gets role "2", and the rows are rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AddTeamManagerEvent event){
        if(event.getResultType()== ResultType.FAIL){
            if(event.getErrCode()!=null&& event.getErrCode().equals("10")){
                ToastBean.getInstance().showToast(getString(R.string.reach_admin_upper_limit));
            }else{
                ToastBean.getInstance().showToast(getString(R.string.add_group_admin_failed));
            }
        }else{
            if(event.getTeamId().equals(sid)){
                for(int i=0;i<members.size();i++){
                    if(event.getUids()[0].equals(members.get(i).getAccount())){
                        members.get(i).setRole("2");
                    }
                }
                handleData(members);
            }
        }
    }


    /**
     * The first uid in the event drops to role "3", and the rows are rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoveTeamManagerEvent event){
        if(event.getTeamId().equals(sid)){
            for(int i=0;i<members.size();i++){
                if(event.getUids()[0].equals(members.get(i).getAccount())){
                    members.get(i).setRole("3");
                }
            }
            handleData(members);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamQuitEvent event){
        // When the current user leaves this group the screen closes. Another member's quit from
        // this group removes that member and rebuilds the list.
        if(sid.equals(event.getTeam_id())&&event.getFrom().equals(application.getLastUid())){
            finish();
        }else if(sid.equals(event.getTeam_id())){
            //删除

            for(int i=0;i<members.size();i++){
                if(event.getFrom().equals(members.get(i).getAccount())){
                    members.remove(i);
                }
            }
            handleData(members);
        }
    }



    /**
     * The old owner becomes role "3" and the new owner role "1". transAble turns false, so further
     * transfer clicks are refused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupCreatorChangedEvent event){
        if(event.getTeamId().equals(sid)){
            //不能再转让
            for(int i=0;i<members.size();i++){
                if(event.getOldOwner().equals(members.get(i).getAccount())){
                    members.get(i).setRole("3");
                }

                if(event.getNewOwner().equals(members.get(i).getAccount())){
                    members.get(i).setRole("1");
                }
            }
            transAble=false;
            handleData(members);
        }
    }




    /**
     * A success for this group replaces members with the event's list and rebuilds. A failure
     * shows a toast whichever group it concerns.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamMembersEvent event){
        if(event.getResult()==ResultType.SUCCESS){
            if(event.getMemberList().getTeam_id().equals(sid)){
                if(members==null){
                    members=new ArrayList<Member>();
                }
                members.clear();
                members=(ArrayList<Member>)event.getMemberList().getMemberlist();
                handleData(members);
            }

        }else{
            ToastBean.getInstance().showToast(R.string.mc_hit_get_team_member_failed);
        }
    }

    /**
     * The OK button is enabled only for a positive count of picks.
     */
    void setEnabled(int count) {
        if (count > 0) {
            ok.setEnabled(true);
        } else {
            ok.setEnabled(false);
        }
    }

    /**
     * Copies the invitees, removes everyone already in memberLists (by UserIdentifierInfo
     * equality) and asks to add the rest as the MapSDK uid.
     */
    void inviteGroup(final String teamId, final List<UserIdentifierInfo> users){
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {

                List<UserIdentifierInfo> userInfoList = new ArrayList<UserIdentifierInfo>();
                for(UserIdentifierInfo userInfo : users){
                    userInfoList.add(userInfo);
                }
                userInfoList.removeAll(memberLists);
                groupManager.addTeamMembers(sid,MapSDK.getUid(),userInfoList,"");
            }
        });

    }

    /**
     * The screen closes when this group is dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GroupDismissEvent event){
        if(event.getTeamId().equals(sid)){
            finish();
        }
    }

    /**
     * Records the newcomer so later invites skip them, then fetches the member list again. The new
     * rows arrive through GetTeamMembersEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamMemberAddEvent event){
        if(event.getTeamId().equals(sid)){
            memberLists.add(new UserIdentifierInfo(event.getFrom(), event.getfApp()));
            getTeamMembers();
        }
    }

    /**
     * Same request as getTeamMember, but through groupManager and with the MapSDK uid as the
     * requesting user.
     */
    void getTeamMembers(){
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                groupManager.getTeamMembers(sid, MapSDK.getUid(), "");
            }
        });
    }

}
