/*
 * Shows a pull-to-refresh list of users linked to the current user's schedule sharing, in one of
 * two modes picked by the "type" extra: users the current user shares with, or users who share
 * with them. onCreate binds views, reads the mode and the user id, wires the adapter and starts
 * the first load. Each server call runs on the io scheduler, reports back on the main thread, and
 * hands its subscription to addDisposable. In the first mode rows can be swiped to delete, and the
 * add action opens a contact chooser whose picks are shared before the list reloads. In the second
 * mode, tapping a row opens that user's schedule.
 */
package com.branoro.schedule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.CommonApplication;
import com.branoro.schedule.adapter.UserAdapter;
import com.branoro.schedule.bean.EventDetail;
import com.branoro.schedule.client.ScheduleClient;
import com.branoro.schedule.rest.result.BaseResult;
import com.branoro.schedule.rest.result.ShareUserListResult;
import com.branoro.schedule.widget.itemtouch.ItemTouchHelperExtension;
import com.branoro.wrap.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ShareUserListActivity extends MdBaseActivity {
    /**
     * Intent extra holding TYPE_MY_SHARE or TYPE_SHARE_TO_ME; when it is missing, getExtras falls
     * back to TYPE_MY_SHARE.
     */
    public static final String EXTRA_TYPE = "type";
    private RecyclerView mRecyclerView;
    private UserAdapter mAdapter;
    /**
     * Id of the current user, read from the application in getExtras and sent as the owner id with
     * every list, share and cancel request.
     */
    private String mUserId;
    @BindView(R.id.refresh_layout)
    PullToRefreshRecyclerView refreshLayout;
    @BindView(R.id.empty_layout)
    View emptyLayout;
    public static final int TYPE_MY_SHARE = 0;
    public static final int TYPE_SHARE_TO_ME = 1;
    private int type;
    /**
     * Request code for the contact chooser; onActivityResult acts only when this code comes back
     * with RESULT_OK.
     */
    public static final int REQUEST_CODE = 1000;

    /**
     * Swipe helper attached only in TYPE_MY_SHARE mode; it stays null in the other mode.
     */
    public ItemTouchHelperExtension mItemTouchHelper;
    public ItemTouchHelperExtension.ItemTouchCallback mCallback;

    /**
     * REST client holder, set in afterViews before the first getData call, which depends on it.
     */
    ScheduleClient scheduleBeanNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.branoro.schedule.R.layout.activity_share_user_list);
        // Binding must come before injectView, which reads refreshLayout. The type must be read
        // before afterViews, because the title, swipe support and which list to request all depend
        // on it.
        ButterKnife.bind(this);
        getExtras();
        injectView();
        afterViews();
    }

    private void getExtras() {
        Intent intent = getIntent();
        type = intent.getIntExtra(EXTRA_TYPE, TYPE_MY_SHARE);
        mUserId = ((CommonApplication)context.getApplicationContext()).getMcUser().getUid();
    }

    private void injectView() {
        assert refreshLayout != null;
        // The RecyclerView sits inside the pull-to-refresh wrapper; the adapter, divider and
        // layout manager are all set on this inner view.
        mRecyclerView = refreshLayout.getRefreshableView();
    }

    private void afterViews() {
        scheduleBeanNew = ScheduleClient.getInstance();
        getCustomActionBar().setTitle(getString(type == TYPE_MY_SHARE ? com.branoro.schedule.R.string.share_my_schedule : com.branoro.schedule.R.string.view_others_schedule));

        mAdapter = new UserAdapter(this);
        // Delete sends the row's getExt value as the user to cancel; the row is removed only after
        // the server reports success.
        mAdapter.setOnDeleteListener(new UserAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position, EventDetail user) {
                cancelUserShare(position, user.getExt());
            }
        });
        mAdapter.setOnItemClickListener(new UserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(EventDetail user) {
                // Only the share-to-me list opens a schedule, passing the row's ext as "uid" and
                // its subject as "userName"; taps in the other mode do nothing.
                if(type == TYPE_SHARE_TO_ME){
                    Intent intent = new Intent(context, ScheduleActivity.class);
                    intent.putExtra("uid",user.getExt());
                    intent.putExtra("userName",user.getSubject());
                    startActivity(intent);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Swipe-to-delete is enabled only for the user's own share list, the same mode in which
        // the add menu item is shown.
        if(type == TYPE_MY_SHARE){
            mCallback = new UserAdapter.SwipeCallback();
            mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
            mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        }

        // Pulling down reloads the current mode's list; the loading indicator is shown only for
        // the first load and after a successful share.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getData();
            }
        });

        showLoading();
        getData();
    }

    private void getData() {
        // Both branches differ only in the endpoint. Each hides the loading view on success or
        // failure; the failure path also ends the pull-to-refresh animation, which updateList ends
        // on success.
        if (type == TYPE_MY_SHARE) {
            // The raw Consumer receives an untyped item, which is cast here to ShareUserListResult
            // before it is handled.
            addDisposable(scheduleBeanNew.getRestClient().getMyShareUserList(mUserId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleResult((ShareUserListResult) o);
                }

                public void handleResult(ShareUserListResult result) throws Exception {
                    hideLoading();
                    updateList(result);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    hideLoading();
                    refreshLayout.onRefreshComplete();
                }
            }));
        }else{
            addDisposable(scheduleBeanNew.getRestClient().getShareMeUserList(mUserId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleResult((ShareUserListResult) o);
                }

                public void handleResult(ShareUserListResult result) throws Exception {
                    hideLoading();
                    updateList(result);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    hideLoading();
                    refreshLayout.onRefreshComplete();
                }
            }));
        }
    }

    /**
     * Ends the refresh animation first, then shows the empty view when the data, its list or the
     * list contents are missing. Any non-null data's list, even a null list, goes to the adapter.
     * A failed result only shows its message as a toast and leaves the list and empty view as they
     * were. A null result changes nothing beyond ending the animation.
     */
    private void updateList(ShareUserListResult result) {
        refreshLayout.onRefreshComplete();
        if (result != null) {
            if (result.isSuccess()) {
                if(result.getData() == null || result.getData().getList() == null || result.getData().getList().isEmpty()){
                    emptyLayout.setVisibility(View.VISIBLE);
                }else{
                    emptyLayout.setVisibility(View.GONE);
                }
                if (result.getData() != null) {
                    mAdapter.setUsers(result.getData().getList());
                }
            } else {
                Toast.makeText(getApplicationContext(),result.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives the swiped row's ext value. On success the row at position is removed locally
     * without reloading, so position must still point at that row when the response arrives.
     */
    private void cancelUserShare(final int position, String uids) {
        addDisposable(scheduleBeanNew.getRestClient().cancelUserShare(mUserId,uids).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleResult((BaseResult) o);
            }

            public void handleResult(BaseResult result) throws Exception {
                if (result != null) {
                    if (result.isSuccess()) {
                        updateDelete(position);
                    }else{
                        Toast.makeText(getApplicationContext(),result.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }));
    }

    private void updateDelete(int position) {
        mAdapter.removeUser(position);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.branoro.schedule.R.menu.menu_share_schedule, menu);
        // The add action is hidden in share-to-me mode.
        MenuItem menuItem = menu.findItem(com.branoro.schedule.R.id.action_add);
        menuItem.setVisible(type == TYPE_MY_SHARE);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than add falls through to the base class, whose answer is returned.
        boolean isHandled = true;

        int id = item.getItemId();
        if (id == com.branoro.schedule.R.id.action_add) {
            addShareUser();
        }else{
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    private void addShareUser() {
        // Opens the chooser through an action name built from the app package name and asks for
        // multiple selection; the picked ids come back in the "uids" string array extra.
        Intent intent = new Intent(URL.APP_PACKAGE_NAME + ".ContactChooserActivity");
        intent.putExtra("isChoonse", true);
        intent.putExtra("isSingle",false);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes and non-OK results go to the base class; an OK result with a missing
        // or empty array is ignored.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE){
            String[] uids = intent.getStringArrayExtra("uids");
            if(uids != null && uids.length > 0){
                // Joins ids with commas, so {"a","b","c"} becomes "a,b,c", which is the form
                // passed to shareUser.
                StringBuilder uidsBuffer = new StringBuilder();
                uidsBuffer.append(uids[0]);
                for(int i=1;i<uids.length;i++){
                    uidsBuffer.append(",");
                    uidsBuffer.append(uids[i]);
                }
                shareToUsers(uidsBuffer.toString());
            }
        }else{
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private void shareToUsers(String uids) {
        addDisposable(scheduleBeanNew.getRestClient().shareUser(mUserId,uids).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleResult((BaseResult) o);
            }

            public void handleResult(BaseResult result) throws Exception {
                handleShareResult(result);
            }
        }));
    }

    /**
     * After a successful share the list reloads with the loading view so the new users appear; a
     * failure shows the server's message, and a null result is ignored.
     */
    private void handleShareResult(final BaseResult result) {
        if (result != null) {
            if (result.isSuccess()) {
               showLoading();
               getData();
            } else {
                Toast.makeText(getApplicationContext(),result.getMsg(),Toast.LENGTH_SHORT).show();
            }
        }
    }
}
