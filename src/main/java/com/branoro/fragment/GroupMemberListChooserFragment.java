/*
 * Shows the members of one group chat as a list inside a contact chooser and reports picks to the
 * hosting ContactChooserActivity. setupView checks that the sid refers to a group chat, wires the
 * list, then calls loadMembers. loadMembers reads members from local storage on a background
 * thread and falls back to a server request, whose answer comes back through onEvent. Both paths
 * end in sortMembers, which converts members to sort models off the main thread and hands them to
 * showMembers. Selection state lives in the activity; the fragment only forwards adds, removes and
 * refreshes to it.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.ConnectApplication;
import com.branoro.R;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.adapter.GroupMemberListAdapter;
import com.branoro.bean.GroupBean;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.GroupMemberSortModel;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Depends on its host activity for selection state, so the choice-mode and selection behaviour
 * only works inside a ContactChooserActivity.
 */
public class GroupMemberListChooserFragment extends McBaseChooserFragment {
    String sid;
    GroupMemberListAdapter adapter;
    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.empty_layout)
    View empty_layout;


    /**
     * The sid is stored under the "sid" key, which setupView reads back, so this factory is how
     * the fragment gets its group id.
     */
    public static GroupMemberListChooserFragment newInstance(String sid) {
        GroupMemberListChooserFragment fragment = new GroupMemberListChooserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.branoro.connect.R.layout.view_common_choose_listview, container, false);
        // Binding must happen before setupView, because setupView uses listView right away.
        ButterKnife.bind(this, view);
        setupView();
        return view;
    }

    private SidManager sidManager;
    private GroupChatManager groupChatManager;

    void setupView() {
        sid = getArguments().getString("sid");
        adapter = new GroupMemberListAdapter(mContext);
        sidManager = MIMClient.getManager(SidManager.class);
        groupChatManager = MIMClient.getManager(GroupChatManager.class);
        // A sid that is not a group chat closes the chooser at once, so no adapter is attached and
        // nothing is loaded.
        if (sidManager.getType(sid) != SidType.GROUPCHAT) {
            ToastBean.getInstance().showToast("Jid类型不是群类型");
            closeChooser();
        } else {
            // Choice mode and the current selection are given to the adapter before it is
            // attached, so the first draw shows the right checkboxes.
            adapter.setCheckable(isChoiceMode());
            adapter.setSelectedMembers(getSelectedJids());
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GroupMemberSortModel item = (GroupMemberSortModel) parent.getAdapter().getItem(position);
                    if (item != null) {
                        if (isChoiceMode()) {
                            // A member who was already selected when the chooser opened can only
                            // be toggled if the activity allows cancelling; otherwise the tap does
                            // nothing.
                            if (!getOriginalJids().contains(UserIdentifierInfo.ConstantPool.obtain(item.getMember().getAccount(), item.getMember().getAccountApp())) || isCancelable()) {
                                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                                // The checkbox is toggled first and its new state then decides
                                // whether the member is added to or removed from the activity's
                                // selection.
                                checkBox.toggle();
                                if (checkBox.isChecked()) {
                                    addJid(item.getMember().getAccount(), item.getMember().getAccountApp());
                                } else {
                                    removeJid(item.getMember().getAccount(), item.getMember().getAccountApp());
                                }
                                refreshSelected();
                            }
                        } else {
                            // Outside choice mode a single tap returns that member straight away
                            // as the result.
                            returnResult(item.getMember().getAccount(), item.getMember().getAccountApp());
                        }
                    }
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Image loading is paused while the list is moving and resumed only once
                    // scrolling stops, which keeps scrolling smooth.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        GlideUtil.resume();
                    } else {
                        GlideUtil.pause();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            loadMembers();
        }
    }

    void loadMembers() {
        // The loading indicator shown here is hidden later by sortMembers when it terminates, or
        // by onEvent when the server request fails.
        showLoading();
        ConnectApplication.getInstance().doInBackground(new Runnable() {
            @Override
            public void run() {
                // Use locally stored members; otherwise request them from the server
                try {
                    // Local read runs on the background thread so the database access stays off
                    // the main thread.
                    ArrayList<Member> members = (ArrayList<Member>) GroupBean.getInstance(getContext()).getMembersByTeamId(sid);
                    if (members != null && members.size() > 0) {
                        sortMembers(members);
                    } else {
                        // No local members means asking the server; the reply arrives
                        // asynchronously as a GetTeamMembersEvent handled by onEvent.
                        groupChatManager.getTeamMembers(sid, MapSDK.getUid(), "");
                    }
                } catch (SQLException e) {
                    // A database failure takes the same server path as an empty local result.
                    groupChatManager.getTeamMembers(sid, MapSDK.getUid(), "");
                    e.printStackTrace();
                }
            }
        });
    }

    void sortMembers(ArrayList<Member> members) {
        // Turns raw members into sort models through GroupBean on the io scheduler, then delivers
        // them on the main thread; the subscription is dropped when the view is destroyed, so no
        // update reaches a destroyed view.
        Flowable.just(members).map(new Function<ArrayList<Member>, List<GroupMemberSortModel>>() {
            @Override
            public List<GroupMemberSortModel> apply(ArrayList<Member> members) throws Exception {
                return GroupBean.getInstance(getContext()).listGroupMember(members);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new io.reactivex.functions.Consumer<org.reactivestreams.Subscription>() {
                    @Override
                    public void accept(org.reactivestreams.Subscription subscription) throws Exception {
                        // The guard avoids showing the loading indicator twice when loadMembers
                        // has already shown it.
                        if (!isLoading()) {
                            showLoading();
                        }
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on both success and error, so the indicator is always cleared once
                        // sorting ends.
                        hideLoading();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(this.<List<GroupMemberSortModel>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new io.reactivex.functions.Consumer<List<GroupMemberSortModel>>() {
                    @Override
                    public void accept(List<GroupMemberSortModel> groupMemberSortModels) throws Exception {
                        showMembers(groupMemberSortModels);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the failure is only logged and the list keeps its previous
                        // contents.
                        MLog.e(throwable);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetTeamMembersEvent event) {
        // A failed request hides the loading indicator and shows a toast whatever team it was for;
        // a success is used only for this fragment's group.
        if (event.getResult() == ResultType.SUCCESS) {
            // Events for other groups are ignored, since other requests may post the same event
            // type.
            if (event.getMemberList().getTeam_id().equals(sid)) {
                sortMembers((ArrayList<Member>) event.getMemberList().getMemberlist());
            }
        } else {
            hideLoading();
            ToastBean.getInstance().showToast("获取群聊成员失败");
        }
    }

    void showMembers(List<GroupMemberSortModel> members) {
        // The adapter's data is replaced as a whole, and the empty layout is shown only when that
        // leaves zero rows.
        adapter.setData(members);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Each helper below forwards to the host activity only when it is a ContactChooserActivity;
     * otherwise it does nothing or returns null or false.
     */
    private void addJid(String account, String accountApp) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).addJid(account, accountApp);
        }
    }

    private void removeJid(String account, String accountApp) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).removeJid(account, accountApp);
        }
    }

    /**
     * Returns null when the host is not a ContactChooserActivity.
     */
    private List<UserIdentifierInfo> getSelectedJids() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getJidList();
        }
        return null;
    }

    private List<UserIdentifierInfo> getOriginalJids() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getOriginalJids();
        }
        return null;
    }

    private boolean isDeletable() {
        if (getActivity() instanceof ContactChooserActivity) {
            return !TextUtils.isEmpty(((ContactChooserActivity) getActivity()).getFrom()) && ((ContactChooserActivity) getActivity()).getFrom().equals("invite_colleague") || !((ContactChooserActivity) getActivity()).getFrom().contains("notdel");
        }
        return false;
    }

    /**
     * False means a tap returns a single member instead of toggling a checkbox.
     */
    private boolean isChoiceMode() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getIsChoonse();
        }
        return false;
    }

    private void refreshSelected() {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).refreshSelected();
        }
    }

    /**
     * When false, members that were selected at the start cannot be unchecked.
     */
    private boolean isCancelable() {
        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getCancelAble();
        }
        return false;
    }

    private void returnResult(String account, String accountApp) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).setResult(account, accountApp, false);
        }
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }
}
