/*
 * Shows a contact search screen that looks up organization users by name in the local database as
 * the user types, and lists the matches. Typing feeds a counter-based debounce: each edit
 * increments count and schedules a one-second timer that decrements it, and only a timer that
 * brings it to zero or below acts, so a burst of edits yields one query for the final text. The
 * query runs on an io thread and its result is pushed into the adapter on the main thread, which
 * also toggles the empty view. Tapping a result opens that user's detail screen.
 */
package com.branoro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.adapter.OrgSearchAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.glide.GlideUtil;
import com.branoro.model.OrganizationUser;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * 联系人搜索
 *
 */
public class OrgSearchActivity extends McBaseActivity {

    @BindView(com.branoro.connect.R.id.recycle_view)
    RecyclerView recycle_view;

    @BindView(com.branoro.R.id.empty_layout)
    View empty_layout;

    @BindView(com.branoro.R.id.search)
    EditText searchView;

    private OrgSearchAdapter adapter;

    /**
     * Number of text edits whose one-second timer has not fired yet; it is only touched on the
     * main thread, from afterTextChanged and from timers that emit on the main thread, so it needs
     * no locking.
     */
    private int count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.connect.R.layout.activity_contact_search);
        ButterKnife.bind(this);
        View buttonView = findViewById(com.branoro.wrap.R.id.btn_cancel);
        View cancel = findViewById(com.branoro.wrap.R.id.cancel);

        // Either cancel view may be absent from the inflated layout, hence the null checks; both
        // close the screen.
        if (buttonView != null) {
            //点击取消返回上个页面
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        if (cancel != null) {
            //点击取消返回上个页面
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        adapter = new OrgSearchAdapter(this);
        adapter.setActivity(this);
        recycle_view.setAdapter(adapter);
        recycle_view.setLayoutManager(new LinearLayoutManager(this));

        //设置item点击事件
        adapter.setOnItemClickListener(new OrgSearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OrganizationUser user, View view) {
                // The detail screen receives the tapped user's uid and appkey as the "uid" and
                // "appkey" extras, and the intent also carries the new-task flag.
                String userId = user.getUid();

                //员工详情
                Intent intent = new Intent(context, VCardActivity.class);
                intent.putExtra("uid", userId);
                intent.putExtra("appkey", user.getAppkey());

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // GlideUtil.pause is called for every non-idle state, dragging or settling, and resume
        // only once the list comes to rest.
        recycle_view.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtil.resume();
                } else {
                    GlideUtil.pause();
                }
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The increment happens before the timer is scheduled, so the counter already
                // includes the timer created for this edit.
                OrgSearchActivity.this.count++;
                handleDelay(editable.toString());
            }
        });
    }

    /**
     * Worked example: typing "a" then "ab" within a second sets count to 2; the first timer drops
     * it to 1 and does nothing, the second drops it to 0 and searches for "ab", the keyword that
     * timer captured when it was scheduled.
     */
    private void handleDelay(final String keyword){
        addDisposable(Flowable.timer(1,TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long aLong) throws Exception {
                        // The timer emits on the main thread, so this decrement and the increment
                        // in afterTextChanged cannot interleave.
                        OrgSearchActivity.this.count--;
                        return OrgSearchActivity.this.count;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer s) throws Exception {
                        onDebounceElapsed(s);
                    }

                    private void onDebounceElapsed(Integer count){
                        if (count <=0){
                            Integer lastCount = 0;
                            // Cleared text empties the list without running a query; the empty
                            // view keeps the visibility the last search gave it.
                            if (TextUtils.isEmpty(keyword)){
                                adapter.clearUsers();
                                adapter.notifyDataSetChanged();
                            } else {
                                search(keyword);
                            }
                        }

                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //ignore error
                    }
                }));

    }

    /**
     * Runs the name lookup on an io thread and passes the list to refreshView on the main thread;
     * errors are swallowed, leaving the previous results on screen.
     */
    private void search(final String keyword){
        addDisposable(Flowable.fromCallable(new Callable<List<OrganizationUser>>() {

            @Override
            public List<OrganizationUser> call() throws Exception {
                return OrganizationUserDao.getInstance().searchUserByName(keyword);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<OrganizationUser>>() {
                    @Override
                    public void accept(List<OrganizationUser> s) throws Exception {
                        onSearchResult(s);
                    }

                    private void onSearchResult(List<OrganizationUser> organizationUsers) {
                        refreshView(organizationUsers);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //ignore error
                    }
                }));
    }

    private void refreshView(List<OrganizationUser> list) {
        adapter.setUsers(list);
        adapter.notifyDataSetChanged();

        // The empty view is shown when the adapter reports no items after the new list is applied,
        // for example a keyword with zero matches.
        if (adapter.getItemCount() <= 0) {
            empty_layout.setVisibility(View.VISIBLE);
        } else {
            empty_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the adapter's data and its activity reference before the base class is destroyed;
        // any exception is logged rather than rethrown, so super.onDestroy still runs.
        try {
            adapter.clearUsers();
            adapter.setActivity(null);
            adapter = null;
        } catch (Exception e) {
            MLog.e(e);
        }
        super.onDestroy();
    }

}
