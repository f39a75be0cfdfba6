/*
 * Shows PDF documents from either a list of URLs passed in the intent or one local file path. With
 * a URL list, each entry is mapped to a cache file on an IO thread and downloaded, and the result
 * is passed to display, which builds a new PDFView inside the container. With a path, display is
 * called directly. The click handlers share page, pdfs and pdfView. Previous and next move through
 * the URL list when there are several URLs, scroll pages within the document when there is one,
 * and wrap around pages of a local file. Download or render failures lead to showReload, and the
 * reload button repeats the last load.
 */
package com.branoro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.MD5Util;
import com.branoro.connect.R;
import com.branoro.filedownloader.DownloadListenerBase;
import com.branoro.filedownloader.DownloadManager2;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.reactivestreams.Subscription;

public class PdfDisplayActivity extends McBaseActivity implements View.OnClickListener {
    public static final int QRC = 1024;
    /**
     * These are the intent extra keys read in onCreate: PDFS holds the URL list, PDF_PATH a local
     * file and PDF_TITLE the action bar title.
     */
    String PDFS = "pdfs";
    String PDF_FROM = "pdf_from";
    String PDF_PATH = "path";
    String PDF_TITLE = "title";

    @BindView(com.branoro.map.R.id.container)
    FrameLayout container;
    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.tv_pageno)
    TextView tv_pageno;
    @BindView(R.id.relayout)
    RelativeLayout relayout;
    @BindView(R.id.bt_next)
    ImageButton bt_next;
    @BindView(R.id.bt_pre)
    ImageButton bt_pre;
    @BindView(R.id.tv_reload)
    View tv_reload;
    ArrayList<String> pdfs;
    String path;
    String title;
    /**
     * One-based position in pdfs of the document being shown; page - 1 is the list index passed to
     * downloadUrl.
     */
    private int page = 1;
    /**
     * A new view is assigned on every showPdf call for an existing file, and it stays null until
     * then, which the click handlers check for.
     */
    private PDFView pdfView;
    /**
     * Latest download task, kept so onDestroy can pause it.
     */
    private BaseDownloadTask mTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_display);
        ButterKnife.bind(this);
        // Extras are read before afterViews because it picks the mode from them, and pdfs takes
        // precedence over path when both are set.
        pdfs = getIntent().getStringArrayListExtra(PDFS);
        path = getIntent().getStringExtra(PDF_PATH);
        title = getIntent().getStringExtra(PDF_TITLE);
        afterViews();
    }

    void afterViews() {
        // Falls back to the other_file string when the title extra is null or empty.
        getCustomActionBar().setTitle(TextUtils.isEmpty(title) ? getString(R.string.other_file) : title);
        if (pdfs != null) {
            tv_pageno.setText(String.valueOf(page));
            tv_amount.setText(String.valueOf(pdfs.size()));
            // Starts with the first URL because page starts at 1, and tv_amount counts URLs, not
            // pages. The list must hold at least one entry or get(0) throws.
            downloadUrl(pdfs.get(page - 1));

        } else if (!TextUtils.isEmpty(path)) {
            // The page count of a local file is filled in later by loadComplete.
            tv_pageno.setText("1");

            display(new File(path));

        } else {
            // With neither extra the activity shows a not-found toast and closes.
            ToastBean.getInstance().showToast(R.string.file_err_not_found);
            finish();

        }

        tv_reload.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        bt_pre.setOnClickListener(this);
    }

    /**
     * Re-fetches entry page - 1 of the URL list, or shows the local file again when no list is set.
     */
    void clickReload() {
        // The reload panel is hidden before retrying, and showReload shows it again if the retry
        // fails.
        relayout.setVisibility(View.GONE);
        if (pdfs != null) {
            downloadUrl(pdfs.get(page - 1));
        } else if (!TextUtils.isEmpty(path)) {
            display(new File(path));
        }
    }

    /**
     * Multi-URL mode stops at the last entry with a toast instead of wrapping, while local-file
     * mode wraps to the first page.
     */
    void clickNext() {
        if (pdfs != null) {
            if (pdfs.size() == 1) {
                if (pdfView != null) {
                    // With one URL the labels are updated by the page change listener registered
                    // in showPdf, not here.
                    pdfView.jumpTo(pdfView.getCurrentPage() + 1);
                }

            } else {
                if (page == pdfs.size()) {
                    ToastBean.getInstance().showToast(R.string.pdf_last_page);

                } else {
                    // Example: with 3 URLs and page 2, page becomes 3 and pdfs.get(2) is
                    // downloaded.
                    page++;
                    tv_pageno.setText(String.valueOf(page));
                    downloadUrl(pdfs.get((page - 1)));
                }
            }

        } else if (pdfView != null) {
            int scrollToPage = pdfView.getCurrentPage() + 1;
            // Example: with 5 pages and current page 4, scrollToPage is 5, which exceeds 4, so it
            // becomes 0 and the label shows 1.
            if (scrollToPage > pdfView.getPageCount() - 1) {
                scrollToPage = 0;
            }
            pdfView.jumpTo(scrollToPage);
            tv_pageno.setText(String.valueOf(scrollToPage + 1));
        }

    }

    /**
     * Mirrors clickNext going backward: multi-URL mode stops at the first entry with a toast, and
     * local-file mode wraps to the last page.
     */
    void clickPre() {
        if (pdfs != null) {
            if (pdfs.size() == 1) {
                if (pdfView != null) {
                    pdfView.jumpTo(pdfView.getCurrentPage() - 1);
                }

            } else {
                if (page == 1) {
                    ToastBean.getInstance().showToast(R.string.pdf_first_page);

                } else {
                    page--;
                    tv_pageno.setText(String.valueOf(page));
                    downloadUrl(pdfs.get((page - 1)));

                }
            }

        } else if (pdfView != null) {
            int scrollToPage = pdfView.getCurrentPage() - 1;
            // Example: on page 0 of 5, scrollToPage is -1, so it becomes 4 and the label shows 5.
            if (scrollToPage < 0) {
                scrollToPage = pdfView.getPageCount() - 1;
            }
            pdfView.jumpTo(scrollToPage);
            tv_pageno.setText(String.valueOf(scrollToPage + 1));
        }
    }

    void display(File file) {
        // The file is emitted on the main thread because showPdf touches views, and bindUntilEvent
        // drops the emission if the activity is destroyed first.
        Flowable.just(file).observeOn(AndroidSchedulers.mainThread()).compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {

                        showPdf(file);

                    }

                    private void showPdf(final File file) {
                        container.setVisibility(View.VISIBLE);
                        try {

                            // Any previous PDFView is removed so the container holds one view; a
                            // missing file leaves it empty.
                            container.removeAllViews();
                            if (file.exists()) {
                                pdfView = new PDFView(PdfDisplayActivity.this.context, null);
                                container.addView(pdfView);
                                PDFView.Configurator configurator = pdfView.fromFile(file);

                                // The page listener is only registered with a single URL, where
                                // the labels follow pages inside the document; with several URLs
                                // they track the list position instead.
                                if (pdfs != null) {
                                    if (pdfs.size() == 1) {
                                        configurator.onPageChange(new OnPageChangeListener() {
                                            @Override
                                            public void onPageChanged(int page, int pageCount) {
                                                // The library reports zero-based pages, so one is
                                                // added for display.
                                                tv_pageno.setText(String.valueOf(page + 1));
                                                tv_amount.setText(String.valueOf(pageCount));
                                            }
                                        });
                                    }

                                }
                                configurator.onRender(new OnRenderListener() {
                                    @Override
                                    public void onInitiallyRendered(int page, float pageWidth, float pageHeight) {


                                        // Scales the first rendered page to the view width.
                                        pdfView.fitToWidth();

                                    }
                                });
                                configurator.onLoad(new OnLoadCompleteListener() {
                                    @Override
                                    public void loadComplete(int nbPages) {
                                        hideLoading();

                                        // Re-enabling here pairs with the disabling right after
                                        // load(), so paging waits until the document has loaded.
                                        bt_next.setEnabled(true);
                                        bt_pre.setEnabled(true);

                                        if (pdfView != null && pdfs != null && pdfs.size() == 1) {
                                            tv_pageno.setText(String.valueOf(pdfView.getCurrentPage() + 1));
                                            tv_amount.setText(String.valueOf(pdfView.getPageCount()));

                                        } else if (!TextUtils.isEmpty(path)) {
                                            // For a local file the total is the page count; in
                                            // multi-URL mode tv_amount keeps the URL count.
                                            tv_amount.setText(String.valueOf(nbPages));

                                        }
                                    }
                                }).onError(new OnErrorListener() {
                                    @Override
                                    public void onError(Throwable error) {

                                        // The file is deleted before the reload panel appears, so
                                        // in URL mode a reload downloads it again.
                                        file.delete();

                                        showReload();

                                    }
                                });
                                configurator.load();

                                bt_next.setEnabled(false);
                                bt_pre.setEnabled(false);

                            }
                        } catch (Exception e) {

                            // Exceptions while building the view hide the spinner and offer a
                            // reload.
                            hideLoading();
                            MLog.e(e);
                            showReload();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from the stream itself are only logged, and no reload panel is
                        // shown.
                        handleDisplayError(throwable);

                    }

                    private void handleDisplayError(Throwable throwable) throws Exception {
                        hideLoading();
                        MLog.e(throwable);

                    }
                });
    }

    private final String getFilename(String url) {
        String str =
                "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|txt|html|zip|java|doc|pdf|xls";
        String regex = "[\\w]+[\\.]+(" + str + ")";
        Pattern pfpattern = Pattern.compile(regex);
        Matcher mather = pfpattern.matcher(url);
        if (mather.find()) { return mather.group(); }
        return MD5Util.getMd5(url);
    }

    /**
     * Maps the URL to a cache file on an IO thread and shows loading on subscribe. It then starts
     * a download into that file on the main thread: completion calls display, and failure shows a
     * toast and the reload panel.
     */
    void downloadUrl(final String url) {
        Flowable.just(url).map(new Function<String, File>() {
            @Override
            public File apply(String url) throws Exception {
                return toCacheFile(url);
            }

            private File toCacheFile(String url) throws Exception {
                File file;
                // URLs with sys/fd parameters are cached under a folder per system and fd
                if (url.contains("&sys=")) {
                    // The markers must appear in the order &sys=, &fd=, &page=, and the offsets 5,
                    // 4 and 6 are their lengths. Example: ...&sys=ab&fd=7&page=3&midea=x gives
                    // CACHE_PATH/ab/7/3-pdfview.pdf. If &fd= or &page= is missing, substring
                    // throws and the error consumer logs it.
                    int start = url.indexOf("&sys=");
                    int end = url.indexOf("&fd=");
                    int end_1 = url.indexOf("&page=");
                    int end_2 = url.indexOf("&midea");
                    String sys = url.substring(start + 5, end);
                    String fd = url.substring(end + 4, end_1);
                    String thumbName;
                    if (end_2 >= 0) {
                        thumbName = url.substring(end_1 + 6, end_2);
                    } else {
                        // Without &midea the MD5 of the whole URL becomes the name.
                        thumbName = MD5Util.getMd5(url);
                    }

                    String path = "/" + sys + "/" + fd;
                    File cacheDir = new File(URL.CACHE_PATH);
                    // Both the folder and the final file are built from URL text, so each is
                    // checked to resolve inside the cache root before it is created or returned.
                    File systemDir = requireInside(cacheDir, new File(URL.CACHE_PATH + path));
                    if (!systemDir.exists()) {
                        systemDir.mkdirs();
                    }
                    file = requireInside(cacheDir, new File(systemDir.getAbsolutePath(), thumbName + "-pdfview.pdf"));
                } else {
                    // URLs without &sys= share one downFiles folder, so URLs whose derived names
                    // are equal map to the same file.
                    File thumFile = new File(URL.CACHE_PATH + "/downFiles/");
                    thumFile.mkdirs();

                    String thumbName = getFilename(url);
                    file = new File(thumFile.getAbsolutePath(), thumbName);
                }

                return file;
            }

            private File requireInside(File base, File file) throws IOException {
                // Canonical paths resolve .. segments before the comparison.
                String basePath = base.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                // The trailing separator stops a sibling such as /data/cacheX from passing as
                // inside /data/cache; the base path itself is also accepted.
                String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
                    throw new IOException("File path outside cache folder: " + filePath);
                }
                return file;
            }

        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                onSubscribe(subscription);

            }

            private void onSubscribe(Subscription subscription) throws Exception {
                // The loading view appears when the chain is subscribed, before the file is
                // mapped.
                showLoading(false);
            }
        }).compose(this.<File>bindUntilEvent(ActivityEvent.DESTROY)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        startDownload(file);

                    }

                    private void startDownload(File file) throws Exception {
                        // The task replaces any earlier one in mTask, so onDestroy pauses only the
                        // latest download. Progress callbacks are turned off, leaving completion
                        // and error.
                        mTask = DownloadManager2.getInstance().createTask(url, file.getAbsolutePath(),
                                new DownloadListenerBase() {
                                    @Override
                                    protected void completed(BaseDownloadTask task) {
                                        super.completed(task);
                                        // The path is read back from the task, and display runs
                                        // only if the file exists.
                                        File localfile = new File(task.getTargetFilePath());
                                        if (localfile.exists()) {
                                            display(localfile);
                                        }
                                    }

                                    @Override
                                    public void error(BaseDownloadTask task, Throwable e) {
                                        // Every download error shows the timeout message.
                                        ToastBean.getInstance()
                                                .showToast(R.string.pdf_connect_timeout);

                                        showReload();
                                    }
                                }).setCallbackProgressIgnored();
                        mTask.start();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Mapping failures, such as the cache path check, end here: the spinner is
                        // hidden and the error is logged, with no reload panel.
                        handleDisplayError(throwable);

                    }

                    private void handleDisplayError(Throwable throwable) throws Exception {
                        hideLoading();
                        MLog.e(throwable);

                    }
                });

    }

    /**
     * Routes the change through an empty Flowable observed on the main thread, so download and PDF
     * callbacks can call it. The container is made invisible, not gone.
     */
    void showReload() {
        this.addDisposable(Flowable.empty()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        hideLoading();

                        relayout.setVisibility(View.VISIBLE);
                        container.setVisibility(View.INVISIBLE);
                    }
                }).subscribe());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pauses the latest download task when the activity is destroyed.
        if (mTask != null) {
            mTask.pause();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches the three listeners attached in afterViews.
        switch (v.getId()) {
        case R.id.tv_reload:
            clickReload();
            break;
        case R.id.bt_next:
            clickNext();
            break;
        case R.id.bt_pre:
            clickPre();
            break;
        default:
            break;
        }

    }
}
