/*
 * Detail screen for one module passed in as a parcelable extra. It shows the icon, name, size,
 * version and summary, a score and comment count, snapshot images and a progress button whose
 * label follows the module's state. updateData fetches the score and comment count; when that call
 * ends it refreshes the view and then fetches the snapshots. EventBus handlers refetch on module
 * change or failure and drive the button from progress events. The isUpdating flag stops
 * refreshView from overwriting the button during a download, and a rating dialog and the comment
 * screen feed changes back into the score and count.
 */
package com.branoro.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.branoro.adapter.AppSnapshotAdapter;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.StorageUtils;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.widget.ProgressButton;
import com.branoro.connect.R;
import com.branoro.fragment.McDialogFragment;
import com.branoro.glide.GlideUtil;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.event.DownloadInterruption;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.CommentAndScore;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.map.sdk.rest.result.Snapshot;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用详情界面
 */

public class ModuleDetailActivity extends McBaseActivity {
    /**
     * Request code for the comment screen; onActivityResult acts only on this code.
     */
    public static final int REQUEST_CODE = 101;
    /**
     * Result extra that carries the comment count back from the comment screen.
     */
    public static final String COMMENT_COUNT = "count";
    /**
     * Extra key used by start to put the module and by onCreate to read it.
     */
    public static final String MODULE_EXTRA = "module";
    @BindView(R.id.app_icon)
    ImageView app_icon;

    @BindView(R.id.app_name)
    TextView app_name;

    @BindView(R.id.app_version)
    TextView app_version;

    @BindView(R.id.app_info)
    TextView app_info;

    @BindView(R.id.app_size)
    TextView app_size;

    @BindView(R.id.progress_button)
    ProgressButton progressButton;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.app_score)
    TextView appScore;

    @BindView(R.id.app_score_bar)
    RatingBar appScoreBar;

    @BindView(R.id.app_comment_count)
    TextView appCommentCount;

    /**
     * Module read from the intent; progress and interruption events change its state in place.
     */
    private ModuleInfo module;
    private AppSnapshotAdapter mAdapter;
    private ModuleBean moduleBean;

    /**
     * Set by updateData's success callback and shown by refreshView.
     */
    private int score;
    private int commentNum;
    /**
     * True from a state-5 progress event until a state-2 event or a download interruption; while
     * true, refreshView leaves the button alone.
     */
    private boolean isUpdating;

    /**
     * Starts this screen for the given module; the module travels as a parcelable extra.
     */
    public static void start(Context context, ModuleInfo module) {
        Intent starter = new Intent(context, ModuleDetailActivity.class);
        starter.putExtra(MODULE_EXTRA, module);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_detail);
        ButterKnife.bind(this);
        module = getIntent().getParcelableExtra(MODULE_EXTRA);
        afterViews();
    }

    private void afterViews() {
        moduleBean = ModuleBean.getInstance(this);
        getCustomActionBar().setTitle(getString(R.string.module_detail_title));
        getCustomActionBar().showBottomLine(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Snapshots scroll sideways in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // 快速滑动时不显示图片，优化滑动效果
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideUtil.resume();
                } else {
                    GlideUtil.pause();
                }
            }
        });
        tintRatingBar(appScoreBar);
        progressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickProgressButton();
            }
        });
        findViewById(R.id.app_score_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickMark();
                    }
                });
        findViewById(R.id.app_comment_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickComment();
                    }
                });

        updateData();
    }

    /**
     * 获取评分评论数据
     */
    private void updateData() {
        // Shows loading on subscribe and retries through Retry. doOnTerminate runs on success or
        // error, so the view is always refreshed, with the last stored score if the call fails,
        // and snapshots are requested only after this call ends. The binding ends the call when
        // the activity is destroyed.
        MapSDK.provideMapRestClient(this).getCommentAndScore(module.getIdentifier()).subscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                showLoading();

            }
        }).compose(new Retry<Result<CommentAndScore>>()).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(new Action() {
            @Override
            public void run() throws Exception {
                hideLoading();
                refreshView();
                getSnapshot();
            }
        }).compose(this.<Result<CommentAndScore>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new MapObserver<Result<CommentAndScore>>() {
                    @Override
                    public void onSuccess(Result<CommentAndScore> result) throws Exception {
                        // Only stored here; the screen shows these values through refreshView.
                        commentNum = result.getData().getCommentNum();
                        score = result.getData().getScore();
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        MLog.e(error);
                    }
                });
    }

    /**
     * 获取图片url
     */
    private void getSnapshot() {
        // Snapshots are looked up by module identifier and version, retried, and shown on the main
        // thread; the call stops on destroy.
        MapSDK.provideMapRestClient(this).getSnapshots(module.getIdentifier(), module.getVersion())
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result<List<Snapshot>>>())
                .compose(this.<Result<List<Snapshot>>>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new MapObserver<Result<List<Snapshot>>>() {
            @Override
            public void onSuccess(Result<List<Snapshot>> result) throws Exception {
                refreshSnapshot(result.getData());
            }

            @Override
            public void onFailed(Throwable error) {
                MLog.e(error);
            }
        });
    }

    /**
     * 进度按钮点击监听,添加,打开等
     */
    void clickProgressButton() {
        // While the module is busy only a toast is shown. Otherwise a module not yet added is
        // added as a favorite, state 3 opens it if ModuleUIHelper.filter allows, and any other
        // state starts an update.
        if (module.isBusy()) {
            ToastBean.getInstance().showToast(R.string.app_installing);
        } else {
            // 未添加
            if (!module.isFavorite()) {
                moduleBean.addFavorite(module);
            } else if (module.getState() == 3) {
                // 已下载 打开模块
                if (ModuleUIHelper.filter(this, module)) {
                    ModuleUIHelper.openModule(this, module);
                }
            } else {
                // 更新
                moduleBean.update(module);
            }
        }
    }

    private void refreshSnapshot(List<Snapshot> snapshotList) {
        // A new adapter is made on each non-empty result, and the list becomes visible; an empty
        // result hides the list.
        if (snapshotList.size() > 0) {
            // 设置了Adapter就表示显示
            mAdapter = new AppSnapshotAdapter();
            mAdapter.setOnItemClickListener(new AppSnapshotAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(String[] data, int position) {
                    // Opens the image viewer with all snapshot urls and the index of the tapped
                    // one.
                    Intent intent = new Intent(context, PicViewerActivity.class);
                    intent.putExtra("urls", data);
                    intent.putExtra("url_pos", position);
                    startActivity(intent);
                }
            });
            recyclerView.setAdapter(mAdapter);
            mAdapter.setSnapshots(snapshotList);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void refreshView() {

        // Module fields are shown only when a module is present; the score and comment count below
        // are shown either way.
        if (module != null) {
            progressButton.setEnabled(true);
            Glide.with(this)
                    .load(URL.getDownloadUrl(module.getIcon()))
                    .placeholder(com.branoro.wrap.R.drawable.appicon)
                    .dontAnimate()
                    .fitCenter()
                    .into(app_icon);
            app_name.setText(module.getName());
            // The size is multiplied by 1000 before formatting, e.g. 2048 becomes 2048000 passed
            // to StorageUtils.size.
            app_size.setText(getString(R.string.app_size_format, StorageUtils.size(module.getSize() * 1000)));
            app_version.setText(getString(R.string.app_version_format, module.getVersion()));

            if (TextUtils.isEmpty(module.getSummary())) {
                app_info.setText(getString(R.string.mc_no_des));
            } else {
                app_info.setText(module.getSummary());
            }

            // Label by state: not added shows add; 2 shows install at 100; 3 shows open if the
            // module exists, else download; 6 shows waiting at 0; anything else shows update.
            if (!isUpdating) {
                // 未添加
                if (!module.isFavorite()) {
                    progressButton.setState(0);
                    progressButton.setCurrentText(R.string.add_app);
                } else if (module.getState() == 2) {
                    // 下载完成
                    progressButton.setProgress(100);
                    progressButton.setCurrentText(R.string.install_app);
                } else if (module.getState() == 3) {
                    // 已安装则显示打开
                    if (ModuleBean.getInstance(progressButton.getContext()).isExits(module)) {
                        progressButton.setState(3);
                        progressButton.setCurrentText(R.string.open_app);
                    } else {
                        // 应用不存在
                        progressButton.setState(0);
                        progressButton.setCurrentText(com.branoro.wrap.R.string.download);
                    }
                } else if (module.getState() == 6) {
                    // 等待下载
                    progressButton.setProgress(0);
                    progressButton.setCurrentText(R.string.waiting);
                } else {
                    // 更新
                    progressButton.setState(0);
                    progressButton.setCurrentText(R.string.to_update);
                }
            }
        }
        // The integer score fills both the text and the star rating.
        appScore.setText(String.format("%d分", score));
        appScoreBar.setRating(score);
        appCommentCount.setText(String.format("%d条", commentNum));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        // Refetches only when both modules are present and their identifiers match.
        if (event.getModule() != null && module != null) {
            if (event.getModule().getIdentifier().equals(module.getIdentifier())) {
                updateData();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        // A failure for this module also refetches, so the button returns to the state the server
        // reports.
        if (event.getModule() != null && module != null) {
            if (event.getModule().getIdentifier().equals(module.getIdentifier())) {
                updateData();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshModuleProgressEvent event) {
        // For this module the event's state is copied into it and its display type is capped at 2,
        // e.g. 4 becomes 2 and 1 stays 1; the button then shows progress for 5, installing for 2,
        // open for 3 and waiting for 6, and add otherwise.
        if (TextUtils.equals(event.getModuleId(), module.getIdentifier())) {
            module.setState(event.getState());
            module.setDisplayType(Math.min(2, module.getDisplayType()));
            if (event.getState() == 5) {
                // Marks a download in progress so a refreshView run meanwhile does not reset the
                // button.
                isUpdating = true;
                progressButton.setCurrentText(R.string.downloading);
                progressButton.setProgress(event.getProgress());
            } else if (event.getState() == 2) {
                isUpdating = false;
                progressButton.setProgress(100);
                progressButton.setCurrentText(com.branoro.wrap.R.string.installing);
            } else if (event.getState() == 3) {
                progressButton.setState(3);
                progressButton.setCurrentText(com.branoro.wrap.R.string.open);
            } else if (event.getState() == 6) {
                progressButton.setProgress(0);
                progressButton.setCurrentText(R.string.waiting);
            } else {
                progressButton.setState(0);
                progressButton.setCurrentText(com.branoro.wrap.R.string.add);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DownloadInterruption interruption) {
        // Acts only while a download is marked in progress; it resets the button to download and
        // the module state to 1.
        if (isUpdating) {
            isUpdating = false;
            progressButton.setState(0);
            progressButton.setCurrentText(com.branoro.wrap.R.string.download);
            module.setState(1);
        }
    }

    /**
     * 评分点击监听
     */
    void clickMark() {
        // Dialog with a whole-star rating bar whose label follows the rating, e.g. "4.0"; submit
        // truncates the rating to an int and posts it through addScore.
        View view = LayoutInflater.from(this).inflate(R.layout.view_app_score_dialog, null);
        final RatingBar bar = (RatingBar) view.findViewById(R.id.app_score_bar);
        tintRatingBar(bar);
        bar.setStepSize(1);
        final TextView scoreLabel = (TextView) view.findViewById(R.id.label_app_score);
        bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                scoreLabel.setText(getString(R.string.app_score_format, String.valueOf(rating)));
            }
        });
        McDialogFragment dialog = McDialogFragment.newInstance(new AlertDialog.Builder(this)
                .setView(view).setPositiveButton(com.branoro.wrap.R.string.submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addScore((int) bar.getRating());
                        dialog.dismiss();
                    }
                }).setNegativeButton(com.melletix.k9.R.string.cancel, null)
                .create());
        dialog.showDialog(getSupportFragmentManager());
    }

    /**
     * 修改评分icon颜色
     */
    private void tintRatingBar(RatingBar ratingBar) {
        // The progress drawable must be a LayerDrawable with at least three layers; layer 0, the
        // background, is kept and layers 1 and 2 are wrapped and tinted with SRC_IN.
        int color = ContextCompat.getColor(this, R.color.app_star_color);
        LayerDrawable starDrawable = (LayerDrawable) ratingBar.getProgressDrawable();
        Drawable[] drawables = new Drawable[starDrawable.getNumberOfLayers()];
        //背景不做处理
        drawables[0] = starDrawable.getDrawable(0);
        //其余图层着色
        drawables[1] = DrawableCompat.wrap(starDrawable.getDrawable(1));
        drawables[2] = DrawableCompat.wrap(starDrawable.getDrawable(2));
        drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
        drawables[2].setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ratingBar.setProgressDrawable(new LayerDrawable(drawables));
    }

    /**
     * 评论点击监听, 跳转评论页面
     */
    void clickComment() {
        // Opens the comment screen for this module; its result comes back to onActivityResult
        // under REQUEST_CODE.
        AppCommentActivity.startForResult(this, REQUEST_CODE, module.getIdentifier());
    }

    private void addScore(final int score) {
        // Posts the score for this module with retry; on success it shows a toast and calls
        // updateData so the new average is shown, and the call stops on destroy.
        MapSDK.provideMapRestClient(this).addScore(module.getIdentifier(), false, score)
                .subscribeOn(Schedulers.io())
                .compose(new Retry<Result>())
                .compose(this.<Result>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MapObserver<Result>() {
                    @Override
                    public void onSuccess(Result data) throws Exception {
                        ToastBean.getInstance().showToast(com.branoro.R.string.dialog_submit_success);
                        updateData();
                    }

                    @Override
                    public void onFailed(Throwable error) {
                        MLog.e(error);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    // Keeps the larger count, so a lower or missing returned value does not shrink
                    // it, e.g. current 5 with returned 3 stays 5; then the view is refreshed.
                    commentNum = Math.max(commentNum, data.getIntExtra(COMMENT_COUNT, 0));
                    refreshView();
                    break;
                default:
                    break;
            }
        }
    }
}
