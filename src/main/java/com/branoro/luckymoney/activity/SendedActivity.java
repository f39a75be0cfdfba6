/*
 * Shows the signed-in user's sent red envelopes for a chosen year: a header with the user's
 * avatar, name, total amount and count sits above a paged list that loads more on pull-up. Opening
 * the screen or picking another year first fetches the yearly statistics; when they arrive, the
 * list is reset and page 1 is requested. Both requests take the same path: the parameters are
 * signed on an io thread, then the signed map is sent through the REST client and the response is
 * handled on the main thread. pageIndex, isEnd and isLoading are shared between the pull-up
 * listener and the page callbacks so that loads do not overlap or go past the last page.
 */
package com.branoro.luckymoney.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.model.UserInfo;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.manager.SignedRestManager;
import com.branoro.luckymoney.adapter.SendedListAdapter;
import com.branoro.luckymoney.model.RedEnvelopeByJidResponse;
import com.branoro.luckymoney.model.RedEnvelopeStatisticalResponse;
import com.branoro.luckymoney.model.ReceivedItem;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeByJidRequest;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeStatisticalRequest;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * @Title: 我发出的
 * @Description: Sended红包
 */
public class SendedActivity extends BaseActivity {

    private static String TAG = SendedActivity.class.getSimpleName();

    CommonApplication application;
    /**
     * Signs request parameters and supplies the REST client used by both the statistics and the
     * page requests.
     */
    SignedRestManager lmBeanNew;

    LayoutInflater inflate;

    /**
     * These list and header views are looked up by hand in afterViews rather than through the
     * bindings, because the header is inflated separately from the activity layout.
     */
    ListView lm_sended_list;
    TextView lm_sended_money_sum;
    TextView lm_sended_luckymoney_number;
    TextView lm_sended_name;
    TextView lm_sended_year;

    @BindView(R.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;
    @BindView(R.id.empty_layout)
    View empty_layout;
    SendedListAdapter adapter;

    @BindString(R.string.lm_my_send_luckymoney)
    String lm_my_send_luckymoney;
    @BindString(R.string.lm_total_sended)
    String lm_total_sended;
    @BindString(R.string.lm_spread_year)
    String lm_spread_year;

    /**
     * Holds the hasNextPage value of the last successful page response; isEnd is set to its
     * negation.
     */
    boolean loadMore;

    //年份

    String[] curYear;
    /**
     * The year sent with both requests; it is only ever set from an entry of curYear and starts as
     * the later one.
     */
    String curYearStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_common_pulltorefresh_listview);
        // Binding must come before afterViews, which uses pullToRefreshListView and the bound
        // strings.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.lm_redee), 0);

        inflate = LayoutInflater.from(this);

        application = (CommonApplication) getApplicationContext();
        lmBeanNew = SignedRestManager.getInstance(this);

        // afterViews runs last because it relies on inflate, application and lmBeanNew set above.
        afterViews();
    }

    /**
     * pageIndex is the next page to request, starting at 1 and rising by one for each page that
     * reports another page; pageSize is the page length sent; isEnd blocks pull-up loads after the
     * last page and isLoading blocks a second request while one is running.
     */
    int pageIndex = 1;
    int pageSize = 10;
    boolean isEnd;
    boolean isLoading;

    /**
     * Builds the header, configures the pull-to-refresh list and its listeners, fills in the
     * user's avatar and name, and then starts the first load through the statistics request.
     */
    public void afterViews() {

        getCustomActionBar().setTitle(lm_my_send_luckymoney);

        //年份初始化

        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Only the previous and current calendar years can be chosen: calendar year N gives {N-1,
        // N}, and N is preselected.
        curYear = new String[]{String.valueOf(year - 1), String.valueOf(year)};

        curYearStr = curYear[1];


        View headView = inflate.inflate(R.layout.view_lm_send_head, null);
        lm_sended_name = (TextView) headView.findViewById(R.id.lm_sended_name);
        lm_sended_money_sum = (TextView) headView.findViewById(R.id.lm_sended_money_sum);
        lm_sended_luckymoney_number = (TextView) headView.findViewById(R.id.lm_sended_luckymoney_number);
        lm_sended_year = (TextView) headView.findViewById(R.id.lm_sended_year);

        lm_sended_year.setText(curYearStr);
        lm_sended_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoading();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.lm_select_year);
                builder.setItems(curYear, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int pos) {
                        // Choosing the year already shown does nothing; any other year updates the
                        // label and reloads the statistics, which then reload the list from page
                        // 1.
                        if (!curYearStr.equals(curYear[pos])) {
                            lm_sended_year.setText(String.format(lm_spread_year, curYear[pos]));
                            curYearStr = curYear[pos];
                            getRedEnvelopeStatisticalByJid();
                        }
                    }

                });
                builder.create().show();
            }
        });

        lm_sended_list = pullToRefreshListView.getRefreshableView();
        adapter = new SendedListAdapter(this);
        // The header goes in before setAdapter; ListView places it at position 0, ahead of the
        // adapter's rows.
        lm_sended_list.addHeaderView(headView);
        lm_sended_list.setAdapter(adapter);

        // The margin moves the list up by 2dp, and the padding moves it up by
        // 2 more raw pixels, not dp.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, -ScreenUtil.dip2px(SendedActivity.this, 2.0F), 0, 0);
        pullToRefreshListView.setLayoutParams(layoutParams);
        pullToRefreshListView.setPadding(0, -2, 0, 0);
        pullToRefreshListView.setBackgroundResource(R.color.white);
        // Only pulling from the end triggers a refresh, so onPullDownToRefresh stays empty and a
        // pull-up always means the next page.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // After the last page, or while a load is running, the indicator is closed at once
                // and no request is sent.
                if (!isEnd && !isLoading) {
                    handleData(false);
                } else {
                    pullToRefreshListView.onRefreshComplete();
                }
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition counts the header, so position 0 yields no ReceivedItem; the
                // null check ignores such rows.
                ReceivedItem item = (ReceivedItem) parent.getItemAtPosition(position);
                if (item != null) {
                    Intent intent = new Intent(SendedActivity.this, ShowActivity.class);
                    // ShowActivity receives only the envelope id, under the key rid.
                    intent.putExtra("rid", item.getRid());
                    startActivity(intent);
                }
            }
        });
        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //刷新列表时是否加载图片
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        application.glideResume();
                        break;
                    // The default branch is the fling state: image loading pauses while the list
                    // flings and resumes once it is idle or following the finger.
                    default:
                        application.glidePause();
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        UserInfo userInfo = application.getMcUser();
        // The avatar and name are filled in only when a user with a non-empty uid exists;
        // lm_total_sended is a format string that takes the user's cn value.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getUid())) {
            application.loadHeadImage((ImageView) headView.findViewById(R.id.lm_sended_who), userInfo.getUid(), "");
            lm_sended_name.setText(String.format(lm_total_sended, userInfo.getCn()));
        }

        // Starts the first load; the list itself is requested only after the statistics response
        // arrives.
        getRedEnvelopeStatisticalByJid();
    }


    /**
     * 拉取列表信息
     *
     * @param resert 是否从第一页重新加载
     */
    void handleData(boolean resert) {
        // isLoading is cleared once the response or error of the page request is handled.
        isLoading = true;
        // A reset returns to page 1 and empties the adapter before the request, so rows from the
        // new request start from an empty list.
        if (resert) {
            pageIndex = 1;
            adapter.clear();
        }
        final GetRedEnvelopeByJidRequest request = new GetRedEnvelopeByJidRequest();
        // Needs getMcUser() to return a user, because its uid is read here without a check.
        request.setJid(application.getMcUser().getUid());
        request.setYear(curYearStr);
        // The paging values are sent as strings, for example pageSize "10" and pageIndex "1" on a
        // reset.
        request.setPageSize(String.valueOf(pageSize));
        request.setPageIndex(String.valueOf(pageIndex));

        // Signing runs on an io thread; the signed map arrives on the main thread, where the page
        // request is started with its own io subscription.
        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return signRequest();
            }

            public Map<String, String> signRequest() throws Exception {
                return lmBeanNew.signParams(request);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> map) throws Exception {
                        sendRequest(map);
                    }

                    public void sendRequest(Map<String, String> map) throws Exception {
                        lmBeanNew.getRestClient().getRedEnvelopeByJid(map).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<RedEnvelopeByJidResponse>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // The subscription goes to addDisposable, in the same way
                                        // as in the statistics request.
                                        addDisposable(d);
                                    }

                                    @Override
                                    public void onNext(RedEnvelopeByJidResponse response) {
                                        handleResponse(response);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        hideLoading();
                                        isLoading = false;
                                        pullToRefreshListView.onRefreshComplete();
                                        Log.e("MLog", String.valueOf(e.getMessage()));
                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    public void handleResponse(RedEnvelopeByJidResponse response) {
                                        hideLoading();
                                        if (response != null && response.isSuccess()) {
                                            // Page 1 answering hasNextPage true moves pageIndex to
                                            // 2 and leaves isEnd false, so the next pull-up asks
                                            // for page 2; if page 2 answers false, pageIndex stays
                                            // 2 and isEnd turns true, so later pull-ups only close
                                            // the indicator.
                                            loadMore = response.getData().isHasNextPage();
                                            if (loadMore) {
                                                pageIndex += 1;
                                            }
                                            isEnd = !loadMore;
                                            // refreshList clears isLoading and closes the
                                            // indicator; the else branch does the same without
                                            // touching the list.
                                            refreshList(response.getData().getList());
                                        } else {
                                            isLoading = false;
                                            pullToRefreshListView.onRefreshComplete();
                                        }
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Reached when signing the parameters fails; the page request is then not
                        // sent.
                        hideLoading();
                    }
                });

    }

    /**
     * Appends a page, redraws the list and ends the pull indicator. It runs after each successful
     * page response.
     */
    void refreshList(List<ReceivedItem> dataList) {
        isLoading = false;
        // Items are appended, so after a reset the adapter holds only the pages loaded since the
        // clear in handleData.
        adapter.addItems(dataList);
        adapter.notifyDataSetChanged();
        pullToRefreshListView.onRefreshComplete();
    }

    /**
     * 拉取信息
     */
    void getRedEnvelopeStatisticalByJid() {
        // The indicator shown here is hidden by whichever callback ends the request: signing
        // failure, request error or response.
        showLoading();
        final GetRedEnvelopeStatisticalRequest request = new GetRedEnvelopeStatisticalRequest();
        request.setJid(application.getMcUser().getUid());
        // The statistics are requested for the same year the list will use.
        request.setYear(curYearStr);

        Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                return signRequest();
            }

            public Map<String, String> signRequest() throws Exception {
                return lmBeanNew.signParams(request);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> map) throws Exception {
                        sendRequest(map);
                    }

                    public void sendRequest(Map<String, String> map) throws Exception {
                        lmBeanNew.getRestClient().getRedEnvelopeStatisticalByJid(map).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<RedEnvelopeStatisticalResponse>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        addDisposable(d);
                                    }

                                    @Override
                                    public void onNext(RedEnvelopeStatisticalResponse response) {
                                        handleResponse(response);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.e("MLog", String.valueOf(e.getMessage()));
                                        hideLoading();
                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    public void handleResponse(RedEnvelopeStatisticalResponse response) {
                                        hideLoading();
                                        // The list reload from page 1 starts on every response,
                                        // successful or not, before the header totals are updated;
                                        // a request error skips both.
                                        handleData(true);

                                        if (response != null && response.isSuccess()) {
                                            refreshStatistical(response.getData());
                                        }
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        hideLoading();
                    }
                });


    }

    /**
     * Fills the header totals; a missing data object shows zero for both the amount and the count,
     * with the amount formatted the same way as a real one.
     */
    void refreshStatistical(RedEnvelopeStatisticalResponse.StatisticalData statistical) {
        if (statistical != null) {
            lm_sended_money_sum.setText(StringUtil.formatDecimal(statistical.getTotalAmount()));
            lm_sended_luckymoney_number.setText(String.valueOf(statistical.getQuantity()));
        } else {
            lm_sended_money_sum.setText(StringUtil.formatDecimal(0.0));
            lm_sended_luckymoney_number.setText(String.valueOf(0));
        }
    }
}
