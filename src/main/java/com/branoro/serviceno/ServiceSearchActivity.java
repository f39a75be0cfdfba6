/*
 * Screen that searches service accounts by name as the user types and lists the matches. Each text
 * change either leaves the list alone for empty text or asks ServiceBean to search with the
 * current text. onEvent takes ServiceSearchResult events on the main thread, refills
 * ServiceListAdapter2 and toggles the empty view. Tapping a row opens ServiceDetailActivity for
 * that service. The back and cancel buttons both leave the screen, and cancel first sets
 * RESULT_OK.
 */
package com.branoro.serviceno;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnTextChanged;

import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.serviceno.adapter.ServiceListAdapter2;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.rest.ServiceSearchResult;

import java.util.Collection;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServiceSearchActivity extends BaseActivity {

    @BindView(R.id.search)
    EditText search;

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.empty_layout)
    View empty_layout;

    ServiceListAdapter2 adapter;
    ServiceBean serviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        noActionBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_search);
        // Binding has to come before init and afterViews, because afterViews sets the hint and the
        // adapter on the bound search and list views.
        ButterKnife.bind(this);
        // init runs before afterViews because afterViews attaches the adapter that init creates.
        init();
        afterViews();
    }

    private void init() {
        adapter = new ServiceListAdapter2();
        serviceBean = ServiceBean.getInstance();
    }

    private void afterViews() {
        search.setHint(R.string.search_service_no_hint);

        listView.setAdapter(adapter);
    }

    @OnTextChanged(value = R.id.search, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void afterTextChanged(Editable s) {
        search();
    }

    @OnItemClick(R.id.listView)
    void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter's items are cast to ServiceInfo; a null item opens nothing.
        ServiceInfo serviceInfo = (ServiceInfo) adapterView.getAdapter().getItem(position);
        if (serviceInfo != null) {
            Intent intent = new Intent(ServiceSearchActivity.this, ServiceDetailActivity.class);
            // The detail screen gets both the service id under "sid" and the whole ServiceInfo
            // under "serviceNo".
            intent.putExtra("sid", serviceInfo.getSid());
            intent.putExtra("serviceNo", serviceInfo);
            startActivity(intent);
        }
    }

    private void search() {
        // Empty text calls refreshView(null), so clearing the box keeps the last results on
        // screen.
        if (TextUtils.isEmpty(search.getText().toString())) {
            refreshView(null);
            return;
        }
        handleData();
    }

    private void handleData() {
        // Any exception from the search call is logged and swallowed, so a failed query leaves the
        // list as it was.
        try {
            String cond = search.getText().toString();
            serviceBean.getServiceForName(cond);
        } catch (Exception e) {
            MLog.e(e);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceSearchResult event) {
        try {
            // hideLoading runs after the refresh is posted; an exception from either is printed
            // and dropped.
            refreshView(event.getData());
            hideLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null collection leaves the list and the empty view unchanged. The update is
     * posted through application.runOnUIThread.
     */
    private void refreshView(final Collection<ServiceInfo> items) {
        application.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    adapter.setData(items);
                    adapter.notifyDataSetChanged();

                    // An empty collection leaves the adapter without rows, so the empty view shows.
                    if (adapter.getCount() <= 0) {
                        empty_layout.setVisibility(View.VISIBLE);
                    } else {
                        empty_layout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @OnClick(R.id.actionbar_back_iv)
    void goBack(View backView) {
        onBackPressed();
    }

    @OnClick(R.id.btn_cancel)
    void cancel(View cancelView) {
        // The id check holds for clicks from the cancel button, which is the only view bound to
        // this method.
        if (cancelView.getId() == R.id.btn_cancel) {
            setResult(RESULT_OK);
        }
        onBackPressed();
    }
}
