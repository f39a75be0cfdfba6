/*
 * Activity that lists service accounts a page at a time, with a search row as the list header.
 * Pulling down reloads page 1 and pulling up asks for the page after the last one loaded.
 * handleData fetches a page on an IO thread with retry and stops when the activity is destroyed.
 * refreshView then replaces the list for page 1 or appends to it for later pages.
 * ServiceSubscribeChangeEvent reloads page 1 or closes the activity.
 */
package com.branoro.serviceno;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.serviceno.adapter.ServiceListAdapter;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.branoro.serviceno.rest.ServicePage;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 添加订阅号列表Activity
 */
public class ServiceAddActivity extends BaseActivity {
    /**
     * Last page loaded successfully. It changes only in onSuccess, so after a failed pull-up the
     * next pull asks for the same page again.
     */
    private int page = 1;
    private LayoutInflater inflater;

    private ServiceListAdapter adapter;

    @BindView(R.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;

    @BindView(R.id.empty_layout)
    View empty_layout;           //  查询为空的页面展示

    private ServiceBean serviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_serviceadd_pulltorefresh_listview);
        ButterKnife.bind(this);

        // init must run before afterViews, because afterViews uses the inflater and the adapter
        // that init creates.
        init();
        afterViews();

    }

    private void init() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new ServiceListAdapter(this);
        serviceBean = ServiceBean.getInstance();
    }

    void afterViews() {

        getCustomActionBar().setTitle(getString(R.string.service_add));

        // The header is 40dp tall, converted to pixels for the current screen density.
        View listHeaderView = inflater.inflate(R.layout.view_service_search, null);
        listHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                ScreenUtil.dip2px(getBaseContext(), 40)));
        listHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    // Opens the search screen through an implicit action made from the package
                    // name. If starting it throws, the catch opens ServiceSearchActivity directly.
                    intent.setAction(getApplicationContext().getPackageName() + ".SearchActivity");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("from", 12);
                    startActivity(intent);
                } catch (Exception e) {
                    MLog.e(e);
                    Intent intent = new Intent(ServiceAddActivity.this, ServiceSearchActivity.class);
                    startActivity(intent);
                }
            }
        });

        ListView listView = pullToRefreshListView.getRefreshableView();

        // The header is added before setAdapter, since older ListView versions reject
        // addHeaderView after an adapter is set.
        listView.addHeaderView(listHeaderView);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions count the header row, so the item is read through the ListView's
                // wrapping adapter, which maps positions past the header. For example, position 1
                // is the first data item. The header row itself gives null and is skipped.
                ServiceInfo serviceInfo = (ServiceInfo) adapterView.getAdapter().getItem(i);

                if (serviceInfo != null) {
                    Intent intent = new Intent(ServiceAddActivity.this, ServiceDetailActivity.class);
                    intent.putExtra("sid", serviceInfo.getSid());
                    intent.putExtra("serviceNo", serviceInfo);
                    startActivity(intent);
                }
            }
        });
        // Both pull directions start enabled. onSuccess narrows this to pull-down only once the
        // last page has arrived.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                handleData(1, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // For example, after pages 1 and 2 have loaded, page is 2, so this requests page
                // 3.
                handleData(page + 1, false);
            }
        });

        handleData(1, true);
    }


    void handleData(final int pageNo, final boolean showLoading) {


        if (TextUtils.isEmpty(application.getLastUid())) {
            return;
        }

        serviceBean.getSnRestClient().getServiceAll(pageNo).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {

                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Only the first load shows the loading dialog. Pull refreshes rely on the
                        // list's own indicator.
                        if (showLoading) {
                            showLoading();
                        }
                    }
                })
                .compose(new Retry<Result<ServicePage>>())
                .compose(ServiceAddActivity.this.<Result<ServicePage>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs on success and on error alike, so the dialog never stays up after a
                        // request ends.
                        hideLoading();
                    }
                }).subscribe(new SNRestObserver<Result<ServicePage>>() {

            @Override
            public void onSuccess(Result<ServicePage> result) throws Exception {

                if (result.getData() != null) {
                    // While more pages exist, both pulls stay enabled. On the last page, pull-up
                    // is turned off, and a pull-up in progress is completed first.
                    if (result.getData().isHasNextPage()) {
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        if (pageNo != 1) {
                            pullToRefreshListView.onRefreshComplete(false);
                        }
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    List<ServiceInfo> list = result.getData().getList();
                    // Page 1 replaces the adapter's data. Any later page is appended.
                    refreshView(list, pageNo != 1);
                    page = pageNo;
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MLog.e(e);
                // On failure the pull indicator is only stopped, and page and the adapter data
                // stay as they were.
                pullToRefreshListView.onRefreshComplete();
            }
        });

    }

    void refreshView(final Collection<ServiceInfo> items, final boolean append) {
        application.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                pullToRefreshListView.onRefreshComplete();
                // A null or empty page leaves the current rows in place and only shows a "no more"
                // toast, so an empty first page shows neither an empty list nor empty_layout.
                if (items != null && !items.isEmpty()) {
                    if (!append) {
                        adapter.setData(items);
                    } else {
                        adapter.addData(items);
                    }
                    adapter.notifyDataSetChanged();
                    // The count is checked after the data is merged, so empty_layout shows only
                    // when the adapter holds no rows at all.
                    if (adapter.getCount() <= 0) {
                        empty_layout.setVisibility(View.VISIBLE);
                    } else {
                        empty_layout.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(context, R.string.no_more, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceSubscribeChangeEvent event) {
        // REFRESH and DELETE reload page 1 without the loading dialog. ADD closes this screen.
        switch (event.getAction()) {
            case REFRESH:
            case DELETE:
                handleData(1, false);
                break;
            case ADD:
                finish();
                break;
        }
    }

}
