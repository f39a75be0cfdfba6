/*
 * Provides a search screen for picking organization users. Each edit of the search field schedules
 * a lookup 1000 ms later, and only the last edit in a burst actually queries OrganizationUserDao.
 * The query runs off the main thread, and its results refill the list adapter and toggle the empty
 * view. Tapping a row either toggles that user in the host activity's selection (choose mode) or
 * hands the single user back. All selection state lives in the hosting ContactChooserActivity. The
 * private helpers at the end fall back to null, false or doing nothing when the host is any other
 * activity.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.ConnectApplication;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.adapter.ContactSearchChooseAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationUser;
import com.branoro.model.SelectAble;
import com.branoro.wrap.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactSearchChooseFragment extends McBaseChooserFragment implements SelectAble {


    @BindView(com.branoro.R.id.listView)
    ListView listView;
    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;
    @BindView(com.branoro.R.id.search)
    EditText search;
    @BindView(R.id.btn_cancel)
    View btn_cancel;
    ContactSearchChooseAdapter adapter;
    /**
     * Counts text changes whose delayed search has not yet run. afterTextChanged adds one and each
     * delayed callback takes one away, so only the callback for the latest change brings it to
     * zero or below and acts.
     */
    private int pendingSearchCount;


    /**
     * SelectAble callback that casts t to OrganizationUser, so any other object type throws
     * ClassCastException; otherwise it takes the same path as a row tap.
     */
    @Override
    public void onSelect(Object t, View view) {
        selectUser((OrganizationUser) t, view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.branoro.connect.R.layout.fragment_contact_search_choose, container, false);
        ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    void initViews() {
        adapter = new ContactSearchChooseAdapter(mContext);
        // Checkbox visibility and the pre-checked users come from the host activity; outside a
        // ContactChooserActivity, choose mode is false and the selected list passed in is null.
        adapter.setShowCheckbox(isChooseMode());
        adapter.setSelectedUsers(getSelectedJids());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OrganizationUser organizationUser = (OrganizationUser) parent.getAdapter().getItem(position);
                selectUser(organizationUser, view);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading is paused while the list moves and resumed once it settles, so
                // scrolling is not slowed by loads for rows that scroll past.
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

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SystemUtil.hideSoftInput(getActivity());
                // Returning false leaves the touch unconsumed, so scrolling and item clicks still
                // work after the keyboard is hidden.
                return false;
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: typing "a" then "b" quickly raises the count to 1 and then 2. The first
                // callback drops it to 1 and does nothing; the second drops it to 0 and searches
                // "ab".
                pendingSearchCount++;
                scheduleSearch(editable.toString());
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Focuses the search field and opens the keyboard as soon as the view exists, so the user
        // can type right away.
        search.setFocusableInTouchMode(true);
        search.requestFocus();
        search.performClick();
        SystemUtil.showSoftInput(mContext, search);

    }

    void closeSearch() {
        com.branoro.map.sdk.util.SystemUtil.hideSoftInput(getActivity());
        // Pops the top back-stack entry, so this only returns to the previous screen if the
        // fragment was added with addToBackStack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void selectUser(OrganizationUser organizationUser, View view) {
        // The keyboard is hidden before the null check, so even an ignored tap closes it.
        SystemUtil.hideSoftInput(getActivity());
        if (organizationUser == null) {
            return;
        }
        if (isChooseMode()) {

            // In choose mode, a user who was already selected when the chooser opened stays locked
            // unless the activity allows cancelling; in that case the tap is ignored.
            if (getOriginalJids().contains(UserIdentifierInfo.ConstantPool.obtain(organizationUser.getUid(), organizationUser.getAppkey())) && !isCancelable()) {
                return;
            }
            // The tapped row's checkbox decides the outcome: it is toggled first, and its new
            // state chooses between add and remove.
            CheckBox cb = (CheckBox) view.findViewById(com.branoro.R.id.checkbox);
            cb.toggle();
            if (cb.isChecked()) {
                addJid(organizationUser.getUid(), organizationUser.getAppkey());
            } else {
                removeJid(organizationUser.getUid(), organizationUser.getAppkey());
            }
            refreshSelected();
        } else {
            // Single-pick mode hands the user's uid and appkey straight back to the activity;
            // outside a ContactChooserActivity, nothing happens.
            returnResult(organizationUser.getUid(), organizationUser.getAppkey());
        }

    }

    void scheduleSearch(final String keyword) {
        // Posts the check with a 1000 ms delay; the keyword is captured per call, so each callback
        // sees the text as it was when it was scheduled.
        ConnectApplication.getInstance().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                pendingSearchCount--;
                if (pendingSearchCount <= 0) {
                    // Empty text clears the results without querying; the empty view keeps
                    // whatever visibility it had before.
                    if (TextUtils.isEmpty(keyword)) {
                        adapter.clearData();
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    searchUsers(keyword);
                    // Resets the counter once a search starts; the empty-text branch returns
                    // before reaching this line.
                    pendingSearchCount = 0;

                }

            }
        }, 1000L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }


    void searchUsers(final String keyword) {
        // The DAO query runs on an io thread and the result is delivered on the main thread, where
        // the adapter and views are touched. Errors are only logged, so the previous results stay
        // on screen.
        addDisposable(Flowable.fromCallable(new Callable<Collection<OrganizationUser>>() {
            @Override
            public Collection<OrganizationUser> call() throws Exception {
                return OrganizationUserDao.getInstance().searchUserByName(keyword);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Collection<OrganizationUser>>() {
                    @Override
                    public void accept(Collection<OrganizationUser> contacts) throws Exception {
                        showSearchResults(contacts);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                }));
    }

    void showSearchResults(Collection<OrganizationUser> contacts) {
        adapter.setData(contacts);
        adapter.notifyDataSetChanged();
        if (empty_layout != null) {
            // Reads the count back from the adapter after setData, so the empty view reflects what
            // the adapter actually holds.
            if (adapter.getCount() <= 0) {
                empty_layout.setVisibility(View.VISIBLE);
            } else {
                empty_layout.setVisibility(View.GONE);
            }
        }
    }

    void cancel() {
        closeSearch();
    }
    //-----------查询Activity中动态的数据----------------------------------
    private void addJid(String jid,String appKey){
        if(getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).addJid(jid,appKey);
        }
    }
    private void removeJid(String jid,String appKey){
        if(getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).removeJid(jid,appKey);
        }
    }
    /**
     * Returns null when the host is not a ContactChooserActivity; initViews passes this result to
     * the adapter as-is.
     */
    private List<UserIdentifierInfo> getSelectedJids(){
        if(getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getJidList();
        }
        return null;
    }
    private List<UserIdentifierInfo> getOriginalJids(){
        if(getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getOriginalJids();
        }
        return null;
    }
    /**
     * Defaults to false, which sends taps down the single-pick path; returnResult then does
     * nothing outside a ContactChooserActivity.
     */
    private boolean isChooseMode(){
        if(getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getIsChoonse();
        }
        return false;
    }
    private void refreshSelected(){
        if(getActivity() instanceof ContactChooserActivity) {
            ((ContactChooserActivity) getActivity()).refreshSelected();
        }
    }
    /**
     * Defaults to false, so outside a ContactChooserActivity any originally selected user would
     * stay locked.
     */
    private boolean isCancelable(){
        if(getActivity() instanceof ContactChooserActivity) {
            return ((ContactChooserActivity) getActivity()).getCancelAble();
        }
        return false;
    }
    private void returnResult(String jid,String appkey){
        if(getActivity() instanceof ContactChooserActivity){
            ((ContactChooserActivity) getActivity()).setResult(jid,appkey,false);
        }
    }


}
