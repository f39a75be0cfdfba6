/*
 * Shows a service account's message history, for the sid given in the launch intent, as a list
 * that loads older pages when pulled up from the bottom. handleData looks the service up in
 * ServiceDao on a background task and falls back to a ServiceBean fetch; the result sets the title
 * and the adapter's service. fetchHistory requests one page through the bean's REST client, and
 * onServiceHistory records it and advances the page counter. refreshMessage then replaces the list
 * for the first page or appends later ones. pageNo, pageNoTemp and isLoadMore are shared between
 * the pull handler and the response handler.
 */
package com.branoro.serviceno;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.serviceno.adapter.ServiceMessageListAdapter;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.bean.ToastManager;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.info.ServiceHistoryPage;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.rest.SNRestObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ServiceHistoryActivity extends BaseActivity {

    public static final String SID_EXTRA = "sid";
    @BindView(R.id.pullToRefreshListView)
    PullToRefreshRecyclerView pullToRefreshListView;
    @BindView(R.id.empty_layout)
    View empty_layout;

    /**
     * Stays null when the extra is absent; fetchHistory then returns without a request.
     */
    private Integer sid;
    /**
     * Set right after the request starts and read when its result arrives, to choose between
     * appending and replacing the list.
     */
    private boolean isLoadMore;
    private ServiceBean serviceBean;
    private ServiceMessageListAdapter adapter;
    /**
     * Latest page result; once its data reports the last page, further pulls only end the spinner.
     */
    private Result<ServiceHistoryPage> lastPageResult;
    private ServiceInfo curSubscribeInfo;
    private Object linkBeanHandler;
    /**
     * pageNo is the last page loaded; pageNoTemp is the page requested, copied into pageNo on
     * success. Example: after page 1, a pull sets pageNoTemp to 2, and a successful reply sets
     * pageNo to 2.
     */
    private int pageNo = 1;
    private int pageNoTemp = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_history);
        ButterKnife.bind(this);
        init();
        afterViews();
    }

    private void init() {
        adapter = new ServiceMessageListAdapter(this);
        serviceBean = ServiceBean.getInstance();
        injectExtras();
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    private void injectExtras() {
        Bundle args = getIntent().getExtras();
        if (args != null) {
            if (args.containsKey(SID_EXTRA)) {
                // The extra must have been stored as an Integer, or this cast throws.
                sid = (Integer) args.getSerializable(SID_EXTRA);
            }
        }
    }

    private void afterViews() {
        getCustomActionBar().setTitle(R.string.history_msg);
        getCustomActionBar().showBottomLine(false);

        // The returned handle is kept so onDestroy can unregister the same registration.
        linkBeanHandler = ((CommonApplication) getApplication()).regLinkBean(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            // Always reports false for this layout manager hook
            @Override
            public boolean supportsPredictiveItemAnimations() {

                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        RecyclerView recyclerView = pullToRefreshListView.getRefreshableView();
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter.alwaysShowTime = true;
        recyclerView.setAdapter(adapter);
        // Glide requests pause while the list is dragged or settling and resume at idle; if
        // resuming throws an Error, Glide's memory cache is cleared and the error logged.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        try {
                            Glide.with(CommonApplication.getAppContext()).resumeRequests();
                        } catch (Error e) {
                            Glide.get(CommonApplication.getAppContext()).clearMemory();
                            e.printStackTrace();
                            MLog.e("Glide.get(ServiceHistoryActivity.this).clearMemory();-----------------");
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(CommonApplication.getAppContext()).pauseRequests();
                        break;
                }
            }
        });

        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        // Only a pull at the bottom triggers onRefresh, which fetches the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                if (lastPageResult != null && lastPageResult.getData() != null
                        && lastPageResult.getData().isLastPage()) {
                    pullToRefreshListView.onRefreshComplete();
                    return;
                }
                // Records the requested page in pageNoTemp; pageNo itself only moves when the
                // reply is handled.
                handleMessage(true, pageNoTemp = pageNo + 1);
            }
        });

        handleData();
        // The first page is loaded with loadMore false, so its result replaces whatever the
        // adapter holds.
        handleMessage(false, 1);
    }

    @Override
    protected void onDestroy() {
        ((CommonApplication) getApplication()).unRegLinkBean(linkBeanHandler);
        super.onDestroy();
    }

    private void handleData() {
        application.doInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null result is ignored by refreshView, and the service is then fetched
                    // through ServiceBean instead.
                    curSubscribeInfo = new ServiceDao(ServiceHistoryActivity.this).findByServiceId(sid);
                    refreshView(curSubscribeInfo);
                    if (curSubscribeInfo == null) {
                        serviceBean.fetchSubscribe(sid, new ServiceBean.GetServiceInfoCallBack() {
                            @Override
                            public void callBack(ServiceInfo serviceInfo, Result result) {
                                // When the result code is 2, its message is shown and the screen
                                // closes; the info is still assigned afterwards.
                                if (result != null && result.getCode() == 2) {
                                    ToastManager.getInstance(ServiceHistoryActivity.this).showToast(result.getMsg());
                                    finish();
                                }
                                curSubscribeInfo = serviceInfo;
                                refreshView(curSubscribeInfo);
                            }
                        });
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        });
    }

    /**
     * The pageNo parameter hides the field of the same name; only the request uses it.
     */
    private void handleMessage(boolean loadMore, int pageNo) {
        fetchHistory(sid, pageNo);
        isLoadMore = loadMore;
    }

    public void fetchHistory(final Integer sid, final int pageNo) {
        if (sid == null || sid == 0) {
            return;
        }
        // The request runs on the io scheduler and its result is handled on the main thread. A
        // failed request only ends the spinner, so pageNo does not advance and the next pull asks
        // for the same page again.
        serviceBean.getSnRestClient().getHistory(sid + "", pageNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new Retry<Result<ServiceHistoryPage>>())
                .subscribe(new SNRestObserver<Result<ServiceHistoryPage>>() {

                    @Override
                    public void onSuccess(Result<ServiceHistoryPage> result) throws Exception {
                        onServiceHistory(result);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        pullToRefreshListView.onRefreshComplete();
                    }
                });
    }

    /**
     * If the data or its list is missing, the exception is only logged and pageNo does not
     * advance. refreshMessage still runs whenever a result arrived, at least ending the spinner,
     * and the no-more toast shows for a null or empty list, even on the first page.
     */
    public void onServiceHistory(Result<ServiceHistoryPage> result) {
        List<ServicePushInfo> msgBeans = null;
        try {
            lastPageResult = result;
            msgBeans = lastPageResult.getData().getList();
            pageNo = pageNoTemp;
        } catch (Exception e) {
            MLog.e(e);
        } finally {
            if (lastPageResult != null) {
                refreshMessage(msgBeans, isLoadMore);
            }
            if (msgBeans == null || msgBeans.isEmpty()) {
                Toast.makeText(context, R.string.no_more, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void refreshView(final ServiceInfo serviceInfo) {
        application.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (serviceInfo != null) {
                    getCustomActionBar().setTitle(serviceInfo.getTitle());
                    adapter.setServiceInfo(curSubscribeInfo);
                }
            }
        });
    }

    /**
     * Each message gets a new ServicePushInfo carrying only its parent's push id, linking it back
     * to that push. An empty page leaves the adapter unchanged, even on first load, and the empty
     * view is updated only when the list is not null.
     */
    private void refreshMessage(final List<ServicePushInfo> pushInfos, final boolean isLoadMore) {
        application.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                pullToRefreshListView.onRefreshComplete();
                if (pushInfos != null) {
                    for (ServicePushInfo pushInfo : pushInfos) {
                        for (ServiceMessageInfo messageInfo : pushInfo.getMsgList()) {
                            ServicePushInfo servicePushInfo = new ServicePushInfo();
                            servicePushInfo.setPushId(pushInfo.getPushId());
                            messageInfo.setServicePush(servicePushInfo);
                        }
                    }

                    if (!pushInfos.isEmpty()) {
                        if (!isLoadMore) {
                            adapter.clear();
                        }
                        adapter.addItems(pushInfos);
                    }

                    if (adapter.getItemCount() <= 0) {
                        empty_layout.setVisibility(View.VISIBLE);
                    } else {
                        empty_layout.setVisibility(View.GONE);
                    }
                }

            }
        });

    }
}
