/*
 * Shows the call history from the local call-message table in a pull-to-refresh list.
 * HeaderAdapter chains three adapters in one list: an action header (address book and dial pad), a
 * sticky title row, and the records. Records are loaded on an IO thread on every onResume and on
 * every pull, then shown on the main thread. Tapping a record opens an action sheet chosen by the
 * record's session type: a group offers a call to all members once they are fetched, a contact
 * offers a network call to the other party, and anything else offers a phone call by number or
 * special name. Sent or received telephone chat messages set needsRefresh.
 */
package com.branoro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.R;
import com.branoro.activity.ContactBookActivity;
import com.branoro.activity.DialerActivity;
import com.branoro.adapter.CallRecordAdapter;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.bean.CallBean;
import com.branoro.bean.GroupBean;
import com.branoro.bean.SessionBean;
import com.branoro.bean.SyncImBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.dao.CallMessageDao;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.CallMessage;
import com.branoro.model.OrganizationUser;
import com.branoro.widget.ActionSheet;
import com.branoro.widget.GroupDividerItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallRecordFragment extends McBaseFragment {

    /**
     * Taken from refreshLayout in onViewCreated. It is the list that all three adapters are drawn
     * into.
     */
    private RecyclerView recyclerView;
    /**
     * Kept across view recreation, so the same inflated layout is returned again instead of being
     * inflated anew.
     */
    protected View rootView;
    private MessageManager messageManager;

    
    /**
     * Combines the header, sticky title and record adapters in that order.
     */
    private HeaderAdapter headerAdapter;
    @BindView(R.id.empty_layout)
    LinearLayout emptyLayout;
    /**
     * Holds only the call records. setRecords feeds it from showRecords.
     */
    private CallRecordAdapter callAdapter;
    private HeaderAdapter.HeaderViewAdapter addressHeaderView;
    
    private HeaderAdapter.HeaderViewAdapter stickyHeaderView;
    /**
     * Obtained in onCreateView and used by the action sheets to start group, contact and phone
     * calls.
     */
    private CallBean callBean;

    @BindView(com.branoro.wrap.R.id.refresh_layout)
    PullToRefreshRecyclerView refreshLayout;
    private CallMessageDao callMessageDao;
    private boolean needsRefresh=true;
    /**
     * Fetched when the fragment is constructed. showCallOptions uses it to classify a record's
     * session id.
     */
    private SidManager sidManager = MIMClient.getManager(SidManager.class);
    public static CallRecordFragment newInstance() {
        return new CallRecordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The singletons and a new DAO are fetched again on every onCreateView, even when the root
        // view is reused.
        callBean = CallBean.getInstance();
        groupBean = GroupBean.getInstance(getActivity());
        callMessageDao = new CallMessageDao();

        // A reused root view may still be attached to its old container. It is detached first,
        // because Android rejects adding a view that already has a parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(com.branoro.connect.R.layout.fragment_call_record, container,false);
        }
        // Binding runs on every onCreateView, so the fields point at the views of the layout being
        // returned.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The spinner shows at once and stops in showRecords after the first load.
        refreshLayout.setRefreshing(true);

        recyclerView = refreshLayout.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.addItemDecoration(new GroupDividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.mc_recyclerview_divider), ContextCompat.getDrawable(getContext(), R.drawable.selector_list_item)));

        // The list is passed as parent only to get layout params; with false the view is not
        // attached, so HeaderAdapter can own it.
        TextView stickyHeader = (TextView) LayoutInflater.from(getContext())
                .inflate(com.branoro.connect.R.layout.view_adapter_app_list_sticky_header, recyclerView, false);
        stickyHeader.setText(com.branoro.connect.R.string.chat_call_record);
        stickyHeaderView = new HeaderAdapter.HeaderViewAdapter(stickyHeader);

        callAdapter = new CallRecordAdapter();

        final View header = LayoutInflater.from(getContext())
                .inflate(com.branoro.connect.R.layout.view_call_header, recyclerView, false);
        header.findViewById(com.branoro.connect.R.id.address_book_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactBookActivity.start(getContext());
            }
        });
        header.findViewById(com.branoro.connect.R.id.call_keypad_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActivity is a field of the base fragment.
                mActivity.startActivity(new Intent(mActivity, DialerActivity.class));
            }
        });
        addressHeaderView = new HeaderAdapter.HeaderViewAdapter(
                header
        );
        // The order of the array fixes the on-screen order: action header, then the sticky title,
        // then the records. A layout resource is passed as well.
        headerAdapter = new HeaderAdapter(com.branoro.connect.R.layout.view_call_null,new RecyclerView.Adapter[]{addressHeaderView, stickyHeaderView, callAdapter});
        recyclerView.setAdapter(headerAdapter);

        messageManager = MIMClient.getManager(MessageManager.class);
        
        // A pull repeats the same load that onResume performs.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadRecords();
            }
        });

        // Tapping any record routes to showCallOptions, which picks the sheet by session type.
        callAdapter.setGroupMemberClickListener(new CallRecordAdapter.GroupMemberClick() {
            @Override
            public void onMemberClick(int position, CallMessage callMessage) {
                showCallOptions(callMessage);
            }
        });
    }

    /**
     * Assigned in onCreateView.
     */
    GroupBean groupBean;
    /**
     * Every branch builds an ActionSheet with a single entry at position 0 plus a cancel button.
     * Any exception thrown while building it, including one from the session-type lookup, is
     * caught and printed, and no sheet appears.
     */
    private void showCallOptions(CallMessage callMessage) {
        try {
            if (sidManager.getType(callMessage.getSId())== SidType.GROUPCHAT) {
                // If no team info is cached for the session, nothing is shown.
                final TeamInfo teamInfo = SessionBean.getInstance().getTeamInfo(callMessage.getSId());
                if(teamInfo!=null){
                    String team_id = teamInfo.getTeam_id();
                    // Members are fetched asynchronously; the sheet is built in the callback and
                    // only after a successful result with a member list, while the fragment is
                    // still added (the user may have left the screen meanwhile).
                    SyncImBean.getTeamMember(team_id, MapSDK.getUid(), "", new SyncImBean.Callback() {
                        @Override
                        public void call(Object object) {
                            handleTeamMembers((GetTeamMembersEvent)object);
                        }
                        private void handleTeamMembers(GetTeamMembersEvent event) {
                            if(event.getResult()==ResultType.SUCCESS && isAdded()){
                                if(event.getMemberList()!= null){
                                    List<Member> members = event.getMemberList().getMemberlist();
                                    final ArrayList<String> accounts = new ArrayList<String>();
                                    StringBuilder titlePrefixBuilder = new StringBuilder();
                                    int count =0;
                                    // Every member's account goes into accounts, which the group
                                    // call receives. Names are looked up for the first three
                                    // members only.
                                    for(Member member:members){
                                        count ++;
                                        if(count<3){
                                            OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(member.getAccount(),member.getAccountApp());
                                            titlePrefixBuilder.append(user!=null?user.getCn():member.getAccount()).append(",");
                                        }else if (count==3){
                                            OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(member.getAccount(),member.getAccountApp());
                                            titlePrefixBuilder.append(user!=null?user.getCn():member.getAccount());
                                        }else {
                                            titlePrefixBuilder.append("");
                                        }
                                        accounts.add(member.getAccount());
                                    }
                                    final List<String> mMenuDataList = new ArrayList<String>();
                                    // The entry's label is followed by the member count. With 4
                                    // members the format "%s(%d%s)" yields the label, then "(4",
                                    // the people string, and ")".
                                    mMenuDataList.add(String.format("%s(%d%s)", getString(com.branoro.connect.R.string.mc_create_group_chat), members.size(),
                                            getString(com.branoro.wrap.R.string.lm_people)));
                                    ActionSheet.ActionSheetListener mItemSelectedListener = new ActionSheet.ActionSheetListener() {
                                        @Override
                                        public void onDismiss(ActionSheet notifyView, boolean cancelled) {

                                        }

                                        @Override
                                        public void onOtherButtonClick(ActionSheet notifyView, int position, ActionSheet.ActionItem mActionItem) {
                                            // Position 0 is the only entry, so it is the
                                            // group-call choice.
                                            if (position == 0) {
                                                // Calls all collected accounts, with the team id
                                                // taken from the cached team info.
                                                callBean.groupCall(accounts.toArray(new String[0]),teamInfo.getTeam_id());

                                            }
                                        }
                                    };
                                    // mContext is a field of the base fragment.
                                    ActionSheet.createBuilder(mContext, getActivity().getSupportFragmentManager())
                                            .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
                                            .setOtherButtonTitles(mMenuDataList.toArray(new String[0]))
                                            .setCancelableOnTouchOutside(true).setListener(mItemSelectedListener).build().show();
                                }
                            }
                        }
                    });

                }
            }else if(sidManager.getType(callMessage.getSId())==SidType.CONTACT){
                String fId;
                // Picks the other party. If the current user was the caller, the callee (toId) is
                // used; otherwise the caller (fId) is used. For example, if fId equals the current
                // uid, the call goes to toId.
                if(TextUtils.equals(callMessage.getFId(), MapSDK.getUid())){
                    fId = callMessage.getToId();
                }else {
                    fId = callMessage.getFId();
                }
                final List<String> mMenuDataList = new ArrayList<String>();
                // The user is looked up under CallBean's app key. When there is no match the entry
                // shows "Unknown", but the call still goes to the raw id.
                OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(fId,CallBean.CALLBEAN_S_APPKEY);
                mMenuDataList.add(String.format("%s:%s", mContext.getString(com.branoro.connect.R.string.number_action_network_call),user!=null?user.getCn():"Unknown"));
                final String userId = fId;
                ActionSheet.ActionSheetListener mItemSelectedListener = new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onDismiss(ActionSheet notifyView, boolean cancelled) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet notifyView, int position, ActionSheet.ActionItem mActionItem) {
                        if (position == 0) {
                            // userId is a final copy of fId, so the listener can capture it.
                            callBean.call(userId);
                        }
                    }
                };
                ActionSheet.createBuilder(mContext, getActivity().getSupportFragmentManager())
                        .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
                        .setOtherButtonTitles(mMenuDataList.toArray(new String[0]))
                        .setCancelableOnTouchOutside(true).setListener(mItemSelectedListener).build().show();
            }else {
                // Reached for any session type other than group chat or contact. The entry names
                // the special name when there is one, or else the phone number under the
                // network-call label.
                final String specialName = callMessage.getFName();
                final String tel = callMessage.getTel();
                final List<String> mMenuDataList = new ArrayList<String>();
                if (TextUtils.isEmpty(specialName)) {
                    mMenuDataList.add(String.format("%s:%s", mContext.getString(com.branoro.connect.R.string.number_action_network_call),
                            tel));
                } else {
                    mMenuDataList.add(String.format("%s:%s", mContext.getString(com.branoro.connect.R.string.number_action_special_call),
                            specialName));
                }
                ActionSheet.ActionSheetListener mItemSelectedListener = new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet notifyView, boolean cancelled) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet notifyView, int position, ActionSheet.ActionItem mActionItem) {
                        if (position == 0) {
                            // Both the number and the special name are passed, even when the
                            // special name is empty.
                            callBean.telCall(tel,specialName);
                        }
                    }
                };
                ActionSheet.createBuilder(mContext, getActivity().getSupportFragmentManager())
                        .setCancelButtonTitle(com.melletix.k9.R.string.cancel)
                        .setOtherButtonTitles(mMenuDataList.toArray(new String[0]))
                        .setCancelableOnTouchOutside(true).setListener(mItemSelectedListener).build().show();
            }

        } catch (Exception e) {
            // Exceptions are printed, not logged through MLog as the other handlers do.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows records added while another screen, such as the dialer
        // or the contact book, was in front.
        loadRecords();
    }

    private void loadRecords() {
        // The query runs on the IO scheduler. bindUntilEvent disposes the stream at DESTROY_VIEW,
        // and results are delivered on the main thread. A failure is only logged, and the spinner
        // is not stopped.
        Flowable.fromCallable(new Callable<List<CallMessage>>() {
            @Override
            public List<CallMessage> call() throws Exception {
                return queryRecords();
            }
        })
                .subscribeOn(Schedulers.io())
                .compose(this.<List<CallMessage>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CallMessage>>() {
                    @Override
                    public void accept(@NonNull List<CallMessage> callMessages) throws Exception {
                        showRecords(callMessages);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * A failing query is printed and an empty list is returned instead, so the caller shows the
     * empty layout. A null result from queryAll passes through, and showRecords handles it.
     */
    private List<CallMessage> queryRecords() {
        List<CallMessage> callMessages = new ArrayList<>();
        try {
            callMessages = callMessageDao.queryAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return callMessages;
    }

    void showRecords(List<CallMessage> records) throws Exception {
        // Stops the spinner before checking the data, so a pull always ends.
        refreshLayout.onRefreshComplete();
        // Only the empty layout's visibility changes here. The list itself is never hidden, and
        // the adapter keeps any earlier records.
        if (records == null || records.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            callAdapter.setRecords(records);
        } 
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MessageReceivedEvent event) {
            try {
            //首先查找是否是通话记录
            final IMMessage message = event.getMessage();
            // Only chat messages with the telephone subtype set the flag. Any exception is logged
            // by its message alone.
            if (message.getMessageType() == MessageType.MESSAGE_CHAT
                    && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TELEPHONE){
                this.needsRefresh = true;
            }
        }catch (Exception e){
                MLog.e(e.getLocalizedMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final MessageSentEvent event) {
        try {
        //首先查找是否是通话记录
        final IMMessage message = event.getMessage();
        // Applies the same check as the received-message handler, for messages this user sent.
        if (message.getMessageType() == MessageType.MESSAGE_CHAT
                && message.getMessageSubType() == MessageType.SubType.MESSAGE_CHAT_TELEPHONE) {
            this.needsRefresh = true;
        }
    } catch (Exception e) {
        MLog.e(e.getLocalizedMessage());
    }
    }




}
