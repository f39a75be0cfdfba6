/*
 * Lists the comments for one identifier page by page and lets the user add a comment. The list is
 * reloaded from page 1 on creation, on pull-to-refresh and after every comment submission.
 * Scrolling near the end requests the next page while currentPage is below pages. Requests go
 * through MapSDK's rest client, are wrapped by Retry and bound to the activity's destroy event,
 * and update the adapter on the main thread. On finish the activity returns the latest total to
 * its caller as the count extra.
 */
package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.adapter.AppCommentAdapter;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.result.CommentList;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.widget.chatpopup.DividerItemDecoration;
import com.branoro.widget.OnRecyclerViewVerticalScrollListener;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class AppCommentActivity extends McBaseActivity {
    /**
     * Intent extra key for the identifier whose comments are listed; startForResult is the entry
     * point that sets it.
     */
    public static final String IDENTIFIER_EXTRA = "identifier";

    String identifier;
    RecyclerView mRecyclerView;
    @BindView(R.id.pull_refresh_layout)
    PullToRefreshRecyclerView mRefreshLayout;

    private AppCommentAdapter mAdapter;

    /**
     * currentPage is the last page requested. pages and total come from the most recent page-1
     * response, and load-more stops once currentPage reaches pages.
     */
    private int currentPage;
    private int pages;
    private int total;

    /**
     * Starts this screen for a result, so the caller receives the count extra written in finish.
     */
    public static void startForResult(Activity activity, int requestCode, String identifier) {
        Intent intent = new Intent(activity, AppCommentActivity.class);
        intent.putExtra(IDENTIFIER_EXTRA, identifier);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_comment);
        ButterKnife.bind(this);
        identifier = getIntent().getStringExtra(IDENTIFIER_EXTRA);
        afterViews();
    }

    private void afterViews() {
        getCustomActionBar().setTitle(getString(R.string.app_comment));
        getCustomActionBar().showBottomLine(true);
        mRecyclerView = mRefreshLayout.getRefreshableView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, com.branoro.R.drawable.mc_recyclerview_divider)));
        mAdapter = new AppCommentAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Example: a first load reporting pages 3 leaves currentPage at 1. Scrolling requests page
        // 2, then page 3, after which currentPage equals pages and no more requests are made.
        mRecyclerView.addOnScrollListener(new OnRecyclerViewVerticalScrollListener() {
            @Override
            public void onLoadMore() {
                if (currentPage < pages) {
                    getCommentList(true);
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> recyclerViewPullToRefreshBase) {
                getCommentList(false);
            }
        });

        findViewById(R.id.app_comment_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickComment();
            }
        });

        getCommentList(false);

    }

    void clickComment() {
        // The dialog uses the BottomDialog style with no title, and the window attributes below
        // pin it to the bottom at full width.
        final Dialog dialog = new Dialog(this, R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_app_comment_dialog);
        dialog.setCanceledOnTouchOutside(true);
        final CheckBox anonymousBox = (CheckBox) dialog.findViewById(R.id.anonymous);

        final EditText editText = (EditText) dialog.findViewById(com.branoro.wrap.R.id.edit_input_text);

        TextView submit = (TextView) dialog.findViewById(R.id.submit_btn);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text and anonymous flag are read at click time, and the dialog closes as
                // soon as the request has been started.
                addComment(editText.getText().toString(), anonymousBox.isChecked());
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Opens the soft keyboard for whichever view has focus once the dialog is visible.
                SystemUtil.showSoftInput(AppCommentActivity.this, dialog.getCurrentFocus());
            }
        });
        // Shown through McDialogFragment on the support fragment manager rather than by
        // dialog.show().
        McDialogFragment.newInstance(dialog).showDialog(getSupportFragmentManager());
    }

    /**
     * Does nothing when identifier is null or empty. The page argument is chosen inline: load-more
     * pre-increments currentPage and sends the new value, while a refresh resets currentPage to 1
     * and sends 1.
     */
    private void getCommentList(final boolean loadMore) {
        if (!TextUtils.isEmpty(identifier)) {
            MapSDK.provideMapRestClient(this)
                    .getCommentList(identifier, loadMore ? ++currentPage : (currentPage = 1))
                    .subscribeOn(Schedulers.io())
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // Only a refresh shows the pull-to-refresh spinner; load-more fetches
                            // without it.
                            if (!loadMore) {
                                mRefreshLayout.setRefreshing();
                            }
                        }
                    })
                    .compose(new Retry<Result<CommentList>>())
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate(new Action() {
                        @Override
                        public void run() throws Exception {
                            // Runs on both success and error, so the refresh indicator is cleared
                            // either way.
                            mRefreshLayout.onRefreshComplete();
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MapObserver<Result<CommentList>>() {
                        @Override
                        public void onSuccess(Result<CommentList> result) throws Exception {
                            // Load-more only appends the page's list. pages, total and the header
                            // count are updated only from a page-1 response, which replaces the
                            // whole list.
                            if (loadMore) {
                                mAdapter.appendComments(result.getData().getList());
                            } else {
                                pages = result.getData().getPages();
                                total = result.getData().getTotal();
                                mAdapter.setCommentCount(result.getData().getTotal());
                                mAdapter.setComments(result.getData().getList());
                            }

                        }

                        @Override
                        public void onFailed(Throwable e) {
                            // Failures are only logged, and the list keeps its previous contents.
                            MLog.e(e);
                        }
                    });
        }
    }

    /**
     * Posts a comment with the anonymous flag for the current identifier and shows a loading
     * indicator while the request runs.
     */
    private void addComment(String content, boolean isAnonymous) {
        MapSDK.provideMapRestClient(this)
                .addComment(identifier, isAnonymous, content)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        AppCommentActivity.this.showLoading();
                    }
                })
                .compose(new Retry<Result>())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Whether the post succeeded or failed, the loader is hidden and the list
                        // is reloaded from page 1, which also refreshes total.
                        AppCommentActivity.this.hideLoading();
                        getCommentList(false);

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onSuccess(Result result) throws Exception {
                        // Success toast; errors are only logged below.
                        ToastBean.getInstance().showToast(com.branoro.R.string.dialog_submit_success);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Routed through finish, so the back key also returns the count result.
        finish();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // total is 0 until a page-1 response has arrived.
        intent.putExtra("count", total);
        setResult(RESULT_OK, intent);
        super.finish();
    }

}
