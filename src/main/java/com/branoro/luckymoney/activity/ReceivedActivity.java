/*
 * Shows the signed-in user's received red envelopes for one chosen year, with a header of totals
 * and a paged list below it. Each load first signs the request parameters on an I/O thread, then
 * sends the signed map through the REST client and handles the reply on the main thread. Picking a
 * year fetches the header statistics, and that reply starts a fresh first page of the list.
 * Pulling up from the end fetches the next page. The page counter, the loading and end flags and a
 * generation counter are shared by these callbacks, so stale or overlapping replies do not mix
 * into the current list.
 */
package com.branoro.luckymoney.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.branoro.luckymoney.adapter.ReceivedListAdapter;
import com.branoro.luckymoney.model.ReceivedItem;
import com.branoro.luckymoney.model.ReceivedListResponse;
import com.branoro.luckymoney.model.RedEnvelopeStatisticalResponse;
import com.branoro.luckymoney.manager.SignedRestManager;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeByReceivedIdRequest;
import com.branoro.luckymoney.rest.request.StatisticalByReceivedIdRequest;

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
 * 已领取列表
 */
public class ReceivedActivity extends BaseActivity {

    private static String TAG = ReceivedActivity.class.getSimpleName();

    /**
     * Used once, to inflate the list header.
     */
    LayoutInflater inflate;

    /**
     * Header label that opens the year picker when tapped.
     */
    TextView lm_received_year;

    @BindString(R.string.lm_received_luckymoney)
    String lm_received_luckymoney;

    /**
     * Format string that takes the chosen year; it is applied to the header label after a
     * different year is picked.
     */
    @BindString(R.string.lm_spread_year)
    String lm_spread_year;

    /**
     * Year choices for the picker: index 0 is the previous calendar year and index 1 the current
     * one, both as decimal strings.
     */
    String[] curYear;

    TextView lm_received_name;

    TextView lm_received_luckymoney_number;

    TextView lm_received_money_sum;

    TextView lm_received_bestlucky_number;

    /**
     * Holds the rows shown so far; it is cleared on each list reset and appended to one page at a
     * time.
     */
    ReceivedListAdapter adapter;

    CommonApplication application;

    @BindView(R.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;

    /**
     * Inner ListView of the pull-to-refresh wrapper; it carries the header view as item 0.
     */
    ListView lm_received_list;

    /**
     * Year sent with both the statistics request and the list request; it starts as the current
     * year.
     */
    String curYearStr;

    @BindView(R.id.empty_layout)
    View empty_layout;

    /**
     * Signs request parameters and supplies the REST client used by both requests.
     */
    SignedRestManager lmBeanNew;

    /**
     * 当前请求的页码
     */
    int pageIndex = 1;

    /**
     * 每页数量
     */
    int pageSize = 10;

    /**
     * 是否加载更多
     */
    boolean loadMore;

    /**
     * Set when a page request starts and cleared when that request finishes. Pull-up is ignored
     * while it is set.
     */
    boolean isLoading;

    /**
     * 是否是最后一页
     */
    boolean isEnd;

    /**
     * Bumped on every list reset, so replies to requests made before the reset are ignored.
     */
    int listGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_common_pulltorefresh_listview);
        // Binding must happen before afterViews, which reads the bound list view and strings.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.lm_redee), 0);
        inflate = LayoutInflater.from(this);
        application = (CommonApplication) getApplicationContext();
        // Must be set before afterViews, because that method immediately starts the statistics
        // request that uses it.
        lmBeanNew = SignedRestManager.getInstance(this);
        afterViews();
    }

    /**
     * Builds the header, wires the list listeners and starts the first statistics load; the list
     * is first filled only when that statistics reply arrives.
     */
    public void afterViews() {
        getCustomActionBar().setTitle(lm_received_luckymoney);
        Calendar c = Calendar.getInstance();
        int curCalendarYear = c.get(Calendar.YEAR);
        // For a current calendar year Y this yields {Y-1, Y}, and curYearStr starts at index 1.
        curYear = new String[]{String.valueOf((curCalendarYear - 1)), String.valueOf
                (curCalendarYear)};
        curYearStr = curYear[1];

        lm_received_list = pullToRefreshListView.getRefreshableView();
        // Inflated without a parent so it can be added below as a list header.
        View view = inflate.inflate(R.layout.view_lm_received_head, null);
        lm_received_year = (TextView) view.findViewById(R.id.lm_received_year);
        lm_received_year.setText(curYearStr);
        lm_received_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses any loading indicator before the picker dialog is shown.
                hideLoading();
                // 选择年份
                new AlertDialog.Builder(activity).setTitle(R.string.lm_select_year).setItems(curYear,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picking the year already shown does nothing; any other year
                                // updates the label and reloads the statistics, which in turn
                                // resets the list.
                                if (!curYearStr.equals(curYear[which])) {
                                    lm_received_year.setText(String.format(lm_spread_year, curYear
                                            [which]));
                                    curYearStr = curYear[which];
                                    getRedEnvelopeStatisticalByReceivedId();
                                }
                            }
                        }).create().show();
            }
        });

        UserInfo user = application.getMcUser();
        ImageView lm_received_who = (ImageView) view.findViewById(R.id.lm_received_who);
        lm_received_name = (TextView) view.findViewById(R.id.lm_received_name);
        lm_received_money_sum = (TextView) view.findViewById(R.id.lm_received_money_sum);
        lm_received_luckymoney_number = (TextView) view.findViewById(R.id
                .lm_received_luckymoney_number);
        lm_received_bestlucky_number = (TextView) view.findViewById(R.id
                .lm_received_bestlucky_number);
        application.loadHeadImage(lm_received_who, user.getUid(), "");
        lm_received_name.setText(application.getNickName(user.getUid()) + "共收到");

        adapter = new ReceivedListAdapter(this);
        // The header is added before setAdapter so it becomes item 0; it carries no item data, and
        // the click handler relies on that to ignore header taps.
        lm_received_list.addHeaderView(view);
        lm_received_list.setAdapter(adapter);

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The negative 2dp top margin, together with the -2px top padding below, shifts the list
        // up by that amount.
        fl.setMargins(0, -ScreenUtil.dip2px(this, 2.0F), 0, 0);
        pullToRefreshListView.setLayoutParams(fl);
        pullToRefreshListView.setBackgroundResource(R.color.white);
        // Only pulling from the bottom is enabled, so onPullDownToRefresh stays empty and a
        // pull-up always means "load the next page".
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView.setPadding(0, -2, 0, 0);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When there are no more pages or a request is already in flight, the spinner is
                // closed at once instead of sending a second request for the same pageIndex.
                if (isEnd || isLoading) {
                    pullToRefreshListView.onRefreshComplete();
                    return;
                }
                handleData(false);
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns null for the header, because the header was added without data.
                ReceivedItem key = (ReceivedItem) parent.getItemAtPosition(position);
                if (key == null) {
                    return;
                }
                Intent intent = new Intent(ReceivedActivity.this, ShowActivity.class);
                // Opens the detail screen for the row's rid.
                intent.putExtra("rid", key.getRid());
                startActivity(intent);
            }
        });

        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Idle and finger-dragging states call glideResume; any other state, which here is
                // a fling, calls glidePause.
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                    case SCROLL_STATE_TOUCH_SCROLL:

                        application.glideResume();
                        break;
                    default:
                        application.glidePause();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        // Header statistics load first; their reply starts the first list page.
        getRedEnvelopeStatisticalByReceivedId();
    }

    /**
     * Loads one page of the list. With init true it starts a new generation, resets to page 1 and
     * empties the adapter; otherwise it requests the current pageIndex and appends the result. The
     * generation captured here lets every callback drop replies that belong to an earlier reset.
     */
    void handleData(boolean init) {
        // Set before signing starts, so a pull-up during the signing step is also ignored.
        isLoading = true;
        if (init) {
            listGeneration++;
            pageIndex = 1;
            adapter.clear();
        }
        // Captured per request. For example, a year change raises listGeneration from 3 to 4, so a
        // page-2 reply tagged with generation 3 is discarded.
        final int generation = listGeneration;
        final GetRedEnvelopeByReceivedIdRequest request = new GetRedEnvelopeByReceivedIdRequest
                ();
        request.setJid(application.getMcUser().getUid());
        request.setYear(curYearStr);
        request.setPageIndex(String.valueOf(pageIndex));
        request.setPageSize(String.valueOf(pageSize));

        // Signing runs on an I/O thread; the signed map is then delivered on the main thread,
        // where the REST call is made.
        Observable.fromCallable(new Callable<Map<String, String>>() {

            @Override
            public Map<String, String> call() throws Exception {
                return signRequest();
            }

            public Map<String, String> signRequest() throws Exception {
                return lmBeanNew.signParams(request);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                Consumer<Map<String, String>>() {

                    @Override
                    public void accept(Map<String, String> params) throws Exception {
                        requestList(params);
                    }

                    public void requestList(final Map<String, String> params) throws Exception {
                        lmBeanNew.getRestClient().getRedEnvelopeByReceivedId(params).subscribeOn
                                (Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Object>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // Passed to addDisposable, which is inherited from
                                        // BaseActivity.
                                        addDisposable(d);
                                    }

                                    @Override
                                    public void onNext(Object data) {
                                        if (generation != listGeneration) {
                                            return;
                                        }
                                        handleList((ReceivedListResponse) data);
                                    }

                                    public void handleList(ReceivedListResponse response) {
                                        hideLoading();
                                        // A failed or missing response leaves pageIndex unchanged,
                                        // so the next pull-up asks for the same page again.
                                        if (response == null || !response.isSuccess()) {
                                            isLoading = false;
                                            pullToRefreshListView.onRefreshComplete();
                                            return;
                                        }
                                        // Example: page 1 with hasNextPage true moves pageIndex to
                                        // 2 and leaves isEnd false. With hasNextPage false,
                                        // pageIndex stays at 1 and isEnd blocks pull-ups until a
                                        // later reply reports another page.
                                        loadMore = response.getData().isHasNextPage();
                                        if (loadMore) {
                                            pageIndex++;
                                        }
                                        isEnd = !loadMore;
                                        refreshList(response.getData().getList());
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Errors from a stale generation are ignored too, which
                                        // leaves isLoading in the hands of the newer request.
                                        if (generation != listGeneration) {
                                            return;
                                        }
                                        hideLoading();
                                        isLoading = false;
                                        pullToRefreshListView.onRefreshComplete();
                                        Log.e("MLog", String.valueOf(e.getMessage()));
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failure during signing is handled like a network error: only the
                        // current generation clears the flag and stops the spinner.
                        if (generation != listGeneration) {
                            return;
                        }
                        hideLoading();
                        isLoading = false;
                        pullToRefreshListView.onRefreshComplete();
                    }
                });
    }


    /**
     * Appends one page to the adapter and ends the loading state. It never clears the adapter, so
     * a reset relies on handleData(true) having emptied it first.
     */
    void refreshList(List<ReceivedItem> beans) {
        isLoading = false;
        adapter.addItems(beans);
        adapter.notifyDataSetChanged();
        pullToRefreshListView.onRefreshComplete();
    }


    /**
     * Fetches the year totals for the header. Whatever the reply's status, it then starts a fresh
     * first page of the list for curYearStr. A transport or signing error only hides the loading
     * indicator and leaves the list as it was.
     */
    void getRedEnvelopeStatisticalByReceivedId() {
        // This indicator is hidden by the list reply that follows, or by the error handlers below.
        showLoading();
        final StatisticalByReceivedIdRequest request = new
                StatisticalByReceivedIdRequest();
        request.setJid(application.getMcUser().getUid());
        request.setYear(curYearStr);

        Observable.fromCallable(new Callable<Map<String, String>>() {

            @Override
            public Map<String, String> call() throws Exception {
                return signRequest();
            }

            public Map<String, String> signRequest() throws Exception {
                return lmBeanNew.signParams(request);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                Consumer<Map<String, String>>() {

                    @Override
                    public void accept(Map<String, String> params) throws Exception {
                        requestStatistics(params);
                    }

                    public void requestStatistics(final Map<String, String> params) throws
                            Exception {
                        lmBeanNew.getRestClient().getRedEnvelopeStatisticalByReceivedId(params)
                                .subscribeOn
                                        (Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Object>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        addDisposable(d);
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        handleStatistics((RedEnvelopeStatisticalResponse) o);
                                    }

                                    public void handleStatistics(RedEnvelopeStatisticalResponse
                                                                         response) {
                                        // Called before the success check, so the list reloads
                                        // even when the statistics reply reports failure.
                                        handleData(true);
                                        if (response == null || !response.isSuccess()) {
                                            return;
                                        }
                                        refreshView(response.getData());
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Log.e("MLog", String.valueOf(e.getMessage()));
                                        hideLoading();
                                    }

                                    @Override
                                    public void onComplete() {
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
     * Fills the three header counters; null data shows 0, 0 and a formatted 0.0. It also closes
     * any open pull spinner.
     */
    void refreshView(RedEnvelopeStatisticalResponse.StatisticalData data) {
        if (data != null) {
            lm_received_luckymoney_number.setText(String.valueOf(data.getQuantity()));
            lm_received_bestlucky_number.setText(String.valueOf(data.getBestLuckQuantity()));
            lm_received_money_sum.setText(StringUtil.formatDecimal(data
                    .getTotalAmount()));
        } else {
            lm_received_luckymoney_number.setText(String.valueOf(0));
            lm_received_bestlucky_number.setText(String.valueOf(0));
            lm_received_money_sum.setText(StringUtil.formatDecimal(0.0));
        }
        pullToRefreshListView.onRefreshComplete();
    }
}
