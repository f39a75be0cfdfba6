/*
 * Lists the user's one-to-one chat sessions so the host ContactChooserActivity can collect or
 * return people. Sessions are read from SessionBean on an io thread, kept only when their sid is
 * contact-type and they have a uid and a name other than the user's own, tagged with the person's
 * position from OrganizationUserDao, and handed to the adapter on the main thread. A tap either
 * flips the row's checkbox and adds or removes that person in the activity, or sends the person
 * back through setResult; a person is keyed by the session uid plus the appkey SidManager derives
 * from the sid.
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

import com.branoro.R;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.adapter.SessionAdapter2;
import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.SidType;
import com.branoro.map.sdk.MapSDK;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SelectAble;
import com.branoro.model.SessionInfo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * Implements SelectAble so onSelect reuses the row-tap path in toggleSession.
 */
public class SessionChooseFragment extends McBaseChooserFragment implements SelectAble {

    @BindView(R.id.listView)
    ListView listView;
    @BindView(R.id.empty_layout)
    View empty_layout;

    private SessionAdapter2 adapter;
    /**
     * Fetched from MIMClient in initView; the loader and the non-choose tap path both read it, so
     * initView must run first.
     */
    private SidManager sidManager;


    public static SessionChooseFragment newInstance() {
        return new SessionChooseFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binding happens here because onViewCreated uses the bound views at once.
        View view = inflater.inflate(com.branoro.connect.R.layout.view_common_choose_listview, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView();
    }

    void initView() {
        sidManager = MIMClient.getManager(SidManager.class);
        adapter = new SessionAdapter2();
        // Checkboxes show only in choose mode, with rows prechecked from the activity's jid list,
        // or from null outside ContactChooserActivity.
        adapter.setShowCheckBox(isChooseMode());
        adapter.setCheckedUsers(getSelectedJids());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SessionInfo session = (SessionInfo) parent.getAdapter().getItem(position);
                // A null item is skipped; any row holding a SessionInfo is passed on.
                if (session == null) {
                    return;
                }
                toggleSession(session, view);
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // GlideUtil is paused during scrolling and flinging and resumed at
                // SCROLL_STATE_IDLE.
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

        // Runs last so sidManager and adapter exist when results arrive.
        loadSessions();
    }

    /**
     * In choose mode the row can change when there is no original list, the person was not in it,
     * or the activity allows cancelling; the checkbox state after toggle picks add or remove, then
     * the activity refreshes. Outside choose mode the person is returned at once.
     */
    public void toggleSession(SessionInfo session, View view) {
        if (session != null) {
            if (isChooseMode()) {
                // Identity is uid plus the cross-domain appkey for the sid, matching how addJid
                // and removeJid key the same person.
                UserIdentifierInfo userIdentifierInfo = UserIdentifierInfo.ConstantPool.obtain(session.getUid(), MIMClient.getManager(SidManager.class).getCrossDomainAppkey(session.getSid()));
                if (getOriginalJids() == null || !getOriginalJids().contains(userIdentifierInfo) || isCancelable()) {
                    // view must be the row holding R.id.checkbox.
                    CheckBox checkBox = view.findViewById(R.id.checkbox);
                    checkBox.toggle();
                    if (checkBox.isChecked()) {
                        addJid(session.getUid(), MIMClient.getManager(SidManager.class).getCrossDomainAppkey(session.getSid()));
                    } else {
                        removeJid(session.getUid(), MIMClient.getManager(SidManager.class).getCrossDomainAppkey(session.getSid()));
                    }
                    refreshSelection();
                }
            } else {
                returnResult(session.getUid(), sidManager.getCrossDomainAppkey(session.getSid()));
            }
        }
    }


    /**
     * 加载单聊会话
     */
    void loadSessions() {
        // Builds the row list on Schedulers.io and registers the Disposable through addDisposable
        // from the base class.
        addDisposable(Flowable.create(new FlowableOnSubscribe<List<SessionInfo>>() {
            @Override
            public void subscribe(FlowableEmitter<List<SessionInfo>> e) throws Exception {
                List<SessionInfo> contactSessions = new ArrayList<>();
                List<SessionInfo> sessionInfoList=SessionBean.getInstance().queryForShow();
                if (sessionInfoList != null && sessionInfoList.size() > 0) {
                    for (SessionInfo sessionInfo : sessionInfoList) {
                        // Only sessions whose sid SidManager types as CONTACT stay.
                        if(!(sidManager.getType(sessionInfo.getSid())== SidType.CONTACT)){
                            continue;
                        }
                        // Sessions with an empty uid are skipped as well, without logging.
                        if (!TextUtils.isEmpty(sessionInfo.getUid())) {
                            // Unnamed sessions and the user's own session are left out; for
                            // example, of a group session, a contact session with no name, the
                            // user's own session and one named contact session, only the last
                            // becomes a row.
                            if (TextUtils.isEmpty(sessionInfo.getName())) {
                                continue;
                            }
                            if (sessionInfo.getUid().equals(MapSDK.getUid())){
                                continue;
                            }
                            String post = "";
                            // The person's position name is written into the session's extra
                            // field, which stays empty when no organization user matches the uid
                            // and appkey.
                            OrganizationUser user = OrganizationUserDao.getInstance().searchUserByUid(sessionInfo.getUid(), MIMClient.getManager(SidManager.class).getCrossDomainAppkey(sessionInfo.getSid()));
                            if (user != null) {
                                post = user.getPositionname();
                            }
                            sessionInfo.setExtra(post);
                            contactSessions.add(sessionInfo);

                        }
                    }
                }
                // Emits even an empty list so the empty view can appear.
                e.onNext(contactSessions);
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Loading is shown when the subscription starts.
                        showLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on both completion and error, so loading is hidden either way.
                        hideLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<SessionInfo>>() {
                    @Override
                    public void accept(List<SessionInfo> sessionInfos) throws Exception {
                        updateList(sessionInfos);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged; the current rows stay.
                        MLog.e(throwable);
                    }
                }));
    }


    /**
     * Shows empty_layout when the adapter reports no rows and hides it otherwise.
     */
    private void updateList(Collection<SessionInfo> contacts) {
        adapter.setData(contacts);
        adapter.notifyDataSetChanged();
        if (adapter.getCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onSelect(Object data, View view) {
        SessionInfo session = (SessionInfo) data;
        toggleSession(session, view);
    }

    @Override
    public void refreshData() {
        // Redraws existing rows without reloading sessions.
        adapter.notifyDataSetChanged();
    }


    private void addJid(String uid, String appkey) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).addJid(uid, appkey);
        }
    }

    private void removeJid(String uid, String appkey) {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).removeJid(uid, appkey);
        }
    }

    /**
     * These helpers forward to ContactChooserActivity; in any other host they return null or
     * false, or do nothing.
     */
    private List<UserIdentifierInfo> getSelectedJids() {

        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getJidList();
        } else {
            return null;
        }
    }

    private List<UserIdentifierInfo> getOriginalJids() {

        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getOriginalJids();
        } else {
            return null;
        }
    }

    private boolean isChooseMode() {

        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getIsChoonse();
        } else {
            return false;
        }
    }

    private void refreshSelection() {
        if (getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).refreshSelected();
        }
    }

    /**
     * True when from is exactly invite_colleague or does not contain notdel; from "a_notdel" gives
     * false.
     */
    private boolean canDelete() {

        if (getActivity() instanceof ContactChooserActivity) {
            if (!TextUtils.isEmpty(((ContactChooserActivity) getActivity()).getFrom())
                    && ((ContactChooserActivity) getActivity()).getFrom().equals("invite_colleague")) {
                return true;
            } else if (!((ContactChooserActivity) getActivity()).getFrom().contains("notdel")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * When true, people from the original selection may also be unchecked.
     */
    private boolean isCancelable() {

        if (getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getCancelAble();
        } else {
            return false;
        }
    }


    /**
     * Passes the uid as the jid, together with its cross-domain appkey.
     */
    private void returnResult(String jid, String appkey) {
        if (getActivity() instanceof ContactChooserActivity) {
            ContactChooserActivity activity = (ContactChooserActivity) getActivity();
            activity.setResult(jid, appkey, false);
        }
    }
}
