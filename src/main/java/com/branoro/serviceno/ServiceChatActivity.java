/*
 * Runs one chat conversation with a service account, identified by the sid extra, using a
 * pull-to-refresh message list plus either a text box or up to three custom menu buttons. On
 * creation it loads the account locally and then from the server, loads the first page of stored
 * pushes, and loads the menu from the database before refreshing it over the network. Background
 * work goes through application.doInBackground, and every view change is posted back through
 * application.runOnUIThread. EventBus events append incoming pushes, reload the list on
 * subscription changes and close the screen when the account is deleted or another chat screen
 * opens. The fields sid, curSubscribeInfo and messageAdapter are shared by all these paths, and
 * most actions do nothing useful until curSubscribeInfo has been set.
 */
package com.branoro.serviceno;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URLParser;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.commonui.event.SessionUpdateReadEvent;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.serviceno.adapter.ServiceMessageListAdapter;
import com.branoro.serviceno.adapter.ServiceSubMenuAdapter;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.bean.ToastManager;
import com.branoro.serviceno.constants.ServiceNoConstants;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.dao.ServiceMenuDao;
import com.branoro.serviceno.dao.ServicePushDao;
import com.branoro.serviceno.event.ClearTopEvent;
import com.branoro.serviceno.event.ServiceDisableEvent;
import com.branoro.serviceno.event.ServiceInSessionEvent;
import com.branoro.serviceno.event.ServiceMessageChangeEvent;
import com.branoro.serviceno.event.ServiceRecPushEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.info.ServiceMenu;
import com.branoro.serviceno.info.ServiceMenuInfo;
import com.branoro.serviceno.info.ServiceMessageInfo;
import com.branoro.serviceno.info.ServicePushInfo;
import com.branoro.serviceno.rest.SNRestObserver;
import com.branoro.serviceno.widget.footer.NSFooterAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务消息聊天会话
 */
public class ServiceChatActivity extends BaseActivity {
    /**
     * Intent extra key whose value is read with getSerializable and cast to Integer, so callers
     * must put an Integer rather than a String.
     */
    public static final String SID_EXTRA = "sid";
    /**
     * Intent extra key for a boolean; when true, one welcome message is requested after the first
     * message page loads.
     */
    public static final String NEED_WELCOME_EXTRA = "need_welcome";

    /**
     * The RecyclerView taken from pullToRefreshListView in afterViews; it is not bound by
     * ButterKnife.
     */
    RecyclerView chat_list;
    /**
     * Null when the extra is missing, in which case afterViews only shows a toast and loads
     * nothing.
     */
    Integer sid;//服务号的id
    ServiceBean serviceBean;
    /**
     * Set both by the local lookup and by the network callback, so whichever finishes last wins;
     * handleSend, clickMenu and the menu actions read it and skip or fail while it is still null.
     */
    ServiceInfo curSubscribeInfo;//当前服务的具体信息

    /**
     * Feeds the popup list that clickMenu opens for a menu button with sub-buttons; it is reused
     * for every popup.
     */
    ServiceSubMenuAdapter subMenuAdapter;//订阅的服务号菜单
    /**
     * Wrapped by NSFooterAdapter in afterViews, so the RecyclerView has one more item than this
     * adapter.
     */
    ServiceMessageListAdapter messageAdapter;// 消息列表适配器

    @BindView(R.id.chat_content)
    EditText chat_content;
    @BindView(R.id.chat_send)
    Button chat_send;
    @BindView(R.id.chat_keyboard_layout)
    View chat_keyboard_layout;
    @BindView(R.id.chat_keyboard)
    View chat_keyboard;
    @BindView(R.id.chat_text_layout)
    View chat_text_layout;

    /**
     * Pull-down refresh here loads older history, not newer messages; see onPullDownToRefresh.
     */
    @BindView(R.id.listView)
    PullToRefreshRecyclerView pullToRefreshListView;// 下拉刷新

    /**
     * Page size for ServicePushDao.findPage, both for the first page and for each history page.
     */
    int pageCount = 10;

    @BindView(R.id.menu1)
    View menu1;
    @BindView(R.id.menu2)
    View menu2;
    @BindView(R.id.menu3)
    View menu3;
    /**
     * Kept as a field so a second tap on a menu button and touches on the popup content can
     * dismiss the window already showing.
     */
    PopupWindow popupWindow;//弹出框，放置显示服务号子菜单
    @BindString(R.string.base_appkey)
    String base_appkey;//应用编号
    @BindString(R.string.pullrefresh_history_data)//下拉刷新提示语
            String pullrefresh_history_data;
    @BindString(R.string.service)//默认标题
            String serviceDefaultTitle;
    /**
     * Handle returned by regLinkBean in afterViews and handed back to unRegLinkBean in onDestroy.
     */
    private Object linkBeanHandler;//url 监听传递数据bean
    /**
     * One-shot flag: refreshMessage clears it the first time it runs with curSubscribeInfo set, so
     * the welcome is requested at most once per extra.
     */
    private boolean needWelcome = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 清理重复的顶层会话消息
        EventBus.getDefault().post(new ClearTopEvent());
        // Any screen receiving ClearTopEvent finishes itself in onEvent(ClearTopEvent), so posting
        // it before this screen sets itself up closes earlier chat screens and leaves only this
        // one open.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_chat);
        ButterKnife.bind(this);
        // init needs the views bound by ButterKnife.bind, so it must run after setContentView and
        // bind.
        init();
    }

    private void init() {
        subMenuAdapter = new ServiceSubMenuAdapter(this);
        messageAdapter = new ServiceMessageListAdapter(this);
        serviceBean = ServiceBean.getInstance();
        // injectExtras must come before the ServiceInSessionEvent post below, because that event
        // carries sid and sid is only set here.
        injectExtras();
        //标示会话在活动状态
        EventBus.getDefault().post(new ServiceInSessionEvent(sid));

        afterViews();
    }

    /**
     * Reads sid and needWelcome from the current intent; a key that is missing leaves the field as
     * it was.
     */
    private void injectExtras() {
        Bundle localBundle = getIntent().getExtras();
        if (localBundle != null) {
            if (localBundle.containsKey(SID_EXTRA)) {
                sid = (Integer) localBundle.getSerializable(SID_EXTRA);
            }
            if (localBundle.containsKey(NEED_WELCOME_EXTRA)) {
                needWelcome = localBundle.getBoolean(NEED_WELCOME_EXTRA, false);
            }
        }
    }

    /**
     * Refreshes sid and needWelcome when a new intent is set, but it does not reload the account,
     * messages or menu.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    /**
     * Builds the list's layout manager and adapter, wires the pull-to-refresh and input listeners,
     * hides all three menu slots, and then starts the four loads when sid is present.
     */
    void afterViews() {
        getCustomActionBar().setTitle(serviceDefaultTitle);
        getCustomActionBar().showBottomLine(false);
        // Registers this activity with the application for URL link handling; the returned handle
        // is kept so onDestroy can unregister it.
        linkBeanHandler = ((CommonApplication) getApplication()).regLinkBean(this);
        // 布局时忽略异常，并根据内容总高度调整布局方式
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {

            // Returning false turns off predictive item animations; the list also runs with a null
            // item animator.
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }

            // Any exception thrown while laying out children is swallowed, so a failed layout pass
            // leaves the list as it is instead of crashing the activity.
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception ex) {
                }
            }

            // Scratch array reused by measureItem: index 0 gets width and index 1 gets height,
            // both including margins.
            private int[] measuredSize = new int[2];

            // Chooses between filling the list from the top and stacking it from the bottom. If
            // the measured content is shorter than the available height, messages start at the
            // top; otherwise they are anchored to the bottom like a chat.
            @Override
            public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

                super.onMeasure(recycler, state, widthSpec, heightSpec);
                final int itemCount = getItemCount();
                // With zero or one item there is nothing to lay out against, so the current
                // stacking mode is kept.
                if (itemCount <= 1)
                    return;
                // Only measures when the layout's item count equals the message count plus the
                // single footer, so a pass with counts out of step changes nothing.
                if (itemCount != messageAdapter.getItemCount() + 1 && itemCount > 1) {
                    return;
                }
                // More than ten items is treated as taller than the screen without measuring. For
                // example, 11 items always switch to stack-from-end.
                if (itemCount > 10) {
                    if (!getStackFromEnd()) {
                        setStackFromEnd(true);
                    }
                    return;
                }

                // Sums item heights for positions 1 to itemCount minus 1. Position 0 is not
                // counted, and an item that fails to measure is logged and adds nothing.
                int height = 0;
                for (int i = 1; i < itemCount; i++) {
                    try {
                        measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSize);
                        if (getOrientation() == LinearLayoutManager.VERTICAL) {
                            height += measuredSize[1];
                        }

                    } catch (Exception ex) {
                        MLog.e(ex);
                    }


                }

                // The height the RecyclerView was offered. For example, content of 600 px in an
                // 800 px spec turns stacking off, and 900 px turns it on.
                int totalHeight = View.MeasureSpec.getSize(heightSpec);

                if (height < totalHeight) {
                    if (getStackFromEnd()) {
                        setStackFromEnd(false);
                    }
                } else {
                    if (!getStackFromEnd()) {
                        setStackFromEnd(true);
                    }
                }
            }

            // Takes the view for position i from the recycler, measures it with the layout's
            // padding and its own layout params, writes the sizes including margins into result,
            // then returns the view to the recycler. Any exception leaves result as it was.
            private void measureItem(RecyclerView.Recycler recycler, int i, int widthSpec, int heightSpec, int[] result) {
                try {
                    View view = recycler.getViewForPosition(i);

                    if (view != null) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

                        // getChildMeasureSpec subtracts the horizontal padding from the given spec
                        // and applies the child's layout width, as ViewGroup would for its own
                        // children.
                        final int widthUsed = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(),
                                params.width);
                        final int heightUsed = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(),
                                params.height);
                        view.measure(widthUsed, heightUsed);
                        result[0] = view.getMeasuredWidth() + params.leftMargin + params.rightMargin;
                        result[1] = view.getMeasuredHeight() + params.bottomMargin + params.topMargin;
                        // The view was only fetched for measuring, so it goes straight back to the
                        // recycler for the real layout pass to reuse.
                        recycler.recycleView(view);
                    }
                } catch (Exception e) {
                }
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chat_list = pullToRefreshListView.getRefreshableView();
        chat_list.setLayoutManager(linearLayoutManager);
        // NSFooterAdapter wraps messageAdapter and adds the placeholder footer layout. This is why
        // onMeasure expects one more item than messageAdapter.getItemCount().
        NSFooterAdapter adapter = new NSFooterAdapter(R.layout.sn_view_placeholder_footer, new RecyclerView.Adapter[]{messageAdapter});
        chat_list.setAdapter(adapter);
        chat_list.setHasFixedSize(false);
        // Item and layout animations are turned off, so items added through messageAdapter appear
        // without animation.
        chat_list.setItemAnimator(null);
        chat_list.setLayoutAnimation(null);

        // 设置模式
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 设置下拉刷新文本
        pullToRefreshListView.getLoadingLayoutProxy().setPullLabel(pullrefresh_history_data);
        pullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel(
                pullrefresh_history_data);

        // 设置刷新为拉弹效果，可以设true/false
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        // 设置拖动监听
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            // 下拉刷新触发
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<RecyclerView> refreshView) {
                // A pull from the top loads an older page, using the number of messages already
                // shown as the offset.
                handleMessage(true);
            }

            // 上拉刷新触发
            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<RecyclerView> refreshView) {
            }
        });

        chat_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // The send button is shown only while the input holds at least one character, so
            // clearing the text after sending hides it again.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    chat_send.setVisibility(View.VISIBLE);
                } else {
                    chat_send.setVisibility(View.GONE);
                }
            }
        });

        // All menu slots start hidden; refreshMenuView shows only the slots it fills.
        menu1.setVisibility(View.GONE);
        menu2.setVisibility(View.GONE);
        menu3.setVisibility(View.GONE);

        // These four loads start without waiting for each other: local account, first message
        // page, network account, and the stored menu followed by its network refresh.
        if (sid != null) {
            handlerDataLocal();
            handleMessage(false);
            handleData();
            handleMenuData();
        } else {
            ToastManager.getInstance(this).showToast("服务号ID不能为空");
        }


    }

    /**
     * Unregisters the link handler registered in afterViews before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        ((CommonApplication) getApplication()).unRegLinkBean(linkBeanHandler);
        super.onDestroy();
    }

    /**
     * 从数据库中获取服务号信息
     */
    private void handlerDataLocal() {
        // Reads the cached account off the main thread so the title and adapter can show before
        // the network answer arrives. A null result leaves curSubscribeInfo untouched.
        application.doInBackground(new Runnable() {
            @Override
            public void run() {
                ServiceInfo info = serviceBean.fetchSubscribeLocal(sid);
                if (info != null) {
                    curSubscribeInfo = info;
                    refreshView(curSubscribeInfo);
                }
            }
        });
    }

    /**
     * 获取服务号数据
     */
    private void handleData() {
        // Fetches the account from the server. The callback overwrites curSubscribeInfo even with
        // null, then handles the disabled, deleted and not-found cases.
        application.doInBackground(new Runnable() {
            @Override
            public void run() {
                serviceBean.fetchSubscribe(sid, new ServiceBean.GetServiceInfoCallBack() {
                    @Override
                    public void callBack(ServiceInfo serviceInfo, Result result) {
                        // Assigned before the checks below, so a null answer clears any account
                        // loaded from the database.
                        curSubscribeInfo = serviceInfo;
                        refreshView(curSubscribeInfo);
                        // A disabled account tells other screens it is disabled and removed, then
                        // shows a dialog that closes this chat.
                        if (serviceInfo != null && serviceInfo.isDisabled()) {
                            EventBus.getDefault().post(new ServiceDisableEvent(serviceInfo));
                            //2.通知服务号删除
                            ServiceSubscribeChangeEvent changeEvent = new ServiceSubscribeChangeEvent(ServiceSubscribeChangeEvent.Action.DELETE);
                            // needChatFinish is false so this activity's own DELETE handler does
                            // not finish it at once; the dialog shown below closes the screen
                            // instead.
                            changeEvent.needChatFinish = false;
                            changeEvent.setServiceId(serviceInfo.getSid() + "");
                            EventBus.getDefault().post(changeEvent);

                            // 更新状态
                            int msgRes = R.string.service_is_disable;
                            // When getIsDeleted is 1, the dialog uses the deleted message and the
                            // local subscription row for this sid is removed; a failed delete is
                            // only printed.
                            if (serviceInfo.getIsDeleted() == 1) {
                                msgRes = R.string.service_is_delete;
                                //删除订阅关系
                                try {
                                    new ServiceDao(ServiceChatActivity.this).deleteByServiceId(serviceInfo.getSid());
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                            showDDialog(msgRes);
                        }
                        // With no account, the screen closes only when the result code is 2, after
                        // showing the server's message. Other failures leave the screen open.
                        if (serviceInfo == null) {
                            if (result != null && result.getCode() == 2) {
                                ToastManager.getInstance(ServiceChatActivity.this).showToast(result.getMsg());
                                finish();
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * 从数据库获取服务号推送的消息
     *
     * @param isLoadMore
     */
    void handleMessage(final boolean isLoadMore) {
        // Reads one page of stored pushes on a background thread and hands it to refreshMessage,
        // which switches to the UI thread. Any exception is logged, and the pull-to-refresh
        // spinner is then not reset by this call.
        application.doInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ServicePushInfo> list = null;
                    // A first load always starts at offset 0 and replaces the list; a history load
                    // appends older rows.
                    if (!isLoadMore) {
                        list = new ServicePushDao(ServiceChatActivity.this).findPage(sid, 0, pageCount);
                    } else {
                        // The offset is the number of messages already held. For example, with 10
                        // shown and pageCount 10, the next page is findPage(sid, 10, 10).
                        int count = messageAdapter.getItemCount();
                        list = new ServicePushDao(ServiceChatActivity.this).findPage(sid, count, pageCount);
                    }
                    refreshMessage(list, isLoadMore);

                } catch (Exception ex) {
                    MLog.e(ex);
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示菜单
     */
    void handleMenuData() {
        //从数据库读取正确的菜单
        List<ServiceMenuInfo> list = new ServiceMenuDao(this).loadMenu(sid);
        // The stored menu is shown first when present; getMenuById then asks the server for the
        // current one.
        if (list != null) {
            refreshMenuView(list);
        }
        //从网络获取是否有菜单更新
        getMenuById(sid);
    }

    //获取服务号的自定义菜单
    public void getMenuById(Integer serviceId) {
        // Loads the menu on the IO scheduler and delivers it on the main thread, with the Retry
        // transformer applied. Failures are ignored, so the stored menu stays on screen.
        serviceBean
                .getSnRestClient().getMenuById("" + serviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new Retry<Result<ServiceMenu>>())
                .subscribe(new SNRestObserver<Result<ServiceMenu>>() {
                    @Override
                    public void onSuccess(Result<ServiceMenu> t) throws Exception {
                        // A release type of "0" discards the server menu and keeps the stored one;
                        // any other value saves and shows it.
                        if (!"0".equals(t.getData().getReleaseType()))
                            onMenuResult(t);
                    }

                    @Override
                    public void onFailed(Throwable t) {

                    }
                });
    }

    // 清理重复的顶层会话消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClearTopEvent event) {
        finish();
    }

    /**
     * Saves the fetched buttons for this sid and shows them. The finally block runs even on the
     * early return, so a failed save still shows the fetched list, and a failed getData shows the
     * text input because the list stays null.
     */
    public void onMenuResult(final Result<ServiceMenu> result) {
        List<ServiceMenuInfo> menuInfos = null;
        try {
            // 保存菜单
            menuInfos = result.getData().getButton_list();
            new ServiceMenuDao(this).saveMenu(sid, menuInfos);
        } catch (Exception e) {
            MLog.e(e);
            return;
        } finally {
            // 展示菜单
            refreshMenuView(menuInfos);
        }
    }

    /*** 事件刷新列表 ***/
    /**
     * 服务号消息到达
     *
     * @param event
     */
    @Subscribe
    public void onEvent(ServiceRecPushEvent event) {
        // Only pushes for the open account are appended; other accounts' pushes are ignored here.
        if (event.sid == sid) {
            addMsgToList(event.pushInfo);

            // Tells listeners that this chat is open and has just received a push, using the
            // two-argument form of the event.
            EventBus.getDefault().post(new ServiceInSessionEvent(sid, true));
        }
    }

    /**
     * 订阅发生变化
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceSubscribeChangeEvent event) {
        // ADD and REFRESH reload the account and the first message page; DELETE closes the chat
        // only when the sender asked for it.
        switch (event.getAction()) {
            case ADD:
            case REFRESH:
                //重新加载
                handleData();
                handleMessage(false);
                break;
            // handleData sends DELETE with needChatFinish false, so a DELETE from this screen's
            // own disable handling does not close it here.
            case DELETE:
                //服务号订阅被删除，退出当前聊天窗口
                if (event.needChatFinish)
                    finish();
                break;
        }

    }


    /**
     * 消息订阅发生变化
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceMessageChangeEvent event) {
        // 判断是否为当前的会话
        if (event.getPushInfo() != null && event.getServiceInfo() != null) {
            // An event carrying both a push and an account appends the push only for this sid; an
            // event missing either one reloads the first page instead.
            if (event.getServiceInfo().getSid() == sid) //当前的订阅id相同
                addMsgToList(event.getPushInfo());
        } else
            handleMessage(false);
    }

    /**
     * 获取图文消息返回
     *
     * @param result
     */
    public void onImgTextResult(final Result<List<ServiceMessageInfo>> result) {
        // Sorts the articles with ServiceMessageInfo.ComparatorSort, wraps them in one local
        // "imgtext" push stamped with the current time, saves it against the current account and
        // appends it, which also triggers the vibration in addMsgToList.
        List<ServiceMessageInfo> list = result.getData();
        Collections.sort(list, new ServiceMessageInfo.ComparatorSort());
        ServicePushInfo servicePushInfo = new ServicePushInfo();
        servicePushInfo.setPushType("imgtext");
        servicePushInfo.setUpdateTime(new Date());
        servicePushInfo.setMsgList(list);
        // 保存-推送信息
        serviceBean.savePush(servicePushInfo, curSubscribeInfo);

        addMsgToList(servicePushInfo);
    }

    /**
     * Echoes the user's text into the list unless skipSave is true, then asks the server for a
     * keyword reply. Nothing happens while curSubscribeInfo is null or the text is empty.
     */
    void handleSend(final String content, final boolean skipSave) {
        application.doInBackground(new Runnable() {
            @Override
            public void run() {
                // Without an account there is no sid to send to the keyword endpoint.
                if (curSubscribeInfo != null && !TextUtils.isEmpty(content)) {
                    // The local echo is marked as sent and saved with the extra true flag, which
                    // distinguishes it from the received pushes saved elsewhere in this class.
                    if (!skipSave) {
                        // 展示发送内容
                        ServicePushInfo servicePushInfo = new ServicePushInfo();
                        servicePushInfo.setSubscribe(curSubscribeInfo);
                        servicePushInfo.setContent(content);
                        servicePushInfo.setPushType("text");
                        servicePushInfo.setSend(true);
                        //本地缓存
                        serviceBean.savePush(servicePushInfo, curSubscribeInfo, true);
                        addMsgToList(servicePushInfo);
                    }
                    // 模糊匹配关键字
                    keyword(curSubscribeInfo, content);
                }
            }
        });
    }

    /**
     * 查询是否有关键字匹配接口
     *
     * @param info
     * @param content
     */
    private void keyword(final ServiceInfo info, String content) {
        // Sends the account id and text to the keyword endpoint. A reply goes to onKeyword, and a
        // failure falls back to requesting the account's welcome message.
        this.serviceBean
                .getSnRestClient().matchKeyword("" + info.getSid(), content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new Retry<Result<ServicePushInfo>>())
                .subscribe(new SNRestObserver<Result<ServicePushInfo>>() {
                    @Override
                    public void onSuccess(Result<ServicePushInfo> t) throws Exception {
                        onKeyword(t);
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        // The welcome fallback passes null as its third argument, while
                        // refreshMessage passes a default greeting string there.
                        serviceBean.welcome("" + info.getSid(), info, null);
                    }

                    @Override
                    public boolean showToast(Throwable t) {
                        // Returns false from SNRestObserver's showToast hook for this request,
                        // since a failed keyword match already falls back to the welcome message.
                        return false;
                    }
                });
    }

    /**
     * 接收到关键字匹配
     *
     * @param result
     */
    public void onKeyword(final Result<ServicePushInfo> result) {
        // A null payload is skipped. Any exception while saving or appending is only logged, so
        // the user sees no reply.
        try {
            ServicePushInfo pushInfo = result.getData();
            if (pushInfo != null) {
                // The server gives its reply kind in replyType; copying it into pushType lets the
                // local store and the adapter handle the reply like a push.
                pushInfo.setPushType(pushInfo.getReplyType());
                // 保存消息
                serviceBean.savePush(pushInfo, curSubscribeInfo);
                addMsgToList(pushInfo);
            }
        } catch (Exception ex) {
            MLog.e(ex);
        }
    }

    /*** 事件刷新列表 ***/

    void addMsgToList(final ServicePushInfo servicePushInfo) {
        // Skips null and any push the adapter already holds, as judged by ServicePushInfo
        // equality, so the same push arriving through events and reloads is shown once.
        if (servicePushInfo != null && (messageAdapter.getPushInfos() == null || !messageAdapter.getPushInfos().contains(servicePushInfo))) {
            MLog.i("addMsgToList : " + servicePushInfo.getPid());
            // Image-text pushes are added after 60 ms and start a 150 ms vibration after the same
            // delay, but only if the package holds VIBRATE. Every other type is added with no
            // delay.
            int delay = 0;
            if (TextUtils.equals(servicePushInfo.getPushType(), "imgtext")) {
                delay = 60;

                // The permission is checked through PackageManager.checkPermission for this
                // package name; without it the vibration is skipped and the push is still added.
                PackageManager pm = getPackageManager();
                String packName = getPackageName();
                boolean permission = (PackageManager.PERMISSION_GRANTED
                        == pm.checkPermission(
                        "android.permission.VIBRATE", packName));
                if (permission) {
                    application.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // 震动
                            Vibrator vibrator = (Vibrator) activity
                                    .getSystemService(Activity.VIBRATOR_SERVICE);
                            // 震动时间(单位毫秒)
                            vibrator.vibrate(150);
                        }
                    }, 60);
                }
            }
            // The adapter is always changed on the UI thread, because addMsgToList is called from
            // background runnables and from event handlers on any thread.
            application.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    messageAdapter.addItem(servicePushInfo);
                }
            }, delay);
        }
    }

    /**
     * Sets the account on the adapter and its title in the action bar on the UI thread; a null
     * account leaves both as they were.
     */
    void refreshView(final ServiceInfo serviceInfo) {
        application.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (serviceInfo != null) {
                    messageAdapter.setServiceInfo(serviceInfo);
                    getCustomActionBar().setTitle(serviceInfo.getTitle());
                }
            }
        });
    }

    /**
     * Updates the list on the UI thread. A history page is reversed and inserted at the top; a
     * first page clears the adapter and then adds the reversed page. A null list turns
     * pull-to-refresh off.
     */
    void refreshMessage(final List<ServicePushInfo> messageInfos, final boolean isLoadMore) {
        application.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stops the refresh spinner first, so it also stops when the list is null or
                    // an exception follows.
                    pullToRefreshListView.onRefreshComplete(false);
                    //重置列表
                    if (messageInfos != null) {
                        MLog.i("addMsgToList isloadmore :" + isLoadMore + ",messages:" + messageInfos.size());
                        // Reversing flips the order returned by findPage before insertion. For
                        // example, rows A, B, C are shown as C, B, A above the existing messages.
                        if (isLoadMore) {
                            Collections.reverse(messageInfos);
                            messageAdapter.addItemsAt(0, messageInfos);
                        } else {
                            // Clearing first makes a first-page load replace the list; an empty
                            // page still calls notifyDataSetChanged so the cleared list is
                            // redrawn.
                            messageAdapter.clear();
                            if (!messageInfos.isEmpty()) {
                                Collections.reverse(messageInfos);
                                messageAdapter.addItems(messageInfos);
                            } else {
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // findPage returning null is taken as no more history, so pulling stays
                        // off for the rest of this screen's life.
                        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                } catch (Exception ex) {
                    MLog.e(ex);
                    ex.printStackTrace();
                }
            }
        });
        // Runs on the calling thread, after the UI runnable has been posted but not necessarily
        // run. The greeting is the default string followed by the account title.
        if (needWelcome && curSubscribeInfo != null) {
            needWelcome = false;
            ServiceBean.getInstance().welcome("" + sid, curSubscribeInfo, CommonApplication.getAppContext().getString(R.string.sn_welcome_default) + curSubscribeInfo.getTitle());
        }
    }

    /**
     * With at least one entry, switches to the menu bar and fills slots in order; an empty or null
     * list switches back to the text input.
     */
    void refreshMenuView(final List<ServiceMenuInfo> list) {
        application.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // 填充菜单
                if (list != null && !list.isEmpty()) {
                    // 菜单显示
                    chat_keyboard_layout.setVisibility(View.VISIBLE);
                    chat_text_layout.setVisibility(View.GONE);
                    View view;
                    // Entries 0 and 1 go to menu1 and menu2, and every later entry goes to menu3.
                    // Slots beyond the list size keep their current visibility.
                    for (int i = 0; i < list.size(); i++) {
                        switch (i) {
                            case 0:
                                view = menu1;
                                break;
                            case 1:
                                view = menu2;
                                break;
                            default:
                                view = menu3;
                                break;
                        }
                        // A null entry hides its slot, through showMenu.
                        ServiceMenuInfo serviceMenuInfo = list.get(i);
                        showMenu(serviceMenuInfo, view);
                    }
                } else {
                    // 聊天输入框显示
                    chat_keyboard_layout.setVisibility(View.GONE);
                    chat_text_layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 显示菜单
     *
     * @param info
     */
    void showMenu(ServiceMenuInfo info, View menu) {
        // Stores the menu info as the view's tag for clickMenu to read, shows the slot and writes
        // its name into name_tv.
        if (menu != null) {
            final TextView nameTv = (TextView) menu.findViewById(R.id.name_tv);
            if (info != null) {
                menu.setTag(info);
                menu.setVisibility(View.VISIBLE);
                nameTv.setText(info.getName());
            } else {
                menu.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches from the menu bar to the text input; the menu entries themselves are kept.
     */
    @OnClick(R.id.chat_keyboard)
    void clickKeyboard() {
        // 隐藏菜单
        // 聊天输入框显示
        chat_keyboard_layout.setVisibility(View.GONE);
        chat_text_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Tapping the text field switches to the menu bar and hides the soft keyboard.
     */
    @OnClick(R.id.chat_content)
    void clickText() {
        // 菜单显示
        chat_keyboard_layout.setVisibility(View.VISIBLE);
        chat_text_layout.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) ServiceChatActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(chat_content.getWindowToken(), 0); //强制隐藏键盘
    }

    /**
     * Sends the current text with the local echo on, then clears the field, which hides the send
     * button through the TextWatcher.
     */
    @OnClick(R.id.chat_send)
    void clickSend() {
        handleSend(chat_content.getText().toString(), false);
        chat_content.setText("");
    }

    @OnClick(R.id.menu1)
    void clickMenu1(View v) {
        clickMenu(v);
    }

    @OnClick(R.id.menu2)
    void clickMenu2(View v) {
        clickMenu(v);
    }

    @OnClick(R.id.menu3)
    void clickMenu3(View v) {
        clickMenu(v);
    }

    /**
     * 点击服务号自定义菜单
     *
     * @param v
     */
    private void clickMenu(View v) {
        // Reads the menu info stored by showMenu and does nothing until curSubscribeInfo is
        // loaded. A button with no actions but with sub-buttons opens a popup list; any button
        // with actions runs its first action through handleMenuClick.
        if (v.getTag() != null && v.getTag() instanceof ServiceMenuInfo) {
            ServiceMenuInfo info = (ServiceMenuInfo) v.getTag();
            if (info != null && curSubscribeInfo != null) {
                if (info.getAct_list() == null || info.getAct_list().isEmpty()) {
                    // A button with neither actions nor sub-buttons does nothing when tapped.
                    if (info.getSub_button_list() != null && !info.getSub_button_list().isEmpty()) {
                        subMenuAdapter.setData(info.getSub_button_list());

                        // 拿到布局view
                        View contentView = getLayoutInflater().inflate(R.layout.view_common_poplistview, null, false);
                        final ListView listView = (ListView) contentView.findViewById(R.id.listView);
                        // The popup list is fixed at 130 dp wide and wraps its height.
                        listView.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.dip2px(ServiceChatActivity.this, 130), ViewGroup.LayoutParams.WRAP_CONTENT));
                        listView.setAdapter(subMenuAdapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                popupWindow.dismiss();
                                ServiceMenuInfo menuInfo = (ServiceMenuInfo) adapterView.getAdapter().getItem(i);
                                if (menuInfo != null)
                                    handleMenuClick(menuInfo);
                            }
                        });

                        // Any touch on the popup content dismisses the window and returns false,
                        // so the touch is still passed on.
                        contentView.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                }
                                return false;
                            }
                        });
                        // initPopuptWindow dismisses instead of showing when a popup is already
                        // open, so a second tap on a button closes its list.
                        initPopuptWindow(contentView, v);
                    }
                } else {
                    // Actions take priority: a button with actions never opens its sub-button
                    // popup.
                    handleMenuClick(info);
                }

            }

        }
    }

    /**
     * If a popup is showing, it is dismissed and nothing new is shown; otherwise a new focusable
     * window is built around contentView.
     */
    protected void initPopuptWindow(View contentView, View anchorView) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        } else {
            // 创建一个PopupWindow
            // 参数1：contentView 指定PopupWindow的内容
            // 参数2：width 指定PopupWindow的width
            // 参数3：height 指定PopupWindow的height
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

        }
        // 设置PopupWindow外部区域是否可触摸
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        //获取自身的长宽高
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        //在控件上方显示
        int popUpWidth = chat_keyboard_layout.getPaddingLeft() + chat_keyboard.getWidth() + anchorView.getLeft() - (contentView.getMeasuredWidth() - anchorView.getWidth()) / 2;
        // The content is measured with UNSPECIFIED specs so its width is known before showing. x
        // is the keyboard layout's left padding plus the keyboard button's width plus the anchor's
        // left, minus half the width the popup exceeds the anchor by. For example, 0 + 40 + 100 -
        // (200 - 120) / 2 = 100 px from the left. y puts the popup's bottom anchor height + 4 px
        // above the window bottom.
        popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.BOTTOM, popUpWidth, anchorView.getHeight() + 4);
    }

    /**
     * 处理菜单的type值
     *
     * @param info
     */
    private void handleMenuClick(final ServiceMenuInfo info) {
        // Only the first action in act_list is used; a null first action or an unknown type does
        // nothing.
        if (info != null && info.getAct_list() != null && !info.getAct_list().isEmpty()) {
            ServiceMenuInfo.MenuAction action = info.getAct_list().get(0);
            if (action != null) {
                String url = action.getValue();

                switch (action.getType()) {
                    case 1://跳转
                        // A value containing mc_widget_identifier is parsed as JSON. Its extras
                        // string, if any, goes to PluginBean, and the widget id opens a web page
                        // with the service user agent. An empty id does nothing, and bad JSON is
                        // only logged.
                        if (url != null && url.contains("mc_widget_identifier")) {
                            try {
                                JSONObject json = new JSONObject(url);
                                String extrasStr = json.optString("extras");
                                String widgetId = json.optString("mc_widget_identifier");
                                if (!TextUtils.isEmpty(widgetId)) {
                                    // 处理URL中包含的extras参数
                                    if (!TextUtils.isEmpty(extrasStr)) {
                                        PluginBean.getInstance(context).setExtrasStr(extrasStr);
                                    }
                                    //开新页面加载微应用
                                    WebHelper.intent(context)
                                            .from(From.MAIN)
                                            .identifier(widgetId)
                                            .userAgent(UserAgentType.ServiceNo)//处理UA
                                            .start();
                                }
                            } catch (JSONException ex) {
                                MLog.e("服务号菜单带有的Json格式不正确:" + url);
                                ex.printStackTrace();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty(url) && url.startsWith("com.branoro")) {
                            //midea-ui界面
                            if (url.startsWith("com.branoro.news")) {
                                // A value starting with com.branoro.news opens the news screen by
                                // class name in this package; any other com.branoro value shows a
                                // failure toast.
                                Intent intent = new Intent();
                                intent.setClassName(this.getPackageName(), "com.branoro.news.activity.NewsMainActivity");
                                startActivity(intent);
                            } else {
                                //如果原生插件接入这里得跳转
                                Toast.makeText(this, url + "打开原生插件失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Any other value, including null or empty, is treated as a web URL
                            // and opened through clickMenuUrl.
                            clickMenuUrl(info.getName(), url, curSubscribeInfo.getSummary());
                        }

                        break;
                    case 2://图文消息
                        // The value is an image-text id; empty or "0" is logged and not fetched.
                        if (!TextUtils.isEmpty(url) && !"0".equals(url)) {
                            fetchImgText(url);
                        } else {
                            MLog.e("服务号菜单带有的图文id不能为0");
                        }
                        break;
                    case 3:  //文本
                    case 4:  //图片
                    case 5:   //语音
                    case 6:   //视频
                        // Types 3 to 6 add a local message built from the action value; no request
                        // is sent.
                        handlerMenuSavePush(action);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * 获取服务号的图文消息
     *
     * @param imgTextId
     */
    private void fetchImgText(String imgTextId) {
        // Loads the articles for one image-text id on the IO scheduler, delivers them to
        // onImgTextResult on the main thread, and ignores failures.
        this.serviceBean
                .getSnRestClient().fetchImgText(imgTextId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new Retry<Result<List<ServiceMessageInfo>>>())
                .subscribe(new SNRestObserver<Result<List<ServiceMessageInfo>>>() {
                    @Override
                    public void onSuccess(Result<List<ServiceMessageInfo>> t) throws Exception {
                        onImgTextResult(t);
                    }

                    @Override
                    public void onFailed(Throwable t) {

                    }
                });
    }

    /**
     * 处理菜单点击 保存发送的消息
     *
     * @param action
     */
    private void handlerMenuSavePush(ServiceMenuInfo.MenuAction action) {
        // An empty value adds nothing. Otherwise the value becomes the message content, saved as
        // received rather than sent.
        String url = action.getValue();
        if (!TextUtils.isEmpty(url)) {
            // 展示发送内容
            ServicePushInfo servicePushInfo = new ServicePushInfo();
            servicePushInfo.setSubscribe(curSubscribeInfo);
            servicePushInfo.setContent(url);
            // Types 3 to 6 map to text, img, audio and video; any other type leaves the push type
            // unset.
            switch (action.getType()) {
                case 3:  //文本
                    servicePushInfo.setPushType("text");
                    break;
                case 4:    //图片
                    servicePushInfo.setPushType("img");
                    break;
                case 5:   //语音
                    servicePushInfo.setPushType("audio");
                    break;
                case 6:   //视频
                    servicePushInfo.setPushType("video");
                    break;
            }

            servicePushInfo.setSend(false);

            // The push is saved against the current account before it is appended.
            serviceBean.savePush(servicePushInfo, curSubscribeInfo);
            addMsgToList(servicePushInfo);
        }
    }

    /**
     * 点击自定义菜单跳转到网页
     *
     * @param title
     * @param menuUrl
     * @param summary
     */
    private void clickMenuUrl(String title, final String menuUrl, String summary) {
        // Adds or replaces the sid, base_appkey and token query parameters on the menu URL, then
        // hands the result to serviceBean.handleJumpUrl with the account, its title, the summary
        // and the button name. Any error, such as a URL that cannot be parsed, is only printed.
        try {
            URLParser urlParser = new URLParser(menuUrl);
            urlParser.updateParams("sid", curSubscribeInfo.getSid() + "");
            urlParser.updateParams("base_appkey", base_appkey);
            urlParser.updateParams("token", application.getAccessToken());
            // The rebuilt URL is produced without encoding, so parameter values are passed exactly
            // as given.
            String newMenuUrl = urlParser.toStringWithOutEncode();
            //跳转菜单的url
            serviceBean.handleJumpUrl(curSubscribeInfo, curSubscribeInfo.getTitle(), newMenuUrl, -2, summary, null, title);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the detail screen with the sid and the current account; curSubscribeInfo may still be
     * null here if no load has finished.
     */
    void clickMore() {
        Intent intent = new Intent(this, ServiceDetailActivity.class);
        intent.putExtra("sid", sid);
        intent.putExtra("serviceNo", curSubscribeInfo);
        startActivity(intent);
    }


    /**
     * Each time the screen leaves the foreground, the event marks this account's conversation as
     * read, keyed by ServiceNoConstants.getSessionSid(sid).
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 同步会话消息已读
        EventBus.getDefault().post(new SessionUpdateReadEvent(ServiceNoConstants.getSessionSid(sid)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only chat_more is handled here; every other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bRet = false;
        int id = item.getItemId();
        if (id == R.id.chat_more) {
            clickMore();
            bRet = true;
        } else {
            bRet = super.onOptionsItemSelected(item);
        }
        return bRet;
    }

    /**
     * Builds and shows the dialog on the UI thread, since handleData calls this from its fetch
     * callback. Both the OK button and any dismissal finish the activity.
     */
    public void showDDialog(final int messageRes) {
        application.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog confirmDialog = new AlertDialog.Builder(ServiceChatActivity.this)
                        .setMessage(messageRes)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        })
                        .create();
                // The dismiss listener also closes the screen when the dialog is cancelled without
                // pressing OK, for example by the back key.
                confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                confirmDialog.show();
            }
        });
    }

}
