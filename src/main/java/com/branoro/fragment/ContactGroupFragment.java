/*
 * Shows the current user's contacts under collapsible sticky group headers, below a header of
 * shortcuts to other screens, with pull-to-refresh. Loads go through refreshContacts, which either
 * starts the list's refreshing state or calls loadContactGroups directly. loadContactGroups
 * fetches the groups from the server on the io scheduler and rewrites the local contact store. It
 * keeps only contacts found in OrganizationUserDao and falls back to the local store when the
 * request fails. updateContactList then hands the rows to the adapter and shows a no-data footer
 * when there are none. The firstShow and needsRefresh flags decide whether a load runs on first
 * visibility, on resume, or right after a HideSyncLoadingEvent; add and remove events reload
 * directly.
 */
package com.branoro.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableStickyListHeadersListView;
import com.branoro.ConnectApplication;
import com.branoro.activity.ChatActivity;
import com.branoro.activity.ContactBookActivity;
import com.branoro.activity.GroupAndDiscussionActivity;
import com.branoro.activity.OrganizationActivity;
import com.branoro.activity.SearchActivity;
import com.branoro.adapter.ContactGroupAdapter;
import com.branoro.bean.ContactBean;
import com.branoro.bean.OrganizationBean;
import com.branoro.bean.UserAppAccessBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.connect.R;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.events.ContactChangeEvent;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.Contact;
import com.branoro.model.ContactGroupInfo;
import com.branoro.rest.result.BaseImResult;
import com.branoro.rest.result.ContactsGroup;
import com.branoro.serviceno.ServiceGroupActivity;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Subscription;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactGroupFragment extends
        McBaseAccessFragment {
    @BindView(R.id.mc_common_title_left)
    TextView mc_common_title_left;

    @BindView(R.id.mc_common_title)
    TextView mc_common_title;

    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;

    /**
     * Created once in onCreate and set on each new list view in onCreateView, so its items outlive
     * a rebuild of the view.
     */
    private ContactGroupAdapter adapter;
    public ExpandableStickyListHeadersListView listView;
    public View headerView;
    /**
     * Footer shown only while the adapter is empty; updateContactList adds or removes it depending
     * on the footer count.
     */
    private View noDataView;
    private ContactBean contactBean;
    private String commonGroupName;
    private String mobileUpdateMessage;
    private String wifiUpdateMessage;
    private String myPcName;

    private View organizationUpdateView;
    private View serviceUpdateView;
    private View groupLayoutView;
    private TextView organizationTextView;

    /**
     * Stays true until the fragment first becomes visible. Until then onResume does not refresh,
     * which leaves the first load to setUserVisibleHint.
     */
    private boolean firstShow = true;
    /**
     * Marks a pending load. refreshContacts clears it only once the list view exists. It starts
     * true so that the first visibility triggers a load.
     */
    private boolean needsRefresh = true;

    @BindView(com.branoro.R.id.pullToRefreshListView)
    public PullToRefreshExpandableStickyListHeadersListView pullToRefreshListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactBean = ContactBean.getInstance(mContext);
        adapter = new ContactGroupAdapter(mContext);
        commonGroupName = getString(R.string.contact_group_common);
        mobileUpdateMessage = getString(com.branoro.R.string.mc_org_update_mobile_msg);
        wifiUpdateMessage = getString(com.branoro.R.string.mc_org_update_wifi_msg);
        myPcName = getString(R.string.my_pc);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_group, container, false);
        ButterKnife.bind(this, view);

        mc_common_title.setText(R.string.mc_home_contact);
        mc_common_title_left.setVisibility(View.GONE);

        // Inflated with a null parent because it is added to the list as a header view, not placed
        // in the layout tree directly; noDataView likewise becomes a footer.
        headerView = inflater.inflate(R.layout.view_contact_header, null);
        noDataView = inflater.inflate(R.layout.view_contact_group_no_data, null);
        organizationUpdateView = (View) headerView.findViewById(R.id.organization_update);
        serviceUpdateView = (View) headerView.findViewById(R.id.service_update);
        groupLayoutView = (View) headerView.findViewById(R.id.group_layout);
        organizationTextView = (TextView) headerView.findViewById(R.id.organization_tv);

        headerView.findViewById(R.id.address_book_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactBookActivity.start(getContext());
            }
        });

        headerView.findViewById(R.id.group_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mContext, GroupAndDiscussionActivity.class);
                startActivity(intent);
            }
        });
        headerView.findViewById(com.branoro.R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(getActivity(),null,1,null);
            }
        });
        headerView.findViewById(R.id.organization_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(mContext, OrganizationActivity.class);
                startActivity(intent);
            }
        });
        headerView.findViewById(R.id.service_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),ServiceGroupActivity.class));
            }
        });
        headerView.findViewById(R.id.pc_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session id is the last uid paired with itself, joined by the sid_delimiter
                // string. The chat opens under the my_pc name cached in onCreate.
                String sid = ConnectApplication.getInstance().getLastUid() + ConnectApplication.getInstance().getString(R.string.sid_delimiter) + ConnectApplication.getInstance().getLastUid();
                ChatActivity.intent(getActivity())
                        .sid(sid)
                        .name(myPcName)
                        .uid(ConnectApplication.getInstance().getLastUid()).start();
            }
        });

        // The header, adapter and listeners go on the inner list view, not on the pull-to-refresh
        // wrapper.
        listView = pullToRefreshListView.getRefreshableView();
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
                ImageView headImageView = (ImageView) header.findViewById(R.id.group_icon);
                ContactGroupInfo item = adapter.getItem(itemPosition);
                // Collapse always works. Expand runs only when that item has a uid, and the icon
                // switches to expanded only then.
                if (listView.isHeaderCollapsed(headerId)) {
                    if (item != null && item.getUid() != null) {
                        headImageView.setImageResource(R.drawable.mc_ic_expand_bottom);
                        listView.expand(headerId);
                    }
                } else {
                    listView.collapse(headerId);
                    headImageView.setImageResource(R.drawable.mc_ic_expand_right);
                }
            }
        });

        // The dialog names the contact by its entry's cn when there is one, and by its uid
        // otherwise. Only the positive button goes on to removeContactFromGroup.
        adapter.setOnContactDelListener(new ContactGroupAdapter.OnContactDelListener() {
            @Override
            public void delContact(final ContactGroupInfo contactInfo, final int position) {
                if (contactInfo != null) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(String.format(getString(R.string.del_contact_confirm), contactInfo.getContactEntry() != null ? contactInfo.getContactEntry().getCn() : contactInfo.getUid()));

                    McDialogFragment.newInstance(alertDialog.setPositiveButton(com.melletix.k9.R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeContactFromGroup(contactInfo, position);
                        }
                    })
                            .setNegativeButton(com.melletix.k9.R.string.cancel, null)
                            .create()).showDialog(getFragmentManager());
                }
            }
        });

        //添加下拉刷新
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(mContext.getString(R.string.pull_release));
        pullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel(mContext.getString(R.string.release_ing));
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        // A user pull reloads right away: refreshContacts(false) calls loadContactGroups directly,
        // with no delayed spinner start.
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableStickyListHeadersListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ExpandableStickyListHeadersListView> refreshView) {
                refreshContacts(false);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses only in the fling state, the one state not listed here. It
                // resumes once the list is idle or being dragged by touch.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                    case SCROLL_STATE_TOUCH_SCROLL:
                        GlideUtil.resume();
                        break;
                    default:
                        GlideUtil.pause();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // The my-PC row's visibility is decided once per view creation, from UserAppAccessBean at
        // that moment.
        if (UserAppAccessBean.getInstance().showMyPc()) {
            headerView.findViewById(R.id.pc_layout_outer).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.pc_layout_outer).setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void refreshAccessState() {
        // Needs headerView, so it works only after onCreateView has run. It shows the organization
        // entry and its divider and never hides them.
        LinearLayout linearLayout = (LinearLayout) headerView.findViewById(R.id.layout_nav);
        linearLayout.findViewById(R.id.organization_layout).setVisibility(View.VISIBLE);
        linearLayout.findViewById(R.id.organization_layout_div).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes here only once the first visible load has been attempted and a load is still
        // pending, for example after a HideSyncLoadingEvent arrived while the fragment was paused.
        if (!firstShow && needsRefresh) {
            refreshContacts(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // firstShow is cleared before refreshContacts runs. If the view does not exist yet,
            // refreshContacts returns early and leaves needsRefresh true, so the next onResume
            // does the load.
            if (needsRefresh && firstShow) {
                firstShow = false;
                refreshContacts(true);
            }
        }
    }

    private void setOrganizationUpdateVisible(boolean isVisible) {
        if (isVisible) {
            organizationUpdateView.setVisibility(View.VISIBLE);
        } else {
            organizationUpdateView.setVisibility(View.GONE);
        }
    }

    private void updateContactList(Collection<ContactGroupInfo> contactGroupInfos, boolean isPullToReresh) {
        try {
            // Each call replaces the whole item set rather than merging into it.
            adapter.setItems(contactGroupInfos);
            adapter.notifyDataSetChanged();
            if (contactGroupInfos != null && contactGroupInfos.size() == 1 && ((ArrayList<ContactGroupInfo>) contactGroupInfos).get(0).getContactEntry() == null) {
            }
            // Treats noDataView as the list's only footer: a count of 1 means it is present and 0
            // means it is absent, which keeps it from being added twice.
            if (adapter.getItems().size() > 0) {
                if (listView.getFooterViewsCount() == 1) {
                    listView.removeFooterView(noDataView);
                }
            } else {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(noDataView);
                }
            }
        } catch (Exception e) {
            // Any failure while updating is logged and swallowed, so the list keeps whatever state
            // it had reached.
            MLog.e(e.getLocalizedMessage());
        }
    }

    private void loadContactGroups(final boolean isPullToReresh) {
        // Sends the base app key and the current uid. The request runs on the io scheduler, so the
        // map step below, with all its database reads and writes, runs off the main thread.
        contactBean.getRxRestClient().getListContactsGroupByUid(MapSDK.getBaseAppKey(),
                MapSDK.getUid())
                .subscribeOn(Schedulers.io())
                .map(new Function<BaseImResult<List<ContactsGroup>>, ArrayList<ContactGroupInfo>>() {
                    @Override
                    public ArrayList<ContactGroupInfo> apply(BaseImResult<List<ContactsGroup>> result) throws Exception {
                        // A successful result clears the local contact store before the loop
                        // re-adds each contact, so contacts removed on the server disappear
                        // locally too. With successful but empty data the store is still cleared,
                        // and the else-branch fallback then reads that cleared store.
                        if (result != null && result.isSuccess()) {
                            contactBean.delete();
                        }
                        ArrayList<ContactGroupInfo> items = new ArrayList<>();
                        if (result != null && result.isSuccess() && result.getData().size() > 0) {
                            for (final ContactsGroup group : result.getData()) {
                                // Groups with no contacts produce no rows.
                                if (group.getContactsesList().size() > 0) {
                                    String groupName = group.getName();
                                    int localIndex = 0;

                                    // The first pass counts the contacts that have an organization
                                    // record, and that count becomes the group count of every row
                                    // in the group. Example: three contacts with two found gives
                                    // two rows, each with group count 2.
                                    for (Contact contact : group.getContactsesList()) {
                                        if (OrganizationUserDao.getInstance().searchUserByUid(contact.getfUid(), contact.getAppKey()) != null) {
                                            ++localIndex;
                                        }
                                    }

                                    for (Contact contact : group.getContactsesList()) {
                                        // Every contact is stamped with the current uid and saved,
                                        // including those that get no row below.
                                        contact.setUid(MapSDK.getUid());
                                        contactBean.updateContact(contact);

                                        ContactGroupInfo contactGroupInfo = new ContactGroupInfo();
                                        contactGroupInfo.setGroupName(groupName);
                                        contactGroupInfo.setUid(contact.getfUid());
                                        contactGroupInfo.setGroupCount(localIndex);
                                        contactGroupInfo.setAppkey(contact.getAppKey());
                                        contactGroupInfo.setContactEntry(OrganizationUserDao.getInstance().searchUserByUid(contact.getfUid(), contact.getAppKey()));
                                        // Rows without an organization record are left out of the
                                        // list.
                                        if (contactGroupInfo.getContactEntry() != null) {
                                            items.add(contactGroupInfo);
                                        }

                                    }

                                }
                            }

                            // Posted only after a successful, non-empty result.
                            EventBus.getDefault().post(new ContactChangeEvent.ChangeEvent());
                        } else {
                            items = buildLocalContactGroups();
                        }
                        return items;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Stops the pull-to-refresh spinner after both success and error, guarded
                        // by a null check on the list view.
                        if (pullToRefreshListView != null && pullToRefreshListView.isRefreshing()) {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }
                })
                .compose(ContactGroupFragment.this.<ArrayList<ContactGroupInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<ContactGroupInfo>>() {
                    // Because of the bindUntilEvent step ahead of it, this runs on the main thread
                    // and only while the fragment's view still exists.
                    @Override
                    public void accept(ArrayList<ContactGroupInfo> contactGroupInfos) throws Exception {
                        updateContactList(contactGroupInfos, isPullToReresh);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the list is rebuilt from the local store rather than left as it
                        // was.
                        updateContactList(buildLocalContactGroups(), isPullToReresh);
                        MLog.e(throwable);
                    }
                });

    }


    /**
     * Puts every stored contact of the current uid under the single common group name. The group
     * count is the number of stored contacts, including those dropped for lacking an organization
     * record: five stored and four found gives four rows showing a count of 5. It is called on the
     * io thread from loadContactGroups and on the main thread from its error handler.
     */
    private ArrayList<ContactGroupInfo> buildLocalContactGroups() {
        ArrayList<ContactGroupInfo> items = new ArrayList<>();
        List<Contact> contacts = contactBean.getAllContact(MapSDK.getUid());
        if (contacts != null && contacts.size() > 0) {
            for (final Contact contact : contacts) {
                String groupName = commonGroupName;
                ContactGroupInfo contactGroupInfo = new ContactGroupInfo();
                contactGroupInfo.setGroupName(groupName);
                contactGroupInfo.setUid(contact.getfUid());
                contactGroupInfo.setGroupCount(contacts.size());
                contactGroupInfo.setAppkey(contact.getAppKey());
                contactGroupInfo.setContactEntry(OrganizationUserDao.getInstance().searchUserByUid(contact.getfUid(), contact.getAppKey()));
                if (contactGroupInfo.getContactEntry() != null) {
                    items.add(contactGroupInfo);
                }
            }

        }
        return items;
    }


    /**
     * Add and remove events reload without showing the refreshing spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.AddContactEvent event) {
        loadContactGroups(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactChangeEvent.RemoveContactEvent event) {
        loadContactGroups(false);
    }

    private void removeContactFromGroup(final ContactGroupInfo fContactGroupInfo, final int position) {

        // Asks the server to remove the contact's uid and app key for the current user.
        // showLoading runs as soon as the subscription starts.
        contactBean.getRxRestClient().removeContact(MapSDK.getBaseAppKey(), MapSDK.getUid(),
                fContactGroupInfo.getUid(), fContactGroupInfo.getAppkey())
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        showLoading();
                    }
                })
                .map(new Function<BaseImResult, Boolean>() {
                    @Override
                    public Boolean apply(BaseImResult result) throws Exception {
                        boolean flag = false;
                        // Only a successful result removes the contact from the local store.
                        if (result != null && result.isSuccess()) {
                            contactBean.removeContact(fContactGroupInfo.getUid());
                            flag = true;

                        }
                        return flag;
                    }
                })
                .filter(new Predicate<Boolean>() {
                    // A failed result emits nothing, so no reload follows. The flow still
                    // completes, though, and doOnTerminate hides the loading view on completion as
                    // well as on error.
                    @Override
                    public boolean test(Boolean aBoolean) throws Exception {
                        return aBoolean;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                    }
                })
                .compose(ContactGroupFragment.this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        reloadAfterRemove(fContactGroupInfo, position);
                    }
                }, new Consumer<Throwable>() {
                    // Errors are only logged; the list is not reloaded.
                    @Override
                    public void accept(Throwable e) throws Exception {
                        MLog.e(e);
                    }
                });
    }

    /**
     * Reloads every group from the server, so the list shows what the server now holds.
     */
    private void reloadAfterRemove(ContactGroupInfo fContactGroupInfo, int position) {
        loadContactGroups(false);

    }

    /**
     * When the fragment is not resumed, the refresh is deferred by setting needsRefresh. onResume
     * picks it up once the first load has been attempted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event) {
        if (isResumed()) {
            refreshContacts(false);
        } else {
            needsRefresh = true;
        }
    }


    /**
     * Clears the pending flag and refreshes the organization badge. If the list view does
     * not exist yet, nothing happens and the flag stays set.
     */
    private void refreshContacts(boolean showRefreshing) {
        if (pullToRefreshListView == null) {
            return;
        }
        needsRefresh = false;
        setOrganizationUpdateVisible(OrganizationBean.getInstance().orgHasNew());

        // With showRefreshing, this only starts the list's refreshing state after a short delay
        // and never calls loadContactGroups itself. The fetch is left to the OnRefreshListener set
        // in onCreateView.
        if (pullToRefreshListView != null) {
            if (showRefreshing) {
                // isRefreshing is read when just() is built, before the 500 ms delay, so the
                // filter skips setRefreshing only if a refresh was already running at call time.
                Flowable.just(pullToRefreshListView.isRefreshing())
                        .filter(new Predicate<Boolean>() {
                            @Override
                            public boolean test(Boolean bool) throws Exception {
                                return !bool;
                            }
                        })
                        //毫秒
                        .delay(500, TimeUnit.MILLISECONDS)
                        .compose(ContactGroupFragment.this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            // The delay ends off the main thread, so observeOn brings
                            // setRefreshing back to it. bindUntilEvent drops the call if the view
                            // is destroyed in the meantime.
                            @Override
                            public void accept(Boolean bool) throws Exception {
                                pullToRefreshListView.setRefreshing();
                            }
                        });
            } else {
                loadContactGroups(true);
            }
        }
    }


}
