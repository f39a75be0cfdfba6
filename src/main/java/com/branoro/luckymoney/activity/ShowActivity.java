/*
 * Shows the detail page of one red envelope, identified by the "rid" int extra. The page has a
 * header with the sender, the greeting, the current user's share and a status text, and below it a
 * paged list of open records. Each server call here uses the same two-stage chain: the request
 * object is signed into a parameter map on an io thread, then the REST call runs on io and its
 * result is handled on the main thread. handleData fetches a page into curLmData, and refreshUi
 * redraws the header from it and appends that page's records to the adapter. Pull-up gestures
 * fetch later pages while isEnd and isLoading allow it, and onActivityResult routes the footer
 * button's and the row message screen's results to handleAgain or handleSendMessage.
 */
package com.branoro.luckymoney.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.util.StatusBarUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.luckymoney.R;
import com.branoro.luckymoney.manager.SignedRestManager;
import com.branoro.luckymoney.adapter.ShowListAdapter;
import com.branoro.luckymoney.model.BaseResponse;
import com.branoro.luckymoney.model.ReceivedItem;
import com.branoro.luckymoney.model.RedEnvelopeResponse;
import com.branoro.luckymoney.model.RedPacketOpenRecord;
import com.branoro.luckymoney.model.SendRedEnvelopeResponse;
import com.branoro.luckymoney.type.RedEnvelopeType;
import com.branoro.luckymoney.event.LmJumpEvent;
import com.branoro.luckymoney.rest.request.GetRedEnvelopeRequest;
import com.branoro.luckymoney.rest.request.SaveMessageRequest;
import com.branoro.luckymoney.rest.request.SendRedEnvelopeRequest;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

public class ShowActivity extends BaseActivity {
    public static final String TAG = ShowActivity.class.getSimpleName();

    /**
     * Filled by ButterKnife.bind in onCreate; afterViews hides it and this class never shows it
     * again.
     */
    @BindView(R.id.empty_layout)
    View empty_layout;
    @BindView(R.id.show_layout)
    View show_layout;
    /**
     * 头部标题视图
     */
    @BindView(R.id.title_layout)
    RelativeLayout title_layout;
    /**
     * 底部按钮
     */
    @BindView(R.id.lm_show_footerbt)
    TextView lm_show_footerbt;

    /**
     * Set in onCreate before afterViews, which uses it to inflate the list header.
     */
    LayoutInflater inflate;
    /**
     * 数据列表主体
     */
    @BindView(R.id.pullToRefreshListView)
    PullToRefreshListView pullToRefreshListView;

    /**
     * 头部标题
     */
    @BindView(R.id.title_tv)
    TextView title_tv;
    /**
     * 定向红包的接收人列表
     */
    TextView lm_show_dir_names;

    /**
     * Header views from view_lm_show_header, found by hand in afterViews rather than bound,
     * because that header is inflated on its own and is not part of the content view; they stay
     * null until afterViews runs.
     */
    ImageView lm_show_who;
    TextView lm_show_name;
    TextView lm_show_greeting;
    TextView lm_show_mySplitAmount;
    TextView lm_show_status;
    ImageView lm_show_type;
    TextView lm_show_sorry;
    TextView lm_show_tochange;
    ListView listView;
    /**
     * Page to request next. It is reset to 1 on an initial load and advanced only after a
     * successful response reports another page, so a failed request is retried with the same page.
     */
    int pageIndex = 1;
    /**
     * Sent as dtlPageSize with every list request.
     */
    int pageSize = 10;
    /**
     * Signs request objects into parameter maps and supplies the REST client; obtained in
     * onCreate.
     */
    SignedRestManager lmBeanNew;
    /**
     * The last hasNextPage value from a successful response; isEnd is set to its negation at the
     * same moment.
     */
    boolean loadMore;
    ShowListAdapter adapter;
    /**
     * Red envelope id from the launching intent's "rid" extra, 0 when the extra is absent; sent
     * with every request.
     */
    int rid;
    /**
     * Once true, a pull-up gesture only closes the refresh indicator and sends no request.
     */
    boolean isEnd;
    /**
     * True from the moment a request starts until refreshUi or the request's error clears it.
     * While set, pull-up gestures are ignored.
     */
    boolean isLoading;
    /**
     * 领取到的红包根据红包的id查询到的
     */
    ReceivedItem curLmData;
    /**
     * Adapter position passed to showSendMessage, kept until the message result returns so that
     * refreshMessage updates that row.
     */
    int messagePostion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lm_show);
        // Must follow setContentView, since the bound views and the back click target are looked
        // up in the content view; it also fills the @BindString fields that afterViews reads.
        ButterKnife.bind(this);
        // Any exception from the status bar setup, the intent read or afterViews is only printed,
        // and the activity stays open with whatever was set up before the failure.
        try {
            StatusBarUtil.setColor(this, this.getResources().getColor(R.color.lm_redee), 0);
            inflate = LayoutInflater.from(this);
            rid = getIntent().getIntExtra("rid", 0);
            lmBeanNew = SignedRestManager.getInstance(this);
            afterViews();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @BindString(R.string.lm_luckymoney_detail)
    String lm_luckymoney_detail;
    @BindString(R.string.lm_whose_luckymoney)
    String lm_whose_luckymoney;
    @BindString(R.string.lm_whose_directional_luckymoney)
    String lm_whose_directional_luckymoney;
    @BindString(R.string.lm_already_got)
    String lm_already_got;
    @BindString(R.string.lm_luckymoney)
    String lm_luckymoney;
    @BindString(R.string.lm_show_direct_members)
    String lm_show_direct_members;

    /**
     * Builds the list and its header once the bound views exist, wires the paging and scroll
     * listeners, and starts the first load; it needs inflate and lmBeanNew to be set already.
     */
    public void afterViews() {
        title_tv.setText(lm_luckymoney_detail);
        empty_layout.setVisibility(View.GONE);
        prepareCards();
        // Inflated with no parent so it can be added as a list header; its child views are looked
        // up here so that refreshUi can fill them later.
        View v = inflate.inflate(R.layout.view_lm_show_header, null);
        lm_show_dir_names = (TextView) v.findViewById(R.id.lm_show_dir_names);
        lm_show_who = (ImageView) v.findViewById(R.id.lm_show_who);

        lm_show_name = (TextView) v.findViewById(R.id.lm_show_name);
        lm_show_greeting = (TextView) v.findViewById(R.id.lm_show_greeting);
        lm_show_mySplitAmount = (TextView) v.findViewById(R.id.lm_show_mySplitAmount);
        lm_show_status = (TextView) v.findViewById(R.id.lm_show_status);
        lm_show_type = (ImageView) v.findViewById(R.id.lm_show_type);
        lm_show_sorry = (TextView) v.findViewById(R.id.lm_show_sorry);
        lm_show_tochange = (TextView) v.findViewById(R.id.lm_show_tochange);
        // Posts an LmJumpEvent carrying this envelope's rid on the default EventBus; nothing in
        // this class handles it.
        lm_show_tochange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LmJumpEvent event = new LmJumpEvent();
                event.setRid(rid);
                EventBus.getDefault().post(event);
            }
        });
        listView = pullToRefreshListView.getRefreshableView();
        // The header is added before setAdapter, the order ListView has long required for header
        // views on older platform versions.
        listView.addHeaderView(v);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        adapter = new ShowListAdapter(this);
        // Only the pull-up gesture at the end of the list is enabled, which is why
        // onPullDownToRefresh below is left empty.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView>
                                            refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView>
                                          refreshView) {
                // A pull-up while a request is in flight or after the last page only closes the
                // indicator; otherwise it requests the page at pageIndex without clearing the
                // list.
                if (isEnd || isLoading) {
                    pullToRefreshListView.onRefreshComplete();
                } else {
                    handleData(false);
                }
            }
        });

        // fadeDistance is the scroll distance over which the title bar fades in; offsetHeight is
        // the height getScrollY assumes for each row that has scrolled past.
        final int fadeDistance = ScreenUtil.dip2px(context, 50);
        final int offsetHeight = ScreenUtil.dip2px(context, 60);
        // Not registered on the list directly. The listener set below forwards its onScroll calls
        // here, because the list keeps a single scroll listener.
        final AbsListView.OnScrollListener fadeListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                int y = getScrollY(offsetHeight);
                int alpha = 0;
                //头部背景颜色，带渐变
                if (y <= 0) {
                    alpha = 0;
                } else if (y > 0 && y < fadeDistance) {
                    // Linear ramp: with fadeDistance 150 px and y 75 px, alpha is (int)(0.5 * 255)
                    // = 127, and at or past fadeDistance the bar is fully opaque.
                    alpha = (int) (y / (float) fadeDistance * 255);
                } else {
                    alpha = 255;
                }
                title_layout.setBackgroundColor(Color.argb(alpha, 238, 95, 80));

            }
        };

        pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void
            onScrollStateChanged(AbsListView view, int scrollState) {
                // The default branch covers fling, which calls application.glidePause; idle and
                // touch scrolling call glideResume.
                switch (scrollState) {
                    default:
                        application.glidePause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        application.glideResume();
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount) {
                fadeListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        // Initial load: resets paging, clears the adapter and shows the loading indicator.
        handleData(true);
    }

    /**
     * 自定义title bar上下滚动的颜色变化
     */
    public int getScrollY(int offsetHeight) {
        // Estimates the scroll distance as how far the first visible child sits above the top,
        // plus offsetHeight for each row before it. For example, first visible position 2, child
        // top -20 and offsetHeight 180 give 20 + 2 * 180 = 380. With no child laid out, the result
        // is 0.
        int top = 0;
        ListView mListView = pullToRefreshListView.getRefreshableView();
        View c = mListView.getChildAt(0); //this is the first visible row
        if (c == null) {
            top = 0;
        } else {
            top = c.getTop();
            int scollY = -top;
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            Log.d(TAG, "top=" + scollY);
            return scollY + firstVisiblePosition * offsetHeight;
        }

        return top;

    }

    @OnClick(R.id.back_tv)
    void clickBack() {
        this.finish();
    }

    /**
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        extra data in intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. Code 100 comes from the footer's contact
        // picker, and REQUEST_MESSAGE comes from showSendMessage.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                //选择联系人回来,聊天,分享出去
                String jid = "";
                // Both ids stay empty strings when the picker returns no such extra; several ids
                // are joined by StringUtil.listToString with ',' as separator.
                String jids = "";
                if (data.hasExtra("jid")) {
                    jid = data.getStringExtra("jid");
                }

                if (data.hasExtra("jids")) {
                    jids = StringUtil.listToString(data.getStringArrayExtra("jids"), ',');
                }
                handleAgain(jid, jids);
            } else if (requestCode == REQUEST_MESSAGE && data.hasExtra("message")) {
                handleSendMessage(data.getStringExtra("message"));
            }
        }
    }

    /**
     * Request code for SendMessageActivity, matched in onActivityResult.
     */
    public static final int REQUEST_MESSAGE = 200;

    /**
     * 再次跳转到选择分享人，会话页面的返回结果，
     * 将红包发出去之前，需要将发送记录提交到服务器
     *
     * @param jid  接收人的jid，也可能没有
     * @param jids receive multi-users's jid 通过定向，群发会有多个人
     */
    void handleAgain(final String jid, final String jids) {
        final SendRedEnvelopeRequest request = new SendRedEnvelopeRequest();
        request.setRid(String.valueOf(rid));
        // received_id is always set, possibly to an empty string, while received_ids is set only
        // when the joined list is non-empty.
        request.setReceived_id(jid);
        if (!TextUtils.isEmpty(jids)) {
            request.setReceived_ids(jids);
        }

        // Signing runs on an io thread. The map is then handed to sendRequest on the main thread,
        // which starts the send call on io again; a signing failure reaches the error consumer at
        // the end, which does nothing.
        Observable.fromCallable(new Callable<Map<String, String>>() {

            @Override
            public Map<String, String> call() throws Exception {
                return buildParams();
            }

            public Map<String, String> buildParams() throws Exception {
                return lmBeanNew.signParams(request);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {

                    @Override
                    public void accept(Map<String, String> map) throws Exception {
                        sendRequest(map);
                    }

                    public void sendRequest(Map<String, String> map) throws Exception {

                        lmBeanNew.getRestClient().sendRedEnvelope(map)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SendRedEnvelopeResponse>() {


                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(SendRedEnvelopeResponse value) {
                                        handleResponse(value);
                                    }

                                    public void handleResponse(SendRedEnvelopeResponse res) {
                                        // Only a successful response moves on to handleChat with
                                        // the server's send record id; a null or failed response
                                        // ends the flow here.
                                        if (res != null && res.isSuccess()) {
                                            handleChat(jid, res.getData().getSendRecordId());
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // String.valueOf keeps a null exception message from
                                        // making the log call throw.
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
                    }
                });
    }

    /**
     * 根据当前红包的数据和发送记录id组装会话参数
     */
    void handleChat(final String jid, final int lid) {
        // Reads the envelope stored by the last successful handleData and does nothing before one
        // has arrived; it builds the conversation parameters with actionType 2 and the given send
        // record id.
        if (curLmData != null) {
            HashMap<String, String> param = new HashMap<>();
            param.put("actionType", "" + 2);
            param.put("jid", String.valueOf(curLmData.getJid()));
            param.put("rid", String.valueOf(curLmData.getRid()));
            param.put("type", String.valueOf(curLmData.getType()));
            param.put("message", curLmData.getMessage());
            param.put("sendRecordId", String.valueOf(lid));
        }
    }

    void handleData(final boolean init) {
        // Set before any work so that a pull-up arriving during this request is ignored; refreshUi
        // or onError clears it.
        isLoading = true;
        if (init) {
            // An initial load restarts from page 1 with an empty adapter; later pages keep the
            // existing rows and rely on the duplicate check in refreshUi.
            pageIndex = 1;
            adapter.clear();
            showLoading();
        }
        GetRedEnvelopeRequest request = new GetRedEnvelopeRequest();
        request.setRid(String.valueOf(rid));
        request.setDtlPageIndex(String.valueOf(pageIndex));
        request.setDtlPageSize(String.valueOf(pageSize));
        // The current user's uid is sent as the jid.
        request.setJid(application.getMcUser().getUid());
        Observable.fromCallable(new Callable<Map<String, String>>() {

            @Override
            public Map<String, String> call() throws Exception {
                return buildParams();
            }

            public Map<String, String> buildParams() throws Exception {
                return lmBeanNew.signParams(request);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {

                    @Override
                    public void accept(Map<String, String> map) throws Exception {
                        sendRequest(map);
                    }

                    public void sendRequest(Map<String, String> map) throws Exception {

                        lmBeanNew.getRestClient().getRedEnvelope(map)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<RedEnvelopeResponse>() {


                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // Handed to addDisposable, unlike the subscriptions of the
                                        // other two requests in this class.
                                        addDisposable(d);
                                    }

                                    @Override
                                    public void onNext(RedEnvelopeResponse value) {
                                        handleResponse(value);
                                    }

                                    public void handleResponse(RedEnvelopeResponse res) {
                                        // The indicator is hidden on any response, and refreshUi
                                        // runs even for a failed one, redrawing from the previous
                                        // curLmData if there is one.
                                        hideLoading();
                                        if (res != null && res.isSuccess()) {
                                            curLmData = res.getData();
                                            // Example: a response with hasNextPage true on page 1
                                            // moves pageIndex to 2 and leaves isEnd false; with
                                            // false, pageIndex stays and later pull-ups stop at
                                            // the isEnd check.
                                            loadMore = curLmData.getRedEnvelopeDtls().isHasNextPage();
                                            if (loadMore) {
                                                pageIndex++;
                                            }
                                            isEnd = !loadMore;

                                        }
                                        refreshUi();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // On a network or server error the loading flag and the
                                        // pull indicator are reset, so another pull-up can request
                                        // the same page again.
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
                        // A signing failure only hides the indicator.
                        hideLoading();
                    }
                });
    }

    /**
     * Saves the message typed for this envelope under the current user's uid through the same
     * sign-then-call chain. On success the row at messagePostion is updated locally through
     * refreshMessage, and a failed response or an error shows the lm_message_fail toast.
     */
    void handleSendMessage(final String message) {

        SaveMessageRequest request = new SaveMessageRequest();
        request.setRid(String.valueOf(rid));
        request.setJid(application.getMcUser().getUid());
        request.setMsg(message);
        Observable.fromCallable(new Callable<Map<String, String>>() {

            @Override
            public Map<String, String> call() throws Exception {
                return buildParams();
            }

            public Map<String, String> buildParams() throws Exception {
                return lmBeanNew.signParams(request);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {

                    @Override
                    public void accept(Map<String, String> map) throws Exception {
                        sendRequest(map);
                    }

                    public void sendRequest(Map<String, String> map) throws Exception {

                        lmBeanNew.getRestClient().saveMessage(map)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<BaseResponse>() {


                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(BaseResponse value) {
                                        handleResponse(value);
                                    }

                                    public void handleResponse(BaseResponse res) {
                                        if (res != null && res.isSuccess()) {
                                            refreshMessage(message);
                                        } else {
                                            Toast.makeText(ShowActivity.this, getString(R.string.lm_message_fail), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(ShowActivity.this, getString(R.string.lm_message_fail), Toast.LENGTH_SHORT).show();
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
                    }
                });
    }

    void prepareCards() {
    }

    /**
     * Updates the record at messagePostion in place instead of reloading the page; a null item at
     * that position leaves the list unchanged.
     */
    void refreshMessage(String message) {
        RedPacketOpenRecord re = adapter.getItem(messagePostion);
        if (re != null) {
            re.setMessage(message);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs after every handled response. It redraws the header from curLmData and appends the
     * page's records; with no data yet, it only clears isLoading.
     */
    void refreshUi() {
        isLoading = false;
        application.getMcUser();
        if (curLmData != null) {
            application.loadHeadImage(lm_show_who, curLmData.getJid(), "");
            if (!TextUtils.isEmpty(curLmData.getMessage())) {
                lm_show_greeting.setText(curLmData.getMessage());
                lm_show_greeting.setVisibility(View.VISIBLE);
            } else {
                lm_show_greeting.setVisibility(View.GONE);
            }

            // A positive share for the current user shows the amount and the tochange link and
            // hides the sorry text.
            if (curLmData.getMySplitAmount() > 0) {
                lm_show_mySplitAmount.setVisibility(View.VISIBLE);
                lm_show_tochange.setVisibility(View.VISIBLE);
                lm_show_sorry.setVisibility(View.GONE);
                lm_show_mySplitAmount.setText(StringUtil.formatDecimal(curLmData.getMySplitAmount()));
            } else {
                lm_show_mySplitAmount.setVisibility(View.GONE);
                lm_show_tochange.setVisibility(View.GONE);
            }

            if (RedEnvelopeType.Direct == RedEnvelopeType.getLmType(curLmData.getType())) {
                lm_show_dir_names.setVisibility(View.VISIBLE);
                // Sendee is a comma-separated list, and each entry is replaced by its nickname
                // when application.getNickName returns one. Example: "a,b" where only a has
                // nickname N builds "N,b,", and the trailing comma is cut to give "N,b".
                String[] tels = curLmData.getSendee().split(",");
                StringBuilder sb = new StringBuilder();
                for (String tel : tels) {
                    if (application.getNickName(tel) != null) {
                        tel = application.getNickName(tel);
                    }
                    sb.append(tel).append(",");
                }
                String rcvLmUsers = sb.substring(0, sb.length() - 1);
                if (!TextUtils.isEmpty(rcvLmUsers)) {
                    lm_show_dir_names.setText(String.format(lm_show_direct_members, rcvLmUsers));
                }

            } else
                lm_show_dir_names.setVisibility(View.GONE);

            // Lucky shows the type badge, while Common and Direct hide it; Direct also uses the
            // directional title string.
            RedEnvelopeType lmType = RedEnvelopeType.getLmType(curLmData.getType());
            switch (lmType) {
                case Lucky:
                    lm_show_name.setText(String.format(getString(R.string.lm_whose_luckymoney), application.getNickName(curLmData.getJid())));
                    lm_show_type.setVisibility(View.VISIBLE);
                    break;
                case Common:
                    lm_show_name.setText(String.format(getString(R.string.lm_whose_luckymoney), application.getNickName(curLmData.getJid())));
                    lm_show_type.setVisibility(View.GONE);
                    break;
                case Direct:
                    lm_show_name.setText(String.format(getString(R.string.lm_whose_directional_luckymoney), application.getNickName(curLmData.getJid())));
                    lm_show_type.setVisibility(View.GONE);
                    break;

            }

            // Four status texts: fully split or not, each further divided by whether the sender
            // jid equals the current user's uid; an empty jid never counts as the current user.
            if (curLmData.isSplitOver()) {
                if (!TextUtils.isEmpty(curLmData.getJid()) && TextUtils.equals(curLmData.getJid(), application.getMcUser().getUid())) {
                    //全拆，我的红包
                    lm_show_status.setText(String.format(getString(R.string.lm_splitover_sec_of_me), curLmData.getQuantity(), StringUtil.formatDecimal(curLmData.getTotalAmount()), StringUtil.formatDuring(curLmData.getDuration())));
                } else {
                    //全拆，别人的红包
                    lm_show_status.setText(String.format(getString(R.string.lm_splitover_sec_of_other), curLmData.getQuantity(), StringUtil.formatDuring(curLmData.getDuration())));
                }

            } else {
                if (!TextUtils.isEmpty(curLmData.getJid()) && TextUtils.equals(curLmData.getJid(), application.getMcUser().getUid())) {
                    //没有拆完,我的红包
                    lm_show_status.setText(String.format(getString(R.string.lm_already_got_of_me), curLmData.getReceivedCount(), curLmData.getQuantity(), StringUtil.formatDecimal(curLmData.getSplitAmount()), StringUtil.formatDecimal(curLmData.getTotalAmount())));
                } else {
//没有拆完,其他人的红包
                    lm_show_status.setText(String.format(getString(R.string.lm_already_got_of_other), curLmData.getQuantity(), curLmData.getReceivedCount()));
                }

            }


            // spacetime is now minus expiry in milliseconds, so a value at or below zero means not
            // yet expired; an expiry one hour ahead gives -3,600,000. If the expiry string does
            // not parse, spacetime stays 0 and the envelope counts as unexpired.
            long spacetime = 0;
            Date nowDate = new Date();
            Calendar calendar = Calendar.getInstance();
            Date end;
            try {
                end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(curLmData.getExpiredTime());
                nowDate = calendar.getTime();
                spacetime = nowDate.getTime() - end.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Besides the envelope being unsplit and unexpired, the button also needs an empty jid
            // and a type of 1 or 2; in every other case it is hidden.
            if (curLmData.getJid().equals("") && !curLmData.isSplitOver() && (curLmData.getType() == 1 || curLmData.getType() == 2) && spacetime <= 0) {
//红包未被抢完且未过期时可再次发送
                lm_show_footerbt.setVisibility(View.VISIBLE);
                lm_show_footerbt.setText(getString(R.string.lm_send_again));
                // The listener reads curLmData at click time, so it uses whatever envelope data is
                // current then; the picker's result returns with request code 100.
                lm_show_footerbt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //group send again
                        Intent intent = new Intent(ShowActivity.this, ChooseContactGroupActivity.class);
                        intent.putExtra("quantity", curLmData.getQuantity());
                        intent.putExtra("jid", curLmData.getReceivedId());
                        intent.putExtra("type", lmType);
                        startActivityForResult(intent, 100);
                    }
                });
            } else {
                lm_show_footerbt.setVisibility(View.GONE);
            }

            // Records the adapter already holds, as judged by contains, are skipped, so fetching a
            // page again does not duplicate rows.
            for (RedPacketOpenRecord c :
                    curLmData.getRedEnvelopeDtls().getList()) {
                if (!adapter.getItems().contains(c)) {
                    adapter.addItem(c);
                }
            }
            adapter.setListType(lmType);
            adapter.notifyDataSetChanged();
            // The pull-up indicator is closed here only when there is data to show.
            pullToRefreshListView.onRefreshComplete();
        }
    }

    /**
     * Public entry for a row's message action: it remembers pos for refreshMessage and opens
     * SendMessageActivity without a transition animation.
     */
    public void showSendMessage(View v, int pos) {
        messagePostion = pos;
        startActivityForResult(new Intent(this, SendMessageActivity.class), REQUEST_MESSAGE);
        overridePendingTransition(0, 0);
    }
}
