/*
 * Shows a plain-text file whose location, title and cache name arrive as intent extras. afterViews
 * sends http and ftp addresses, matched case-insensitively, to downloadTxt and treats anything
 * else as a local file path. downloadTxt checks the network, builds a cache path under the txt
 * folder, starts a download task and displays the file once it completes. display reads the file
 * through ChatUtil and puts the text in the scrolling view, while failures switch to the reload
 * text.
 */
package com.branoro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.connect.R;
import com.branoro.filedownloader.DownloadListenerBase;
import com.branoro.filedownloader.DownloadManager2;
import com.branoro.utils.ChatUtil;
import com.branoro.utils.NetWorkUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.reactivestreams.Subscription;

/**
 * 描述：txt浏览
 */
public class TxtDisplayActivity extends McBaseActivity {

    private String url;

    /**
     * Base name of the cached copy; it becomes "<identifier>.txt" in the txt cache folder.
     */
    private String identifier;

    private String title;

    @BindView(com.branoro.wrap.R.id.content)
    TextView content;

    @BindView(R.id.tv_reload)
    TextView tvReload;

    /**
     * Intent extra keys read in onCreate; callers must use the same strings.
     */
    String TXT_IDENTIFIER = "txt_identifier";
    String TXT_TITLE = "txt_title";
    String TXT_URL = "txt_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_txt_display);
        ButterKnife.bind(this);
        url = getIntent().getStringExtra(TXT_URL);
        identifier = getIntent().getStringExtra(TXT_IDENTIFIER);
        title = getIntent().getStringExtra(TXT_TITLE);
        afterViews();
    }

    private void afterViews() {
        getCustomActionBar().setTitle(title);
        // ScrollingMovementMethod lets the TextView scroll by itself for long files.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        // An empty or missing url leaves the screen blank with nothing loaded.
        if (!TextUtils.isEmpty(url)) {
            final String lowerUrl = this.url.toLowerCase();
            if (isDownloadUrl(lowerUrl)) {
                downloadTxt(url);
            } else {
                display(new File(url));
            }
        }
    }

    private boolean isDownloadUrl(String lowerUrl) {
        return lowerUrl.startsWith("http") || lowerUrl.startsWith("ftp");
    }

    /**
     * The download in progress, if any; set in the subscriber of downloadTxt.
     */
    private BaseDownloadTask mTask;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            // Pauses an unfinished download when the activity goes away.
            mTask.pause();
        }
    }

    private void downloadTxt(final String url) {

        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) throws Exception {
                // Emits one network-availability value and completes; this runs on the io
                // scheduler, since the subscribeOn nearest the source takes effect.
                e.onNext(NetWorkUtil.isNetworkAvailable(context));
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        // Shows the loading indicator when the chain is subscribed; doOnTerminate
                        // below hides it.
                        showLoading(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<Boolean>() {
                    @Override
                    public boolean test(Boolean networkAvailable) throws Exception {
                        // When offline, a toast is shown and the value is dropped, so the chain
                        // completes with no download and doOnTerminate still hides the loading
                        // indicator.
                        if (!networkAvailable) {
                            ToastBean.getInstance().showToast(com.branoro.wrap.R.string.tips_network_fail);
                        }
                        return networkAvailable;
                    }
                }).observeOn(Schedulers.io())
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean ignore) throws Exception {
                        // Creates the txt cache folder on the io thread if it is missing.
                        File dir = new File(URL.CACHE_PATH + "/txt");
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        // A null identifier becomes "null.txt" through string concatenation.
                        File txtFile = new File(dir.getAbsolutePath(), identifier + ".txt");
                        String dirPath = dir.getCanonicalPath() + File.separator;
                        // The trailing separator makes the prefix test exact. An identifier such
                        // as "../x" resolves outside the folder and is rejected, and a sibling
                        // folder such as "txt2" cannot pass as "txt". The exception reaches the
                        // error consumer, which shows the reload text and finishes with
                        // RESULT_CANCELED.
                        if (!txtFile.getCanonicalPath().startsWith(dirPath)) {
                            throw new IllegalArgumentException("Invalid txt identifier: " + identifier);
                        }
                        return txtFile.getAbsolutePath();
                    }
                })
                .compose(this.<String>bindUntilEvent(ActivityEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Hides the loading indicator on completion or error of this chain, which
                        // happens before the download itself finishes.
                        hideLoading();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String path) throws Exception {
                        mTask = DownloadManager2.getInstance().createTask(url, path, new DownloadListenerBase() {
                            @Override
                            protected void completed(BaseDownloadTask task) {
                                super.completed(task);
                                // The task reports completion, but the target file is checked
                                // again; if it is absent, the reload text replaces the content.
                                File file = new File(task.getTargetFilePath());
                                if (file.exists()) {
                                    display(file);
                                } else {
                                    showReload();
                                }
                            }

                            @Override
                            public void error(BaseDownloadTask task, Throwable e) {
                                MLog.e(e);
                                ToastBean.getInstance().showToast(R.string.pdf_connect_timeout);
                                showReload();
                            }
                        }).setSyncCallback(true).setCallbackProgressIgnored();
                        mTask.start();
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        MLog.e(e);
                        showReload();
                        TxtDisplayActivity.this.setResult(Activity.RESULT_CANCELED);
                        TxtDisplayActivity.this.finish();
                    }
                });

    }

    private void display(File file) {
        // The callback parameter named content hides the view field, which is why
        // TxtDisplayActivity.this.content is used for the TextView.
        ChatUtil.displayText(file.getPath(), new ChatUtil.TxtCallback() {
            @Override
            public void onResult(final String content) {
                tvReload.setVisibility(View.GONE);
                TxtDisplayActivity.this.content.setText(content);
            }

            @Override
            public void onError() {
                showReload();
            }
        }, true);
    }

    private void showReload() {
        // Flowable.empty completes at once and observeOn moves that completion to the main thread.
        // Callers on any thread can therefore use this to hide loading, show the reload text and
        // hide the content.
        addDisposable(Flowable.empty().observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();
                        tvReload.setVisibility(View.VISIBLE);
                        content.setVisibility(View.INVISIBLE);
                    }
                }).subscribe());
    }
}
