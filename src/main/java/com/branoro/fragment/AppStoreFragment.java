/*
 * Shows the locally stored modules in a pull-to-refresh list, in either a default or a favorites
 * mode chosen by the type argument. setupViews builds the list and calls loadData, which reads the
 * effective modules on an IO thread and passes them to showModules on the main thread. A pull only
 * calls moduleBean.getWidgets(). The list is reloaded when a RefreshModuleFailEvent arrives, and
 * again with state repair first when a DownloadInterruption arrives; progress events update rows
 * in place. Item clicks open a detail screen, or for the row button, favorite, open or install the
 * module, asking for confirmation before downloading off Wi-Fi.
 */
package com.branoro.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.R;
import com.branoro.activity.ModuleDetailActivity;
import com.branoro.adapter.AppListAdapter;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.ScreenUtil;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.util.SystemUtil;
import com.branoro.widget.GroupDividerItemDecoration;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself as the adapter's click listener, so onItemClick receives both whole-row clicks
 * and row-button clicks and tells them apart by view id.
 */
public class AppStoreFragment extends McBaseFragment implements AppListAdapter.OnItemClickListener {
    /**
     * Only TYPE_FAVORITE is tested anywhere; every other value behaves as the default mode.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_FAVORITE = 1;
    public static final String KEY_TYPE = "type";
    /**
     * Read from the arguments in onViewCreated. A missing key yields 0, which is TYPE_DEFAULT.
     */
    private int type;

    /**
     * The type goes into the arguments Bundle rather than a field, so it is still present when the
     * fragment is recreated and onViewCreated reads it back.
     */
    public static AppStoreFragment newInstance(int type) {
        AppStoreFragment fragment = new AppStoreFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The refresh layout id comes from com.branoro.connect.R while the empty layout id comes from
     * com.branoro.R.
     */
    @BindView(com.branoro.connect.R.id.pull_refresh_layout)
    PullToRefreshRecyclerView mRefreshLayout;
    @BindView(R.id.empty_layout)
    View emptyLayout;

    /**
     * moduleDao and moduleBean are assigned in setupViews and must be set before loadModules runs,
     * because its IO-thread query uses them.
     */
    private ModuleDao moduleDao;
    private ModuleBean moduleBean;
    private AppListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.branoro.connect.R.layout.fragment_app_store, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The type must be read before setupViews, because the adapter mode and the top padding
        // depend on it. getArguments() must be non-null, which newInstance guarantees.
        type = getArguments().getInt(KEY_TYPE);
        setupViews();
    }

    /**
     * Assigned in setupViews and used by showModules to toggle list visibility against the empty
     * layout.
     */
    RecyclerView recyclerView;

    void setupViews() {
        moduleDao = ModuleDao.getInstance(getContext());
        moduleBean = ModuleBean.getInstance(getContext());

        recyclerView = mRefreshLayout.getRefreshableView();
        // Passes true only in favorites mode.
        adapter = new AppListAdapter(type == TYPE_FAVORITE);
        adapter.setOnItemClickListener(this);

        // setting for default
        if (type != TYPE_FAVORITE) {
            // Only the default list gets a 5dp top inset, converted to pixels for the current
            // screen density; the favorites list keeps zero padding.
            recyclerView.setPadding(0, ScreenUtil.dip2px(getContext(), 5), 0, 0);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // With change animations off, item-change notifications redraw a row in place instead of
        // cross-fading it.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // The first drawable is the divider and the second is the item selector, both handed to
        // the group divider decoration.
        recyclerView.addItemDecoration(new GroupDividerItemDecoration(ContextCompat.getDrawable(getContext(), R.drawable.mc_recyclerview_divider), ContextCompat.getDrawable(getContext(), R.drawable.selector_list_item)));
        recyclerView.setAdapter(adapter);

        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // A pull only asks for widgets. The spinner stops later, when some reload reaches
                // showModules.
                moduleBean.getWidgets();
            }
        });
        // The first load runs without fixState.
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        // update right now
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshModuleProgressEvent event) {
        // Progress goes straight to the adapter without re-querying the database.
        adapter.updateModuleProgress(event);
    }


    /**
     * A plain reload, without the state repair that loadModules(true) performs.
     */
    void loadData() {
        loadModules(false);
    }

    /**
     * Builds a one-shot Observable that runs on the IO scheduler and delivers its list on the main
     * thread. bindUntilEvent(DESTROY_VIEW) disposes it when the view is torn down, so showModules
     * is not reached after that point. Errors are only logged.
     */
    void loadModules(final boolean refresh) {
        Observable.create(new ObservableOnSubscribe<List<ModuleInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ModuleInfo>> e) throws Exception {
                if (refresh) {
                    // The state repair runs before the query, so the list reflects the repaired
                    // state.
                    moduleBean.fixState();
                }

                // Emits exactly one list and then completes.
                e.onNext(moduleDao.queryForEffective());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<ModuleInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe(new Consumer<List<ModuleInfo>>() {
                    @Override
                    public void accept(@NonNull List<ModuleInfo> modules) throws Exception {
                        showModules(modules);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    void showModules(List<ModuleInfo> data) {
        // A null refresh layout means the views are no longer bound, so nothing is touched.
        if (mRefreshLayout != null) {
            // Stops the refresh spinner whether or not any data came back.
            mRefreshLayout.onRefreshComplete();
            // With a null or empty list, only the empty layout is shown and the adapter keeps
            // whatever it held before.
            if (data == null || data.isEmpty()) {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                adapter.setModules(data);
            }
        }
    }

    @Override
    public void onItemClick(View v, final ModuleInfo module) {
        // Only the row button id gets special handling. A click on any other view opens the
        // module's detail screen.
        switch (v.getId()) {
            case com.branoro.connect.R.id.button:
                // A busy module only shows a toast, and no action is started.
                if (module.isBusy()) {
                    ToastBean.getInstance().showToast(com.branoro.connect.R.string.app_installing);
                } else {
                    // A module that is not yet a favorite is added to favorites, behind the Wi-Fi
                    // confirmation.
                    if (!module.isFavorite()) {
                        confirmWifiThen(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                moduleBean.addFavorite(module);
                            }
                        });
                    } else {
                        if (module.getState() == 3) {// open module
                            // The module opens only when ModuleUIHelper.filter returns true for
                            // it.
                            if (ModuleUIHelper.filter(getActivity(), module)) {
                                ModuleUIHelper.openModule(getActivity(), module);
                            }
                        } else { // install or update
                            // Any other state of a favorite module triggers moduleBean.update,
                            // behind the same Wi-Fi check.
                            confirmWifiThen(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    moduleBean.update(module);
                                }
                            });
                        }
                    }
                }
                break;
            default:
                ModuleDetailActivity.start(getContext(), module);
                break;
        }
    }

    /**
     * On Wi-Fi the callback runs at once with a null dialog and which = 0, so callers must not
     * rely on either argument. Otherwise a dialog fragment is shown whose positive button runs the
     * same callback and whose negative button dismisses it without any action.
     */
    private void confirmWifiThen(@android.support.annotation.NonNull final DialogInterface.OnClickListener ok) {
        if (SystemUtil.isWifiConnected(getContext())) {
            ok.onClick(null, 0);
        } else {
            McDialogFragment.newInstance(new AlertDialog.Builder(getContext())
                    .setTitle(com.branoro.connect.R.string.dialog_alert_title)
                    .setMessage(com.branoro.connect.R.string.no_wifi_download_tips)
                    .setNegativeButton(com.melletix.k9.R.string.cancel, null)
                    .setPositiveButton(com.branoro.wrap.R.string.download, ok)
                    .create())
                    .showDialog(getFragmentManager());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        // Reloads with refresh = true, so moduleBean.fixState() runs on the IO thread before the
        // query.
        loadModules(true);
    }
}
