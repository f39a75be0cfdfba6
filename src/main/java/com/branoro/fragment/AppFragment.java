/*
 * Shows a banner and a four-column grid of the user's favorite modules read from the local module
 * database, followed by footer cells whose click opens the app store. loadFavorites reads the
 * favorites on an io thread, optionally running fixState first, and hands them to
 * onFavoritesLoaded, which fills the grid and three seconds later may call syncBadges. syncBadges
 * and the task-count event fetch per-module task counts through ModuleTaskCountTransformer, store
 * them in the DAO, update tiles and post a sticky total. EventBus events reload or adjust edit
 * mode, deferring the reload to onResume when the fragment is not resumed. The manage button
 * toggles drag-to-reorder mode and saves the order on exit.
 */
package com.branoro.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.branoro.activity.AppStoreActivity;
import com.branoro.adapter.FavoriteGridAdapter;
import com.branoro.adapter.FooterAdapter;
import com.branoro.adapter.holder.AppGridHolder;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.common.sdk.log.MLog;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.adapter.MergeAdapter;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.event.RefreshAppBadgeEvent;
import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Page;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.widget.GridDividerDecoration;
import com.branoro.widget.banner.BannerViewOne;
import com.branoro.widget.banner.BannerViewOneAdapter;
import com.branoro.widget.itemtouch.SimpleItemTouchHelperCallback;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 工作台
 */
public class AppFragment extends McBaseFragment {

    /**
     * Grid column count, shared by the layout manager, the divider decoration and the footer
     * padding calculation.
     */
    private static final int SPAN_COUNT = 4;

    /**
     * Stays null until initViews runs, so setUserVisibleHint uses it to tell whether the views
     * exist yet.
     */
    ModuleBean moduleBean;
    ModuleDao moduleDao;
    PluginBean pluginBean;

    @BindView(R.id.appbar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.bv_main)
    BannerViewOne bv_main;
    @BindView(R.id.pull_refresh_layout)
    PullToRefreshRecyclerView pullRefreshLayout;
    @BindView(R.id.ll_bv_guide)
    LinearLayout ll_bv_guide;
    @BindView(R.id.btn_add)
    TextView manageButton;

    RecyclerView recyclerView;
    private FavoriteGridAdapter favoriteAdapter;
    private MergeAdapter mergeAdapter;
    private ItemTouchHelper itemTouchHelper;

    BannerViewOneAdapter bannerAdapter;
    /**
     * Read by the drag callback's isDragEnabled, so dragging works only while this is true.
     */
    private boolean inManageMode;
    private boolean loading;
    private FooterAdapter.FooterViewAdapter footerAdapter;
    private boolean showAppstoreTips;
    /**
     * Set when a reload-worthy event arrives while the fragment is not resumed; onResume consumes
     * it.
     */
    private boolean needsReload = false;
    /**
     * Guards the one-time home page request and delayed widget request on the first visible hint.
     */
    private boolean firstLoad = true;
    /**
     * When true, the next loadFavorites runs moduleBean.fixState before querying; starts true and
     * is set again on DownloadInterruption.
     */
    private boolean needsFavoritesReload = true;
    /**
     * Starts true and is set again on pull-to-refresh; the delayed check in onFavoritesLoaded
     * clears it before syncing, so one flag set yields one badge sync.
     */
    private boolean needsBadgeSync = true;
    /**
     * Remembers a visible hint that arrived before the views were built, so initViews can replay
     * it.
     */
    private boolean pendingVisibleHint = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app, container, false);
        // Fills the @BindView fields through AppFragment_ViewBinding; initViews depends on them,
        // so this must come first.
        ButterKnife.bind(this, view);
        View manageBtn = view.findViewById(R.id.btn_add);
        manageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the clicked view so onManageClick can change its label between "save" and
                // "manage".
                onManageClick(v);
            }
        });
        initViews();
        return view;
    }

    private void initViews() {
        moduleBean = ModuleBean.getInstance(getContext());
        moduleDao = ModuleDao.getInstance(getContext());
        pluginBean = PluginBean.getInstance(getContext());

        favoriteAdapter = new FavoriteGridAdapter(getContext());

        // Sets the app bar's target elevation to zero.
        appBarLayout.setTargetElevation(0);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //下拉刷新只在主界面生效
                if (Math.abs(verticalOffset) == 0 && !favoriteAdapter.isEditMode()) {
                    pullRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    pullRefreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
                }
            }
        });

        // The grid lives inside the pull-to-refresh wrapper, so every RecyclerView setting below
        // goes to its inner view.
        recyclerView = pullRefreshLayout.getRefreshableView();
        recyclerView.setBackgroundResource(com.branoro.R.color.white);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turning off change animations makes frequent notifyItemChanged-style updates, such as
        // progress or badge counts, redraw in place without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        pullRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // The manage button stays hidden until onFavoritesLoaded or the refresh-fail event
                // shows it again; the refresh spinner is stopped in onFavoritesLoaded, not here.
                manageButton.setVisibility(View.INVISIBLE);
                if (favoriteAdapter.isEditMode()) {
                    favoriteAdapter.setEditMode(false);
                }
                moduleBean.getWidgets();
                // Flags a badge sync for the next time the favorites finish loading.
                needsBadgeSync = true;
            }
        });

        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);

        // Dragging is tied to manage mode instead of being always on.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(favoriteAdapter) {
            @Override
            public boolean isDragEnabled() {
                return AppFragment.this.inManageMode;
            }
        };
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        recyclerView.addItemDecoration(new GridDividerDecoration(SPAN_COUNT,
                ContextCompat.getDrawable(getContext(), com.branoro.R.drawable.mc_recyclerview_divider)));
        recyclerView.setLayoutManager(layoutManager);
        // The footer view is wrapped in a FooterViewAdapter; its click opens the app store.
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout
                .view_adapter_app_grid_add, recyclerView, false);
        footerAdapter = new FooterAdapter.FooterViewAdapter(footerView);
        footerAdapter.setOnItemClickListener(new FooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                AppStoreActivity.start(getContext());
            }
        });
        // Favorites come first, then the footer cells, as one adapter.
        mergeAdapter = new MergeAdapter(favoriteAdapter, footerAdapter);
        recyclerView.setAdapter(mergeAdapter);
        favoriteAdapter.setOnDataChangeListener(new FavoriteGridAdapter.OnDataChangeListener() {
            @Override
            public void onChange(List<ModuleInfo> modules) {
                // Pads the last grid row: with 5 favorites, listCount is 6, 6 % 4 = 2, so
                // footerCount = 4 − 2 = 2; with 7 favorites, 8 % 4 = 0 gives 0.
                int listCount = modules.size() + 1;
                int itemCount = listCount % SPAN_COUNT;
                int footerCount = itemCount == 0 ? 0 : SPAN_COUNT - itemCount;
                footerAdapter.setFooterCount(footerCount);
            }
        });

        favoriteAdapter.setOnItemClickListener(new FavoriteGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ModuleInfo module) {
                // Tapping the delete icon asks for confirmation; a tap on any other part of the
                // tile opens the module.
                switch (view.getId()) {
                    case R.id.del_iv:
                        ModuleUIHelper.showDeleteConfirmDialog(getActivity(), module);
                        break;
                    default:
                        ModuleUIHelper.handleModuleClick(getActivity(), module);
                        break;
                }
            }
        });

        favoriteAdapter.setOnItemLongClickListener(new FavoriteGridAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(AppGridHolder holder) {
                // A long press enters edit mode by simulating a manage-button click; it does
                // nothing if already editing or while a long-running task exists.
                if (!favoriteAdapter.isEditMode()) {
                    // 长时任务处于待操作、操作中，不允许切换到编辑状态
                    if (moduleBean.hasLongTimeTask()) {
                        return;
                    }
                    manageButton.performClick();
                }
            }
        });

        // The banner starts with one local placeholder image; loadHomePage later replaces the
        // items with advertisements.
        bv_main.initial(10000);
        bv_main.setOvalLayout(ll_bv_guide, R.layout.view_banner_item, R.id.banner_item_v, R.drawable.banner_focused_bg, R.drawable.banner_normal_bg);
        bannerAdapter = new BannerViewOneAdapter(null);
        BannerViewOneAdapter.BannerItem item = new BannerViewOneAdapter.BannerItem();
        item.backgroundResId = R.drawable.apps_banner;
        bannerAdapter.setItems(Collections.singletonList(item));
        bv_main.setMyOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // The tag holds the BannerItem built in
                                             // buildBannerItems, where title is the media link and
                                             // extra the media type; items without a title do
                                             // nothing.
                                             if (v.getTag() != null) {
                                                 BannerViewOneAdapter.BannerItem bannerItem = (BannerViewOneAdapter.BannerItem) v.getTag();
                                                 switch (bannerItem.extra) {
                                                     case 2:
                                                         // For type 2, linkUrl is parsed as JSON and stored
                                                         // as plugin extras before launching with From.MAIN;
                                                         // a parse failure is only printed and the launch
                                                         // still happens.
                                                         if (!TextUtils.isEmpty(bannerItem.title)) {
                                                             if (!TextUtils.isEmpty(bannerItem.linkUrl)) {
                                                                 try {
                                                                     JSONObject extras = new JSONObject(bannerItem.linkUrl);
                                                                     pluginBean.setExtras(extras);
                                                                 } catch (Exception e) {
                                                                     e.printStackTrace();
                                                                 }
                                                             }
                                                             WebHelper.intent(mContext).identifier(bannerItem.title).from(From.MAIN).userAgent(UserAgentType.AppStore).start();
                                                         }
                                                         break;
                                                     default:
                                                         if (!TextUtils.isEmpty(bannerItem.title)) {
                                                             if (TextUtils.isEmpty(bannerItem.description)) {
                                                                 // Writes the default label back into the item, so
                                                                 // later taps reuse it as the page title.
                                                                 bannerItem.description = "广告";
                                                             }
                                                             WebHelper.intent(mActivity).identifier(bannerItem.title).from(From.WEB).userAgent(UserAgentType.AppStore).title(bannerItem.description).start();
                                                         }
                                                         break;
                                                 }
                                             }
                                         }
                                     }
        );
        bannerAdapter.bindBanner(bv_main);
        loadFavorites();
        // Replays a visible hint that returned early because moduleBean was still null at that
        // time.
        if (pendingVisibleHint) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a reload that an event deferred while the fragment was paused.
        if (needsReload) {
            loadFavorites();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && moduleBean == null && firstLoad) {
            pendingVisibleHint = true;
        }
        if (!isVisibleToUser || moduleBean == null) {
            return;
        }
        // On the first visible call only: request the home page and, after 300 ms, the widgets.
        if (firstLoad) {
            firstLoad = false;
            loadHomePage();
            // 首次显示时延时300毫秒刷新顶部模块
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moduleBean.getWidgets();
                }
            }, 300);
        }
        // Checked on every visible call; once the tips dialog is shown, the config key is stored
        // as true so it will not show again.
        showAppstoreTips = !ConfigBean.getInstance().getBoolean("user_first_login");
        if (showAppstoreTips) {
            ModuleUIHelper.showAppstoreTipsDialog(getActivity());
            showAppstoreTips = false;
            ConfigBean.getInstance().config("user_first_login", true, true);
        }
    }

    /**
     * 请求首页信息
     */
    void loadHomePage() {
        // Runs on io with the Retry transformer and stops at DESTROY_VIEW, so no callbacks reach a
        // destroyed view; failures are logged without a toast.
        MapSDK.provideMapRestClient(getContext())
                .getHomePage()
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result<Page>>())
                .compose(this.<Result<Page>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result<Page>>() {
                    @Override
                    public void onSuccess(Result<Page> result) throws Exception {
                        showAdvertisement(result.getData().getAdvertisement());
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                    }

                    @Override
                    public boolean showToast(Throwable t) {
                        return false;
                    }
                });
    }

    private void loadFavorites() {
        // Cleared before loading so an event arriving during the load can set it again.
        needsReload = false;
        // Emits the favorite list once and completes; fixState runs first only when
        // needsFavoritesReload is set, and that flag is cleared on the io thread.
        Flowable.create(new FlowableOnSubscribe<List<ModuleInfo>>() {
            @Override
            public void subscribe(FlowableEmitter<List<ModuleInfo>> emitter) throws Exception {
                if (needsFavoritesReload) {
                    moduleBean.fixState();
                    needsFavoritesReload = false;
                }
                emitter.onNext(moduleDao.queryForFavorite());
                emitter.onComplete();
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io())
                .compose(this.<List<ModuleInfo>>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ModuleInfo>>() {
                    @Override
                    public void accept(List<ModuleInfo> modules) throws Exception {
                        MLog.i("moduleBean list.size()" + modules.size());
                        onFavoritesLoaded(modules);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * 工作台右上角“保存”，“管理”点击事件
     */
    private void onManageClick(View view) {
        // Leaving edit mode re-enables refresh, shows the footer and saves the order by
        // identifiers, skipping the save when the list is empty.
        if (favoriteAdapter.isEditMode()) {
            inManageMode = false;
            pullRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            favoriteAdapter.setEditMode(false);
            ((TextView) view).setText(R.string.label_app_manage);
            footerAdapter.setVisible(true);
            if (!favoriteAdapter.getModules().isEmpty()) {
                moduleBean.updateSort(favoriteAdapter.getModuleIdentifiers());
            }
        } else {
            // Entering edit mode turns drag on via inManageMode, disables pull-to-refresh, hides
            // the footer and relabels the button "save".
            inManageMode = true;
            pullRefreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
            favoriteAdapter.setEditMode(true);
            ((TextView) view).setText(R.string.save);
            footerAdapter.setVisible(false);
        }
    }

    /**
     * Also ends the pull-to-refresh spinner and re-shows the manage button hidden by onRefresh.
     */
    private void onFavoritesLoaded(List<ModuleInfo> modules) {
        MLog.i("Module Count:" + (modules == null ? 0 : modules.size()));
        loading = false;
        manageButton.setVisibility(View.VISIBLE);
        pullRefreshLayout.onRefreshComplete();
        favoriteAdapter.setModules(modules);
        // After 3000 ms a badge sync runs only if needsBadgeSync is still set, so repeated loads
        // within that window sync at most once per flag.
        CommonApplication.getApp().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (needsBadgeSync) {
                    needsBadgeSync = false;
                    syncBadges();
                }
            }
        }, 3000);
    }

    private void showAdvertisement(Page.Advertisement advertisement) {
        // A missing advertisement leaves the current banner items unchanged.
        if (advertisement != null) {
            List<BannerViewOneAdapter.BannerItem> items = buildBannerItems(advertisement);
            bannerAdapter.setItems(items);
            favoriteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one banner item per media entry; every item shares the advertisement's title as its
     * description.
     */
    private List<BannerViewOneAdapter.BannerItem> buildBannerItems(@NonNull Page.Advertisement advertisement) {
        List<BannerViewOneAdapter.BannerItem> items = new ArrayList<BannerViewOneAdapter.BannerItem>();
        for (Page.Media item : advertisement.getMedias()) {
            BannerViewOneAdapter.BannerItem bannerItem = new BannerViewOneAdapter.BannerItem();
            bannerItem.url = item.getUrl();
            bannerItem.title = item.getLink();
            bannerItem.extra = item.getType();
            bannerItem.description = advertisement.getTitle();
            items.add(bannerItem);
        }
        return items;
    }

    /**
     * 模块刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MdEvent.RefreshModuleEvent event) {
        MLog.i("moduleBean isResumed():" + isResumed());
        // Reloads now when resumed, otherwise defers the reload to onResume.
        if (isResumed()) {
            loadFavorites();
        } else {
            needsReload = true;
        }
    }

    /**
     * 模块列表刷新失败
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        // A failed refresh still reloads from the database so the grid shows what is stored
        // locally.
        loading = false;
        manageButton.setVisibility(View.VISIBLE);
        loadFavorites();
    }

    /**
     * 模块列表刷新进度
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshModuleProgressEvent event) {
        int state = event.getState();
        // When the progress state equals 5 during editing, edit mode is dropped without calling
        // updateSort, so the current drag order is not saved.
        if (state == 5 && favoriteAdapter.isEditMode()) {
            favoriteAdapter.setEditMode(false);
            inManageMode = false;
            manageButton.setText(R.string.label_app_manage);
            footerAdapter.setVisible(true);
        }
        // 长时任务处于待操作、操作中，不允许切换到编辑状态
        if (moduleBean.hasLongTimeTask()) {
            manageButton.setVisibility(View.INVISIBLE);
            pullRefreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            manageButton.setVisibility(View.VISIBLE);
            if (!favoriteAdapter.isEditMode()) {
                pullRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
        favoriteAdapter.updateModuleProgress(event);
    }

    /**
     * 响应任务数量改变事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final RefreshModuleTaskCountEvent event) {
        // Looks up the event's module in the current grid list on an io thread; if it is not
        // there, the stream is empty and nothing is updated.
        Observable.just(event.getIdentifier())
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<ModuleInfo>>() {
                    @Override
                    public ObservableSource<ModuleInfo> apply(String identifier) throws Exception {
                        ModuleInfo moduleInfo = null;
                        List<ModuleInfo> modules = favoriteAdapter.getModules();
                        for (ModuleInfo info : modules) {
                            if (TextUtils.equals(info.getIdentifier(), identifier)) {
                                moduleInfo = info;
                                break;
                            }
                        }
                        return moduleInfo == null ? Observable.<ModuleInfo>empty() : Observable.just(moduleInfo);
                    }
                }).compose(new ModuleTaskCountTransformer())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        // Persists the fetched count on the io thread before switching to the main
                        // thread.
                        moduleDao.updateBadgeCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount());
                    }
                }).compose(this.<ModuleInfo>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        // The total is summed over every module now in the grid, e.g. counts 2, 0
                        // and 3 post a sticky event with 5.
                        favoriteAdapter.notifyTaskCountChanged(event.getIdentifier(), moduleInfo.getTaskCount());
                        // 工作台任务数量发生改变事件
                        int taskCount = 0;
                        List<ModuleInfo> modules = favoriteAdapter.getModules();
                        for (ModuleInfo info : modules) {
                            taskCount += info.getTaskCount();
                        }
                        EventBus.getDefault().postSticky(new RefreshAppBadgeEvent(taskCount));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadInterruption event) {
        // Marks fixState to run on the next load, then reloads now or on resume.
        needsFavoritesReload = true;
        if (isResumed()) {
            loadFavorites();
        } else {
            needsReload = true;
        }
    }

    /**
     * Fetches a count for every grid module that has a task-count URL, updating the DAO and each
     * tile as results arrive. toList waits for all requests, so the posted total sums only modules
     * whose request succeeded: if A returns 2 and B fails, the total is 2.
     */
    private void syncBadges() {
        Observable.fromIterable(favoriteAdapter.getModules())
                .subscribeOn(Schedulers.io())
                .compose(new ModuleTaskCountTransformer())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo moduleInfo) throws Exception {
                        moduleDao.updateBadgeCount(moduleInfo.getIdentifier(), moduleInfo.getTaskCount());
                    }
                }).compose(this.<ModuleInfo>bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ModuleInfo>() {
                    @Override
                    public void accept(ModuleInfo info) throws Exception {
                        favoriteAdapter.notifyTaskCountChanged(info.getIdentifier(), info.getTaskCount());
                    }
                })
                .toList()
                .subscribe(new Consumer<List<ModuleInfo>>() {
                    @Override
                    public void accept(List<ModuleInfo> moduleInfos) throws Exception {
                        // 工作台任务数量发生改变事件
                        int taskCount = 0;
                        for (ModuleInfo info : moduleInfos) {
                            taskCount += info.getTaskCount();
                        }
                        EventBus.getDefault().postSticky(new RefreshAppBadgeEvent(taskCount));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        MLog.e(throwable);
                    }
                });
    }

    /**
     * Drops null modules and modules without a task-count URL, then fetches each count. Because
     * flatMap runs the requests concurrently, results may arrive out of input order.
     */
    private class ModuleTaskCountTransformer implements ObservableTransformer<ModuleInfo, ModuleInfo> {

        @Override
        public ObservableSource<ModuleInfo> apply(Observable<ModuleInfo> upstream) {
            return upstream.filter(new Predicate<ModuleInfo>() {
                @Override
                public boolean test(ModuleInfo moduleInfo) throws Exception {
                    return moduleInfo != null && !TextUtils.isEmpty(moduleInfo.getTaskCountUrl());
                }
            }).flatMap(new Function<ModuleInfo, ObservableSource<ModuleInfo>>() {
                @Override
                public ObservableSource<ModuleInfo> apply(final ModuleInfo moduleInfo) throws Exception {
                    // The token is joined with '&', so the stored URL must already carry a '?'
                    // query.
                    String url = moduleInfo.getTaskCountUrl() + "&accessToken=" + MapSDK.getAccessToken();
                    return MapSDK.provideMapRestClient(getContext()).getFromUrl(url)
                            .filter(new Predicate<Result>() {
                                @Override
                                public boolean test(Result result) throws Exception {
                                    MLog.i("GetTaskCount:" + result);
                                    return result != null && result.isSuccess();
                                }
                            }).map(new Function<Result, ModuleInfo>() {
                                @Override
                                public ModuleInfo apply(Result result) throws Exception {
                                    JSONObject obj = new JSONObject(result.getData().toString());
                                    int count = obj.optInt("count");
                                    // Updates the same ModuleInfo object held by the adapter, then
                                    // emits it.
                                    moduleInfo.setTaskCount(count);
                                    return moduleInfo;
                                }
                            }).onErrorResumeNext(new Function<Throwable, ObservableSource<ModuleInfo>>() {
                                @Override
                                public ObservableSource<ModuleInfo> apply(Throwable throwable) throws Exception {
                                    MLog.e(throwable);
                                    return Observable.<ModuleInfo>empty();
                                }
                            });
                }
            });
        }
    }
}
