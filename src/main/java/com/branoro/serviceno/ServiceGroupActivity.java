/*
 * Shows the user's active service subscriptions as a letter-sorted, pull-to-refresh list with a
 * search header, a letter sidebar and a count footer. onCreate binds the annotated fields, then
 * init builds the adapter and takes the shared ServiceBean, then afterViews wires the list and
 * starts both a ServiceBean load and a local read. handleDataLocal reads active subscriptions from
 * ServiceDao on a background task, sorts them by letter and hands them to refreshView. refreshView
 * runs on the UI thread and resets the adapter, empty view, footer and sidebar together. A
 * ServiceSubscribeChangeEvent with REFRESH, ADD or DELETE reruns that local read, and
 * SubscribeRefreshFailEvent only ends the refresh spinner.
 */
package com.branoro.serviceno;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.commonui.util.StringUtil;
import com.branoro.serviceno.adapter.ServiceGroupAdapter;
import com.branoro.serviceno.bean.ServiceBean;
import com.branoro.serviceno.dao.ServiceDao;
import com.branoro.serviceno.event.ServiceDisableEvent;
import com.branoro.serviceno.event.ServiceSubscribeChangeEvent;
import com.branoro.serviceno.event.SubscribeRefreshFailEvent;
import com.branoro.serviceno.info.ServiceInfo;
import com.branoro.serviceno.widget.PullToRefreshExpandableStickyListHeadersListView;
import com.branoro.serviceno.widget.Sidebar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;

public class ServiceGroupActivity extends BaseActivity {
    /**
     * Format string for the footer; refreshFooter fills it with the adapter count as its only
     * argument.
     */
    @BindString(R.string.service_group_footer)
    String service_group_footer;
    /**
     * Appended directly after the service title to build the unsubscribe dialog's title.
     */
    @BindString(R.string.message_unsubscribe)
    String message_unsubscribe;
    @BindString(R.string.service_list)
    String service_list;

    /**
     * Handed to the sidebar through setDialog in afterViews.
     */
    @BindView(R.id.dialog_tv)
    TextView dialog_tv;
    @BindView(R.id.pullToRefreshListView)
    PullToRefreshExpandableStickyListHeadersListView pullToRefreshListView;

    @BindView(R.id.sidebar)
    Sidebar sidebar;
    @BindView(R.id.empty_layout)
    View empty_layout;

    /**
     * Holds the sorted subscriptions; the sidebar jump, footer, empty view and disable handler all
     * read its items or count.
     */
    private ServiceGroupAdapter adapter;

    /**
     * Hidden until the header row is tapped; each text change refilters the adapter, and
     * closeSearch hides and empties it.
     */
    private EditText et_search;
    private View ll_search;
    private View headerView;

    private LayoutInflater inflater;
    private TextView footer_tv;

    private ServiceBean serviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_group);
        // Must run before init and afterViews, which read the bound views and strings.
        ButterKnife.bind(this);
        init();
        afterViews();
    }

    private void init() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new ServiceGroupAdapter();
        // onDel ignores null and asks for confirmation first, so only the OK button unsubscribes;
        // Cancel just dismisses.
        adapter.setAction(new ServiceGroupAdapter.ServiceAction() {
            @Override
            public void onDel(final ServiceInfo serviceInfo) {
                if (serviceInfo != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(serviceInfo.getTitle() + message_unsubscribe);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // Nothing here touches the adapter directly; the list changes only
                            // when handleDataLocal runs again.
                            serviceBean.delSubscribe(serviceInfo);
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, null);
                    builder.create().show();
                }
            }

            @Override
            public void onClick(ServiceInfo serviceInfo) {
                if (serviceInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("sid", serviceInfo.getSid());
                    // The chat screen is started by class name under the app's own package, with
                    // the service id in the "sid" extra.
                    intent.setClassName(CommonApplication.getAppContext().getPackageName(), "com.branoro.serviceno.ServiceChatActivity");
                    startActivity(intent);
                }
            }

        });
        serviceBean = ServiceBean.getInstance();
    }

    void afterViews() {
        getCustomActionBar().setTitle(service_list);
        getCustomActionBar().showBottomLine(true);

        // Inflated with no parent, so the AbsListView params set below (full width, 40dp tall)
        // alone decide the header's size.
        headerView = inflater.inflate(R.layout.view_service_search, null);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.dip2px(this, 40));
        et_search = (EditText) headerView.findViewById(R.id.et_search);
        ll_search = headerView.findViewById(R.id.ll_search);
        headerView.setLayoutParams(params);
        // Tapping the header reveals the search field, focuses it and forces the soft keyboard
        // open.
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                et_search.setVisibility(View.VISIBLE);
                et_search.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_search, InputMethodManager.SHOW_FORCED);
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is passed each time, so clearing the field calls filter2
                // with an empty string.
                filterServiceNo(s.toString());
            }
        });

        et_search.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // The action is not checked, so both key-down and key-up run this. Returning true
                // consumes Back, so it closes the search instead of leaving the screen; clearing
                // the text also resets the filter through the watcher.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    et_search.setVisibility(View.GONE);
                    et_search.setText("");
                    ll_search.requestFocus();
                    result = true;
                }
                return result;
            }
        });

        View footer = inflater.inflate(R.layout.view_service_group_footer, null);
        footer_tv = (TextView) footer.findViewById(R.id.footer_tv);
        // Header and footer are added before setAdapter, which older ListView versions require.
        pullToRefreshListView.getRefreshableView().addHeaderView(headerView);
        pullToRefreshListView.getRefreshableView().addFooterView(footer);
        pullToRefreshListView.getRefreshableView().setAdapter(adapter);
        // Only a pull down from the top triggers onRefresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableStickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableStickyListHeadersListView> refreshView) {
                // update info
                closeSearch();
                // Search is closed first, so its emptied text resets the adapter filter before the
                // reload.
                serviceBean.loadService();
            }
        });

        pullToRefreshListView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {
                // Only a finger-driven scroll closes search; flings and the idle state leave it
                // open.
                if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    closeSearch();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        sidebar.setDialog(dialog_tv);
        sidebar.setOnTouchingChangedListener(new Sidebar.OnTouchingChangedListener() {

            @Override
            public void onTouchingChanged(String s) {
                SystemUtil.hideSoftInput(ServiceGroupActivity.this);
                // Select the last entry whose letter is not after the touched one
                int position = 0;
                // Example: items with letters A, A, B, D and a touched "C" give matches at 0, 1
                // and 2, so position ends at 2; a letter before all entries leaves position 0. The
                // loop never breaks, relying on the items being sorted.
                final List<ServiceInfo> serviceInfos = adapter.getItems();
                for (int i = 0; i < serviceInfos.size(); i++) {
                    ServiceInfo serviceInfo = serviceInfos.get(i);
                    String firstName = serviceInfo.getLetter();
                    firstName = StringUtil.getLetter(firstName);
                    if (s.compareTo(firstName) >= 0) {
                        position = i;
                    }
                }
                pullToRefreshListView.getRefreshableView().setSelection(position);
            }
        });

        // The ServiceBean load starts first, and the local rows are read meanwhile; the footer is
        // set right away, before the background read has filled the adapter.
        handlerData();
        handleDataLocal();
        refreshFooter();
    }

    /**
     * Clearing the text also resets the adapter filter through the text watcher.
     */
    private void closeSearch() {
        SystemUtil.hideSoftInput(this);
        headerView.clearFocus();
        et_search.setVisibility(View.GONE);
        et_search.setText("");
    }

    private void filterServiceNo(String str) {
        adapter.filter2(str);
    }

    private void toAddServiceNoPage() {
        Intent intent = new Intent(this, ServiceAddActivity.class);
        startActivity(intent);
    }

    private void handlerData() {
        serviceBean.loadService();
    }

    /**
     * The read runs on the application's background executor, so UI work inside goes through
     * runOnUIThread. If findActive or the sort throws, the error is only logged, and the finally
     * block still passes whatever subscribes holds to refreshView. hideLoading then runs in every
     * case.
     */
    private void handleDataLocal() {
        application.doInBackground(new Runnable() {
            @Override
            public void run() {
                closeSwipe();
                showLoading();
                List<ServiceInfo> subscribes = null;

                try {
                    subscribes = new ServiceDao(ServiceGroupActivity.this).findActive();
                    Collections.sort(subscribes, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            return compareByLetter((ServiceInfo) o1, (ServiceInfo) o2);
                        }

                        public int compareByLetter(ServiceInfo itemBean, ServiceInfo itemBean1) {
                            String pinyinname = itemBean.getLetter();
                            String pinyinname1 = itemBean1.getLetter();
                            if (pinyinname != null && pinyinname1 != null) {
                                // Letters compare case-insensitively; null letters sort after all
                                // others and count as equal to each other.
                                return pinyinname.compareToIgnoreCase(pinyinname1);
                            } else if (pinyinname == null && pinyinname1 == null) {
                                return 0;
                            } else {
                                // Example: letters "b", null, "A" sort to "A", "b", null.
                                return pinyinname == null ? 1 : -1;
                            }
                        }
                    });


                } catch (Exception e) {
                    MLog.e(e);
                } finally {
                    refreshView(subscribes);
                }
                hideLoading();
            }
        });
    }

    /**
     * Posted to the UI thread because handleDataLocal calls it from a background task.
     */
    private void closeSwipe() {
        application.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                adapter.closeOpenedLayout();
            }
        });
    }

    /**
     * The sidebar is sized from the number of distinct letters: 30dp wide and 20dp per letter, so
     * three letters give a 60dp-tall bar centered vertically on the right. The letters keep the
     * adapter's sorted order, with duplicates dropped by the contains check.
     */
    private void refreshView(final Collection<ServiceInfo> serviceInfos) {
        application.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(serviceInfos);
                adapter.notifyDataSetChanged();
                pullToRefreshListView.onRefreshComplete();
                refreshFooter();

                if (adapter.getCount() <= 0) {
                    empty_layout.setVisibility(View.VISIBLE);
                } else {
                    empty_layout.setVisibility(View.GONE);
                }

                List<String> letters = new ArrayList<String>();
                for (ServiceInfo info : adapter.getItems()) {
                    String letter = StringUtil.getLetter(info.getLetter());
                    if (!letters.contains(letter)) {
                        letters.add(letter);
                    }
                }
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ScreenUtil.dip2px(ServiceGroupActivity.this.getBaseContext(), 30),
                        ScreenUtil.dip2px(ServiceGroupActivity.this.getBaseContext(), 20) * letters
                                .size());
                lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                sidebar.setLayoutParams(lp);
                sidebar.setLetter(letters.toArray(new String[0]));
            }
        });
    }

    private void refreshFooter() {
        footer_tv.setText(String.format(service_group_footer,
                adapter.getCount()));
    }

    /**
     * Delivered on a background thread; any other action value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ServiceSubscribeChangeEvent event) {
        switch (event.getAction()) {
            case REFRESH:
            case ADD:
            case DELETE:
                handleDataLocal();
                break;
        }
    }

    /**
     * A failed refresh only ends the spinner and loading indicator; the list keeps its current
     * rows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubscribeRefreshFailEvent event) {
        hideLoading();
        pullToRefreshListView.onRefreshComplete();
    }

    /**
     * Looks up the first item whose sid matches the disabled service and removes that position
     * from the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceDisableEvent event) {
        List<ServiceInfo> list = adapter.getItems();
        int size = list.size();
        int index = -1;
        int sid = event.getServiceInfo().getSid();
        for (int i = 0; i < size; i++) {
            if (sid == list.get(i).getSid()) {
                index = i;
                break;
            }
        }
        adapter.removeAt(index);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.service_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only the add item is handled here and opens ServiceAddActivity; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.add:
                toAddServiceNoPage();
                result = true;
                break;
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard so it does not stay open over the next screen.
        SystemUtil.hideSoftInput(this);
    }

}
