/*
 * Shows the user's group teams, read from the local IM database, in a list, and reports the picked
 * team to the hosting ContactChooserActivity. onCreateView binds the views and calls
 * setupListView, which attaches the adapter and starts loading. loadGroups queries on an io thread
 * and hands the list to showGroups on the main thread, with the loading indicator shown on
 * subscribe and hidden on termination. A row tap and an outside onSelect call both end in
 * onTeamSelected, which either returns the team id as the result or opens that team's member
 * chooser, depending on the activity's action type.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.R;
import com.branoro.activity.ContactChooserActivity;
import com.branoro.adapter.GroupListAdapter;
import com.branoro.common.sdk.log.MLog;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.database.IMSQLiteOpenHelper;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.model.SelectAble;
import com.branoro.type.OrganizationActionType;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;

import org.reactivestreams.Subscription;

/**
 * 选择群组的Fragment
 */
public class GroupChooseFragment extends McBaseChooserFragment implements SelectAble {

    @BindView(R.id.listView)
    ListView listView;
    /**
     * Kept on the fragment instance, so it survives view recreation; refreshAdapter and showGroups
     * rely on it being non-null after setupListView.
     */
    GroupListAdapter adapter;

    @BindView(R.id.empty_layout)
    View empty_layout;

    /**
     * Selection made from outside the list; item must be a TeamInfo, since it is cast without a
     * check.
     */
    @Override
    public void onSelect(Object item, View view) {
        onTeamSelected((TeamInfo) item, view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(com.branoro.connect.R.layout.view_common_choose_listview, container, false);
        ButterKnife.bind(this, inflate);
        setupListView();
        return inflate;
    }

    void setupListView() {
        // Image loading pauses while the list is moving and resumes once it comes to rest at idle.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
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

        // The adapter is built and filled only on the first view creation; a recreated view just
        // gets the existing adapter with its already loaded items.
        if (adapter == null) {
            adapter = new GroupListAdapter(mContext);
            adapter.setOnItemClickListener(new GroupListAdapter.MyOnItemClickListenter() {
                @Override
                public void onItemClick(View view, int position) {
                    // position indexes the adapter's current item list directly, so it refers to
                    // the list last passed to showGroups.
                    TeamInfo team = adapter.getItems().get(position);
                    onTeamSelected(team, view);
                }
            });

            loadGroups();
        }

        listView.setAdapter(adapter);
    }

    public void onTeamSelected(TeamInfo team, View view) {
        if (team != null) {
            // The host activity is cast without a check, so this fragment must live in a
            // ContactChooserActivity; a null team or a null action type leaves the tap without
            // effect.
            OrganizationActionType actionType = ((ContactChooserActivity) getActivity()).getActionType();
            if (actionType != null) {
                switch (actionType) {
                    // The three sharing and forwarding types finish at once with the team id as
                    // the result; every other type drills into that team's member list instead.
                    case SHARE:
                    case FORWARDING:
                    case SHARE_TO_MEIXIN:
                        ((ContactChooserActivity) getActivity()).setResult(team.getTeam_id(), null, true);
                        break;
                    default: {
                        GroupMemberListChooserFragment fragment = GroupMemberListChooserFragment.newInstance(team.getTeam_id());
                        ((ContactChooserActivity) getActivity()).changeFragment(fragment);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void refreshAdapter() {
        // Redraws with the items already held, without querying again; it needs the adapter, so
        // onCreateView must have run.
        adapter.notifyDataSetChanged();
    }

    void loadGroups() {
        addDisposable(Flowable.create(new FlowableOnSubscribe<List<TeamInfo>>() {
                    @Override
                    public void subscribe(FlowableEmitter<List<TeamInfo>> emitter) throws Exception {
                        // Only rows whose type column equals "group" are returned; a database
                        // failure thrown here reaches the error consumer below, which only logs
                        // it.
                        List<TeamInfo> query = IMSQLiteOpenHelper.getHelper().getDao(TeamInfo.class).queryBuilder().where().eq("type", "group").query();

                        emitter.onNext(query);
                        emitter.onComplete();
                    }
                }, BackpressureStrategy.LATEST)
                        .subscribeOn(Schedulers.io())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Subscription>() {
                            @Override
                            public void accept(Subscription subscription) throws Exception {
                                // The indicator goes up before the query starts; doOnTerminate
                                // below hides it again on both completion and error.
                                showLoading();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
                           @Override
                           public void run() throws Exception {
                               hideLoading();
                           }
                       }).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<TeamInfo>>() {
                            @Override
                            public void accept(List<TeamInfo> result) throws Exception {
                                showGroups(result);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                MLog.e(throwable);
                            }
                        }));
    }

    void showGroups(Collection<TeamInfo> result) {
        // Replaces the adapter's items wholesale and then notifies so the list redraws; an empty
        // result leaves the list blank, because this fragment never changes empty_layout.
        adapter.setItems(result);
        adapter.notifyDataSetChanged();
    }
}
