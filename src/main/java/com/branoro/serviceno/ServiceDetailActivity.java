/*
 * Shows one service's details and lets the user subscribe, enter its chat, view history, choose a
 * receive mode, clear messages or unsubscribe. The service id comes from the launching intent,
 * optionally with a ServiceInfo parcel that is shown at once as not subscribed. A background task
 * then loads the local record, whose presence decides isSubcribe, and fetches the latest info from
 * ServiceBean, each time repainting through refreshView on the UI thread. Subscription changes
 * come back as ServiceSubscribeChangeEvent, which opens the chat, closes the page or reloads.
 * curSubscribeInfo and isSubcribe are shared by the background task, the click handlers and the
 * menu.
 */
package com.branoro.serviceno;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.widget.ActionSheet;
import com.branoro.commonui.widget.MideaLinkMovementMethod;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.bean.ToastManager;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.event.ServiceRecModeChangeEvent;
import com.branoro.serviceno.event.ServiceRecModeChangeRequestEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.info.ServiceInfo;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 服务详情页
 */
public class ServiceDetailActivity extends BaseActivity {

    /**
     * Intent extra keys: sid holds the service id as a serializable Integer and serviceNo an
     * optional ServiceInfo parcel; the chat and history screens are launched with the same sid
     * key.
     */
    public static final String SID_EXTRA = "sid";
    public static final String SERVICE_NO_EXTRA = "serviceNo";

    @BindView(R.id.icon_iv)
    ImageView icon_iv;
    @BindView(R.id.name_tv)
    TextView name_tv;
    @BindView(R.id.summary_tv)
    TextView summary_tv;
    @BindView(R.id.subscribe_btn)
    Button subscribe_btn;
    @BindView(R.id.tv_rec_mode)
    TextView tv_rec_mode;

    /**
     * Row of options that refreshView shows only when the service is subscribed.
     */
    @BindView(R.id.ll_option)
    View ll_option;

    /**
     * Appended to the service title to form the clear-messages confirmation title.
     */
    @BindString(R.string.service_clear)
    String service_clear;
    /**
     * Appended to the service title to form the unsubscribe confirmation title.
     */
    @BindString(R.string.message_unsubscribe)
    String message_unsubscribe;

    /**
     * Handle returned by the application's regLinkBean, kept so onDestroy can pass it back to
     * unRegLinkBean.
     */
    private Object linkBeanHandler;

    /**
     * Service id from the intent; if it is still null after the extras are read, the activity
     * finishes before loading anything.
     */
    private Integer sid;

    /**
     * Info currently shown and acted on: first the intent parcel, then the local record, then the
     * fetched one, each replacing the previous only when non-null.
     */
    private ServiceInfo curSubscribeInfo;

    private ServiceBean serviceBean;
    private ServiceInfo serviceNo;
    /**
     * True only when a local record was found for sid; it drives the button label, the option row,
     * the menu and the labels in the more sheet.
     */
    private boolean isSubcribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_detail);
        ButterKnife.bind(this);

        // init must run before afterViews, because afterViews checks the sid that injectExtras
        // reads.
        init();
        afterViews();

    }

    private void init() {
        serviceBean = ServiceBean.getInstance();

        injectExtras();
    }

    /**
     * Re-reads the extras whenever the intent is replaced; a key missing from the new intent
     * leaves the old field value in place.
     */
    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        injectExtras();
    }

    private void injectExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(SID_EXTRA)) {
                // Read as a serializable and cast, so the extra must be stored as an Integer; any
                // other type throws ClassCastException here.
                sid = (Integer) bundle.getSerializable(SID_EXTRA);
            }
            if (bundle.containsKey(SERVICE_NO_EXTRA)) {
                serviceNo = bundle.getParcelable(SERVICE_NO_EXTRA);
            }
        }
    }


    private void afterViews() {

        getCustomActionBar().setTitle(R.string.service_detail);
        getCustomActionBar().showBottomLine(true);

        // Registered before the sid check, so a page that finishes for lack of a sid still has a
        // handle for onDestroy to unregister.
        linkBeanHandler = ((CommonApplication) getApplication()).regLinkBean(this);

        if (sid == null) {
            finish();
            return;
        }

        // The parcel is painted first, then the background load may replace it; the receive-mode
        // label is set independently of both.
        refreshFirst();

        handleData();

        refreshRecMode();

    }

    @Override
    protected void onDestroy() {
        ((CommonApplication) getApplication()).unRegLinkBean(linkBeanHandler);
        super.onDestroy();
    }

    /**
     * Does nothing until some info is loaded. When not subscribed it adds the subscription, and
     * the ADD event later opens the chat; when subscribed it opens the chat directly and closes
     * this page.
     */
    @OnClick(R.id.subscribe_btn)
    void clickSubscribe() {

        if (curSubscribeInfo != null) {
            if (!isSubcribe) {
                handleAdd();
            } else {
                Intent intent = new Intent(ServiceDetailActivity.this, ServiceChatActivity.class);
                intent.putExtra(SID_EXTRA, curSubscribeInfo.getSid());
                startActivity(intent);
                finish();
            }
        }
    }


    /**
     * The outcome arrives later as a ServiceSubscribeChangeEvent, handled in onEventMainThread.
     */
    private void handleAdd() {

        serviceBean.addSubscribe(curSubscribeInfo);
    }

    @OnClick(R.id.history_lyout)
    void clickHistoryMsg() {
        if (sid != null) {
            Intent intent = new Intent(this, ServiceHistoryActivity.class);
            intent.putExtra(SID_EXTRA, sid);
            startActivity(intent);
        }
    }

    /**
     * Sheet indexes follow the order of the sn_rec_mode string array: 0 requests normal mode and 1
     * aid mode. Only a request event is posted; the label changes when a ServiceRecModeChangeEvent
     * arrives.
     */
    @OnClick(R.id.rec_mode)
    void selectRecMode() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 0:
                        EventBus.getDefault().post(new ServiceRecModeChangeRequestEvent(sid, ServiceRecModeChangeRequestEvent.REC_MODE_NORMAL));
                        break;
                    case 1:
                        EventBus.getDefault().post(new ServiceRecModeChangeRequestEvent(sid, ServiceRecModeChangeRequestEvent.REC_MODE_AID));
                        break;
                }
            }
        };

        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getResources().getStringArray(R.array.sn_rec_mode))
                .setCancelableOnTouchOutside(true).setListener(listener).build()
                .show();
    }


    /**
     * Paints the intent parcel right away as an unsubscribed service, before the background load
     * decides the real state.
     */
    private void refreshFirst() {
        if (serviceNo != null) {
            curSubscribeInfo = serviceNo;
            isSubcribe = false;
            refreshView();
        }
    }


    /**
     * Runs on a background thread. The local lookup sets isSubcribe and, if a record is found,
     * paints it and hides loading; fetchSubscribe then reports the latest info. Example: with no
     * local record but a fetched one, isSubcribe stays false, so the button reads subscribe and
     * the option row is hidden.
     */
    private void handleData() {

        application.doInBackground(new Runnable() {
            @Override
            public void run() {
                showLoading();
                try {
                    ServiceDao serviceDao = new ServiceDao(ServiceDetailActivity.this);
                    ServiceInfo local = serviceDao.findByServiceId(sid);
                    if (local != null) {
                        curSubscribeInfo = local;
                    }
                    // Assigned even when local is null, so a REFRESH after unsubscribing sets the
                    // state back to false.
                    isSubcribe = local != null;
                    if (local != null) {
                        refreshView();
                        hideLoading();
                    }

                    serviceBean.fetchSubscribe(sid, new ServiceBean.GetServiceInfoCallBack() {
                        @Override
                        public void callBack(ServiceInfo latest, Result result) {
                            if (result != null) {
                                // A result code of 2 shows the server message and finishes the
                                // page; any latest info passed to the callback is still applied
                                // below.
                                if(result.getCode() == 2) {
                                     ToastManager.getInstance(ServiceDetailActivity.this).showToast(result.getMsg());
                                    finish();
                                }
                            }
                            if (latest != null ) {
                                curSubscribeInfo = latest;
                                refreshView();
                            }
                            // Hidden after every callback, which covers the case where no local
                            // record was found and loading was never hidden above.
                            hideLoading();
                        }
                    });

                } catch (Exception e) {
                    MLog.e(e);
                }
            }

        });
    }

    /**
     * All view work is posted to the UI thread, because handleData calls this from its background
     * task.
     */
    private void refreshView() {
        ServiceDetailActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {
                    if (curSubscribeInfo != null) {
                        // Stamps the application's last user id onto the shared info object before
                        // it is displayed.
                        curSubscribeInfo.setUid(application.getLastUid());
                        name_tv.setText(curSubscribeInfo.getTitle());
                        summary_tv.setLinkTextColor(Color.parseColor("#3DA5FE"));
                        summary_tv.setMovementMethod(MideaLinkMovementMethod.getInstance());
                        summary_tv.setText(curSubscribeInfo.getSummary());

                        subscribe_btn.setText(isSubcribe ? getString(R.string.service_entry) : getString(R.string.message_subscribe));
                        ll_option.setVisibility(isSubcribe ? View.VISIBLE : View.GONE);
                        // Rebuilds the options menu so that onCreateOptionsMenu re-checks
                        // isSubcribe.
                        supportInvalidateOptionsMenu();
                        subscribe_btn.setVisibility(View.VISIBLE);

                        Glide.with(ServiceDetailActivity.this).load(curSubscribeInfo.getIcon())
                                .placeholder(R.drawable.appicon)
                                .bitmapTransform(new Transformation[]{new CropCircleTransformation(ServiceDetailActivity.this)})
                                .dontAnimate().into(icon_iv);
                        // A disabled service gets a disabled button; the blocked and deleted flags
                        // each choose a label, and when both are 1 the deleted label wins because
                        // it is set last.
                        if (curSubscribeInfo.isDisabled()) {
                            subscribe_btn.setEnabled(false);
                            if (curSubscribeInfo.getIsBlock() == 1)
                                subscribe_btn.setText(R.string.service_is_disable);
                            if (curSubscribeInfo.getIsDeleted() == 1)
                                subscribe_btn.setText(R.string.service_is_delete);
                        }
                    } else {
                        // With no info yet, the subscribe button is hidden.
                        subscribe_btn.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Reached only from the action_more menu item, which is present only when subscribed. Index 0
     * confirms and then clears the service's messages; index 1 confirms unsubscribing when
     * subscribed, and otherwise subscribes directly. The second button's label follows isSubcribe
     * at the moment the sheet is built.
     */
    private void clickMore() {
        ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 0:
                        if (curSubscribeInfo != null) {
                            new AlertDialog.Builder(ServiceDetailActivity.this)
                                    .setTitle(curSubscribeInfo.getTitle() + service_clear)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    serviceBean.clearMessage(curSubscribeInfo);
                                                }
                                            }).setNegativeButton(R.string.cancel, null).show();
                        }
                        break;
                    case 1:
                        if (curSubscribeInfo != null) {
                            if (isSubcribe) {
                                new AlertDialog.Builder(ServiceDetailActivity.this)
                                        .setTitle(curSubscribeInfo.getTitle() + message_unsubscribe)
                                        .setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        serviceBean.delSubscribe(curSubscribeInfo);

                                                    }
                                                }).setNegativeButton(R.string.cancel, null).show();
                            } else {
                                handleAdd();
                            }
                        }
                        break;

                }
            }
        };

        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(getString(R.string.service_clear), isSubcribe ? getString(R.string.message_unsubscribe) : getString(R.string.message_subscribe))
                .setCancelableOnTouchOutside(true).setListener(listener).build()
                .show();
    }

    /**
     * Delivered on the main thread. ADD opens the chat with need_welcome set and closes this page,
     * DELETE closes it, and REFRESH reruns the background load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ServiceSubscribeChangeEvent event) {
        switch (event.getAction()) {
            case ADD:
                Intent intent = new Intent(this, ServiceChatActivity.class);
                intent.putExtra(SID_EXTRA, curSubscribeInfo.getSid());
                intent.putExtra("need_welcome", true);
                startActivity(intent);
                finish();
                break;
            case DELETE:
                finish();
                break;
            case REFRESH:
                handleData();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.service_detail, menu);
        // The menu is inflated and then cleared for unsubscribed services, so the more button
        // appears only after subscribing.
        if (!isSubcribe) {
            menu.clear();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_more:
                clickMore();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Subscribed without a thread mode, so EventBus delivers it on whichever thread posts the
     * event.
     */
    @Subscribe
    public void onEvent(ServiceRecModeChangeEvent event) {
        refreshRecMode();
    }

    /**
     * Reads the stored mode for sid; any value other than the two known modes leaves the label
     * unchanged.
     */
    private void refreshRecMode() {
        switch (CommonApplication.getAppContext().getServiceRecMode(sid)) {
            case ServiceRecModeChangeRequestEvent.REC_MODE_NORMAL:
                tv_rec_mode.setText(R.string.sn_rec_mode_normal);
                break;
            case ServiceRecModeChangeRequestEvent.REC_MODE_AID:
                tv_rec_mode.setText(R.string.sn_rec_mode_aid);
                break;
        }
    }
}
