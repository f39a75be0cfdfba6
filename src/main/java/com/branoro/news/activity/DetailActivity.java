/*
 * Shows one news item or notice in a WebView and lets the user comment on it and share it.
 * onCreate loads a bundled HTML page, and when that page finishes loading, getData fetches the
 * item detail. For news, getCommentData then fetches the first page of comments, and both are
 * pushed into the page by calling its JavaScript functions through loadUrl; for notices the
 * content is shown directly. The fields flag ("1" for a notice, anything else for news), fdID,
 * detailResults, pageNo and count are shared by every step and by the share menu. The page calls
 * back through the MyContent bridge to load more comments, open user cards, enlarge images and
 * open attachments, so the page must finish loading before any data is pushed into it.
 */
package com.branoro.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.activity.BaseActivity;
import com.branoro.news.R;
import com.branoro.news.network.ApiClient;
import com.branoro.news.rest.result.CommentResult;
import com.branoro.news.rest.result.DetailResult;
import com.branoro.news.rest.result.TransFileResult;
import com.branoro.news.util.DateUtils2;
import com.branoro.news.util.ZipUtils2;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends BaseActivity {

    @BindView(R.id.wv)
    WebView wv;
    @BindView(R.id.empty_layout)
    RelativeLayout empty_layout;
    @BindView(R.id.view_detail_comment)
    RelativeLayout view_detail_comment;
    @BindView(R.id.et_comment_detail)
    EditText et_comment_detail;
    @BindView(R.id.tv_comment_all)
    TextView tv_comment_all;
    @BindView(R.id.ll)
    LinearLayout ll;
    @BindView(R.id.ll_comment)
    View ll_comment;


    /**
     * Pieces of the first detail's docContent, split by refreshUi; the share menu scans them for
     * the first image src.
     */
    String[] strs;

    /**
     * One-based comment page: reset to 1 on a first load, raised for load-more and lowered again
     * if that request fails.
     */
    int pageNo = 1;

    /**
     * Page size for comment requests; a page shorter than this means the server has no further
     * pages.
     */
    int rowSize = 10;

    /**
     * Comment total shown in tv_comment_all; set from the server's total and raised by one locally
     * after each successful post.
     */
    int count = 0;

    ApiClient newsBean;
    InputMethodManager manager;

    CommonApplication application;

    /**
     * Set once any comment page comes back non-empty; sendComment uses it to choose between
     * inserting the new comment into the page and reloading the comment list.
     */
    boolean hasComment = false;

    /**
     * Item id sent with every request; taken from the "fdID" extra unless an "extra" JSON
     * overrides it.
     */
    String fdID;
    String flag;

    /**
     * Starts as an empty list and is replaced by getData's result, which may be null or empty.
     */
    List<DetailResult> detailResults;

    /**
     * Share image: starts with the "imgurl" extra and is replaced by the first image found in the
     * content when sharing.
     */
    String imgurl;

    /**
     * Reads the item id and type from the intent, sets the title and the comment bar by type, and
     * configures the WebView. It loads the bundled page and starts getData only from
     * onPageFinished, so the page's JavaScript functions exist before data is sent to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        application = (CommonApplication) getApplicationContext();
        newsBean = ApiClient.getInstance(this);
        fdID = getIntent().getStringExtra("fdID");
        flag = getIntent().getStringExtra("flag");
        imgurl = getIntent().getStringExtra("imgurl");

        detailResults = new ArrayList<>();

        // The "extra" JSON uses the same keys ("id", "mideaType") as the share payload built in
        // onOptionsItemSelected. optString yields "" for a missing key, and a parse error leaves
        // the plain extras in place.
        if (getIntent() != null && getIntent().hasExtra("extra")) {
            String extra = getIntent().getStringExtra("extra");
            if (!TextUtils.isEmpty(extra)) {
                try {
                    JSONObject object = new JSONObject(extra);
                    fdID = object.optString("id");
                    flag = object.optString("mideaType");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Notices have no comments, so the whole comment bar is hidden.
        if (flag.equals("1")) {
            ll_comment.setVisibility(View.GONE);
            getCustomActionBar().setTitle(R.string.notice_detail);
        } else {
            getCustomActionBar().setTitle(R.string.news_detail);
        }

        WebSettings ws = wv.getSettings();
        // JavaScript must be on for the page's functions and for the MyContent bridge.
        ws.setJavaScriptEnabled(true);
        ws.setAllowFileAccess(true);
        ws.setAllowContentAccess(true);
        // These two setters only exist from API 16, hence the version check.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            ws.setAllowFileAccessFromFileURLs(false);
            ws.setAllowUniversalAccessFromFileURLs(false);
        }

        wv.clearCache(true);
        wv.setWebChromeClient(new WebChromeClient());
        // The bridge is registered before the page loads so the page's script can reach it as
        // window.MyContent.
        wv.addJavascriptInterface(new MyContent(), "MyContent");
        wv.loadUrl("file:///android_asset/detail.html");

        // Each finished page load triggers a fresh getData call.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                getData();
            }

        });


    }



    @Override
    protected void onDestroy() {
        // The WebView is cleared and destroyed, then detached from its parent, before the activity
        // itself is torn down.
        wv.removeAllViews();
        wv.destroy();
        ((ViewGroup) wv.getParent()).removeView(wv);
        super.onDestroy();
    }

    //    点击评论
    @OnClick(R.id.writeComment)
    void writeComment() {
        // Shows the input panel and focuses the field before asking for the soft keyboard, which
        // needs a focused view.
        view_detail_comment.setVisibility(View.VISIBLE);
        et_comment_detail.requestFocus();
        manager.showSoftInput(et_comment_detail, InputMethodManager.SHOW_IMPLICIT);
    }

    //    点击取消
    @OnClick(R.id.cancleComment)
    void cancleComment() {
        // The keyboard is hidden through the field's window token while the field is still
        // attached, then the panel is hidden.
        manager.hideSoftInputFromWindow(et_comment_detail.getWindowToken(), 0);

        view_detail_comment.setVisibility(View.GONE);
    }

    //    点击发送
    @OnClick(R.id.sendComment)
    void sendComment() {
        // trim makes a whitespace-only comment count as empty.
        String comment = et_comment_detail.getText().toString().trim();

        if (TextUtils.isEmpty(comment)) {
            Toast.makeText(this, R.string.notext, Toast.LENGTH_SHORT).show();
        } else {
            sendComment(comment);
        }
    }

    /**
     * Posts the comment for fdID under the current user's uid; success is detected only by the
     * response text containing "存储成功".
     */
    void sendComment(String comment) {
        showLoading();
        newsBean.getNewsRestClient().sendCommentResult("mip.news.addCommontTable", fdID,
                application.getMcUser().getUid(), comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription with the base activity's disposable set.
                        addDisposable(d);

                    }

                    @Override
                    public void onNext(String s) {
                        hideLoading();
                        // Once comments are on the page, disposeMessage inserts the new one at the
                        // top; for a failed post it shows the failure toast instead.
                        if (hasComment || !s.contains("存储成功")) {
                            disposeMessage(s);
                        } else {
                            count++;
                            tv_comment_all.setText(String.valueOf(count));
                            manager.hideSoftInputFromWindow(et_comment_detail.getWindowToken(), 0);
                            view_detail_comment.setVisibility(View.GONE);
                            // With no comments shown yet, the first page is reloaded so the page
                            // builds its comment section and hasComment becomes true.
                            getCommentData(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        Toast.makeText(DetailActivity.this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
                        // String.valueOf keeps a null message from breaking the log call.
                        Log.e("MLog", String.valueOf(e.getMessage()));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * On success, builds a comment object with the same keys that showComment uses (date is the
     * literal "刚刚") and calls the page's addCommentsToTop, so the new comment appears without a
     * reload.
     */
    void disposeMessage(String message) {
        if (message.contains("存储成功")) {
            count++;
            tv_comment_all.setText(String.valueOf(count));
            manager.hideSoftInputFromWindow(et_comment_detail.getWindowToken(), 0);
            view_detail_comment.setVisibility(View.GONE);
            JSONObject object = new JSONObject();
            String str;
            String orgname = application.getMcUser().getDepartmentName();
            // Keeps the text after the last underscore: "A_B_C" gives "C"; with no underscore
            // lastIndexOf is -1, so the whole name is kept.
            orgname = orgname.substring(orgname.lastIndexOf("_") + 1, orgname.length());
            try {
                object.put("date", "刚刚");
                object.put("img", getString(R.string.user_uri) + application.getMcUser().getUid());
                object.put("title", orgname);
                object.put("name", application.getMcUser().getCn());
                object.put("content", et_comment_detail.getText().toString());
                object.put("jid", application.getMcUser().getUid());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Removes every backslash, which turns JSONObject's escaped "\/" in the avatar URL
            // back into "/", but it also strips any backslash the user typed.
            str = object.toString().replaceAll("\\\\", "");
            // The field is cleared only after its text has been copied into the object above.
            et_comment_detail.setText("");
            // The JSON object text is pasted directly in as a JavaScript object literal argument.
            wv.loadUrl("javascript:addCommentsToTop(" + str + ")");
            Toast.makeText(this, getString(R.string.comment_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.comment_fail, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * On an io thread, copies the raw detail archive to sdPath, creates sdPath/detail and unzips
     * into it, then waits one second; onNext then runs loadWeb on the main thread. Failures are
     * only logged, so the current page stays.
     */
    public void initSDData(final String sdPath){

        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                //1.拷贝压缩包到 sdPath 下
                copyRawToSd(sdPath);
                //创建目标文件夹
                File targetDir = new File(sdPath+"/detail");
                if(!targetDir.exists()){
                    targetDir.mkdirs();
                }
                //2.对压缩包解压
                ZipUtils2.unzip(sdPath + "/detail.zip", sdPath+"/detail");

                Thread.sleep(1000);

                return null;
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            @Override

            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Void aVoid) {
                loadWeb();

            }

            @Override
            public void onError(Throwable e) {
                Log.e("MLog", String.valueOf(e.getMessage()));
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Writes the raw resource detail to path/detail.zip in 8 KB chunks, replacing any existing
     * file. I/O errors are printed and not rethrown, so the caller carries on.
     */
    public void copyRawToSd(String path) {
        //1.读取raw文件
        InputStream is = getResources().openRawResource(R.raw.detail);

        try {
            String sdfilepath = path + "/detail.zip";
            File sdFile = new File(sdfilepath);
            if (!sdFile.exists()) {
                sdFile.createNewFile();
            }

            FileOutputStream fos = null;
            fos = new FileOutputStream(sdfilepath);
            byte buffer[] = new byte[8 * 1024];
            int count = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Loads the unzipped page from getStoragePath and installs a new client, so getData runs after
     * this page has finished loading.
     */
    void loadWeb(){
        //加载本地的h5
        String filePath = "file://" + getStoragePath() + "/detail/detail.html";
        wv.loadUrl(filePath);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                getData();

            }
        });
    }

    /**
     * Chooses the detail alias by flag, stores the result and hands it to refreshUi; on error it
     * only hides the loading view.
     */
    void getData() {
        showLoading();

        String alias;
        if (TextUtils.equals("1", flag)) {     //公告
            alias = "mip.news.noticedetails";
        } else {
            alias = "mip.news.details";//新闻
        }

        addDisposable(newsBean.getNewsRestClient().getNewsDetailResult(alias, fdID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<DetailResult>>() {


                    @Override
                    public void accept(List<DetailResult> detailResults) throws Exception {

                        // Stored in the field so showContent and the share menu read the same
                        // list.
                        DetailActivity.this.detailResults = detailResults;
                        refreshUi(detailResults);
                    }


                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();

                        Log.e("error", throwable.toString());
                    }
                }));

    }

    /**
     * An empty or null result shows empty_layout and stops. Otherwise news items fetch comments
     * first, and showContent runs from that callback so it knows whether comments exist; notices
     * render straight away.
     */
    void refreshUi(List<DetailResult> detailResults) {

        if (detailResults == null || detailResults.size() <= 0) {
            hideLoading();
            empty_layout.setVisibility(View.VISIBLE);
            return;
        }

        // The regex matches the three-character sequence CR, LF, TAB; text without it stays as one
        // piece.
        strs = detailResults.get(0).docContent.split("\\r\\n\\t");


        if (!"1".equals(flag)) {
            //获取评论
            getCommentData(false);
        } else {
//          加载图文消息
            hideLoading();
            showContent(false);
            ll.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses the app's external files dir when storage is mounted and falls back to internal files
     * if that dir is null.
     */
    public String getStoragePath() {
        File filedir;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
            //外部目录不可用则返回内部数据路径
            filedir = this.getExternalFilesDir(null);
            if(filedir==null) {
                filedir = this.getFilesDir();
            }

        } else {
            filedir = this.getFilesDir();
        }
        return filedir.getAbsolutePath();
    }

    /**
     * Fetches a page of comments for fdID. For example, a first load requests page 1 and the next
     * load-more requests page 2; if that second request fails, pageNo goes back to 1, so retrying
     * asks for page 2 again.
     */
    void getCommentData(boolean isLoadmore) {
        showLoading();

        if (!isLoadmore) {
            pageNo = 1;
        } else {
            pageNo++;
        }


        addDisposable(newsBean.getNewsRestClient().getCommentResult("mip.news.commentTableList", fdID, pageNo, rowSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CommentResult>>() {

                    @Override
                    public void accept(List<CommentResult> commentResults) throws Exception {
                        hideLoading();
                        refreshCommentUi(isLoadmore, commentResults);


                    }


                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideLoading();
                        // If a first load fails, the content is still rendered, without a comment
                        // section.
                        if (isLoadmore) {
                            pageNo--;
                        } else {
                            showContent(false);
                            ll.setVisibility(View.VISIBLE);
                        }
                    }
                }));
    }

    /**
     * An empty page tells the page to stop its spinner and show "no more", and on a first load
     * renders the content without comments. A non-empty page marks hasComment, takes the total
     * from the first row and renders the content with comments. It marks the end when the page is
     * short (7 rows with rowSize 10), then appends the rows.
     */
    void refreshCommentUi(boolean isLoadMore, List<CommentResult> commentResults) {
        if (commentResults == null || commentResults.size() <= 0) {
            wv.loadUrl("javascript:showMoreCommentsLoading(" + false + ")");
            wv.loadUrl("javascript:showNotMore(" + true + ")");
            if (!isLoadMore) {
                showContent(false);
            }
        } else {
            hasComment = true;
            if(commentResults.get(0).total!=null) {
                count = Integer.parseInt(commentResults.get(0).total);
            }
            if (!isLoadMore) {
                showContent(true);
            }
            if (commentResults.size() < rowSize) {
                wv.loadUrl("javascript:showMoreCommentsLoading(" + false + ")");
                wv.loadUrl("javascript:showNotMore(" + true + ")");
            }
            showComment(commentResults);
        }

        // Runs in both branches, so an empty result keeps the previous count on screen.
        tv_comment_all.setText(String.valueOf(count));
        ll.setVisibility(View.VISIBLE);
    }

    /**
     * Packs the first detail into a one-element JSON array for the page's initContent; a missing
     * or empty docHits becomes "0". Any exception, such as an empty detailResults, is printed and
     * nothing is sent.
     */
    public void showContent(boolean hasComments) {
        try {

            String docSubject = detailResults.get(0).docSubject;
            String docCreateTime = detailResults.get(0).docCreateTime;
            // Content is decoded by turnString, unlike the share text, which goes through
            // Html.fromHtml.
            String docContent = turnString(detailResults.get(0).docContent);
            String docCreator = detailResults.get(0).docCreator;
            String docHits = detailResults.get(0).docHits;
            String mFileLIst = detailResults.get(0).getFileList();


            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            try {
                jsonObject.put("docSubject", docSubject);
                jsonObject.put("docCreateTime", docCreateTime);
                jsonObject.put("docContent", docContent);
                jsonObject.put("docCreator", docCreator);
                if (docHits == null || docHits.isEmpty()) {
                    docHits = "0";
                }
                jsonObject.put("docHits", docHits);
                jsonObject.put("fileList", mFileLIst);

            } catch (Exception e) {
                e.printStackTrace();
            }

            jsonArray.put(jsonObject);
            // showComments is called before initContent, so the page knows whether to show its
            // comment section when it lays out the content.
            wv.loadUrl("javascript:showComments(" + hasComments + ")");
            wv.loadUrl("javascript:initContent(" + jsonArray.toString() + ")");

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Converts each comment to the object shape the page's addComments expects. The avatar URL is
     * user_uri plus loginName, or plus a fixed id when loginName is empty, and the date goes
     * through DateUtils2.formatRelative. A row that fails JSON building is skipped, and the rest
     * are still sent.
     */
    public void showComment(List<CommentResult> results) {

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < results.size(); i++) {

            JSONObject jsonObject = new JSONObject();
            String img, jid,name,title, date, content;
            if (!TextUtils.isEmpty(results.get(i).loginName)) {
                img = getString(R.string.user_uri) + results.get(i).loginName;
            } else {
                img = getString(R.string.user_uri) + "mipjt1";
            }
            jid = results.get(i).loginName;
            name = results.get(i).creator;
            title = results.get(i).orgName;
            date = DateUtils2.formatRelative(results.get(i).comment_date);
            content = results.get(i).comment;
            try {
                jsonObject.put("img",img);
                jsonObject.put("jid",jid);
                jsonObject.put("name",name);
                jsonObject.put("title",title);
                jsonObject.put("date",date);
                jsonObject.put("content",content);

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        wv.loadUrl("javascript:addComments(" + jsonArray.toString() + ")");
    }


    /**
     * Decodes one level of the listed entities and strips CR, LF and TAB; rdquo and ldquo are
     * removed, not converted. Because &lt; is replaced before &amp;, "&amp;lt;" becomes "&lt;" and
     * not "<".
     */
    public String turnString(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").replace("&nbsp;", " ").replace("&quot;", "\"").replace("&qpos;", "'").replace("\n","").replace("\t","").replace("\r","").replace("&rdquo;","").replace("&ldquo;","");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share item from the news_share menu.
        getMenuInflater().inflate(R.menu.news_share, menu);
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Share is offered only once detail is loaded. The text is the plain-text content, cut to 20
     * characters only when longer than 25 (30 characters become 20, 24 stay whole), then trimmed.
     * The link points at the notice or news detail alias for fdID.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_share) {
            if (detailResults != null && detailResults.size() > 0) {
                String title = detailResults.get(0).docSubject;
                String content = Html.fromHtml(detailResults.get(0).docContent).toString();
                if (content.length() > 25) {
                    content = content.substring(0, 20);
                }
                String url;
                if ("1".equals(flag)) {
                    url = getString(R.string.base_url) + "/pre.do?alias=mip.news.noticedetails&fdId=" + fdID;

                } else {
                    url = getString(R.string.base_url) + "/pre.do?alias=mip.news.details&fdId=" + fdID;
                }
                content = content.trim();
                // Only the first piece containing "src=" is scanned. Its first space-separated
                // token with src= and two quotes gives the text between the first and last quote.
                // For src="/img/a.png", imgurl becomes base_url plus "/img/a.png"; a value
                // containing "http" is used as is. If nothing matches, imgurl keeps its earlier
                // value.
                for (String item1 : strs) {
                    if (item1.contains("src=")) {
                        for (String itemS : item1.split(" ")) {
                            if (itemS.contains("src=") && itemS.indexOf("\"") < itemS.lastIndexOf("\"")) {
                                String imgsrc = itemS.substring(itemS.indexOf("\"") + 1, itemS.lastIndexOf("\""));
                                if (imgsrc.contains("http")) {
                                    imgurl = imgsrc;
                                } else {
                                    imgurl = getString(R.string.base_url) + imgsrc;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }

                try {
                    JSONObject sharebean = new JSONObject();

                    // These keys are what onCreate reads back from the "extra" JSON when the
                    // shared item is opened.
                    sharebean.put("id", fdID);
                    sharebean.put("option", "detail");
                    sharebean.put("mideaType", flag);


                    startShareActivity(2, getPackageName(), sharebean.toString(), title, content, imgurl, url, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends all share fields to an activity whose action is the server package name followed by
     * ".ShareActivity".
     */
    void startShareActivity(int openType, String widgetId, String widgetExtra, String title, String content, String imageUrl, String url, int shareRange) {
        Intent intent = new Intent(application.getServerPackageName() + ".ShareActivity");
        intent.putExtra("openType", openType);
        intent.putExtra("widgetId", widgetId);
        intent.putExtra("widgetExtra", widgetExtra);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("url", url);
        intent.putExtra("shareRange", shareRange);
        startActivity(intent);
    }

    /**
     * Methods the page's script calls through the name "MyContent"; the WebView invokes them on
     * its own bridge thread, not on the main thread.
     */
    public class MyContent {

        @JavascriptInterface
        public void getMoreComments() {
            // Asks for the next comment page, which refreshCommentUi appends.
            getCommentData(true);
        }

        @JavascriptInterface
        public void getUserMessage(String jid) {
            // Opens the user card for the given uid through the server package's VCardActivity
            // action.
            Intent intent = new Intent();
            intent.setAction(application.getServerPackageName() + ".VCardActivity");
            intent.putExtra("uid", jid);
            startActivity(intent);
        }

        @JavascriptInterface
        public void readBigImg(int i, String[] docImgList) {
            // Opens the picture viewer on the page's image list, starting at index i.
            Intent intent = new Intent();
            intent.setAction(application.getServerPackageName() + ".PicViewerActivity");
            intent.putExtra("urls", docImgList);
            intent.putExtra("url_pos", i);
            startActivity(intent);
        }



        @JavascriptInterface
        public void openFile(String fdId, String type) {
            switch (type.toLowerCase()){
                case "png":
                case "jpg":
                case "jpeg":
                    Intent intent1 = new Intent();
                    intent1.setAction(application.getServerPackageName() + ".PicViewerActivity");
                    intent1.putExtra("urls", new String[]{getString(R.string.news_file_trans_url)+"/mas-api/proxy?alias=mip.attachment.download&method=download&fdId="+fdId+"&midea_sso_token="+application.getAccessToken()});
                    intent1.putExtra("url_pos", 0);
                    startActivity(intent1);
                    break;
                case "txt":
                    Intent intent2 = new Intent();
                    intent2.setAction(application.getServerPackageName() + ".TxtDisplayActivity");
                    intent2.putExtra("txt_url", getString(R.string.news_file_trans_url)+"/mas-api/proxy?alias=mip.attachment.download&method=download&fdId="+fdId+"&midea_sso_token="+application.getAccessToken());
                    intent2.putExtra("txt_title", "附件");
                    startActivity(intent2);
                    break;
                default:
                    showLoading();
                    addDisposable(newsBean.getNewsFileRestClient().getFileTransUrl(application.getAccessToken(),type,fdId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<TransFileResult>() {
                                @Override
                                public void accept(TransFileResult transFileResult) throws Exception {
                                    hideLoading();
                                    if(transFileResult!=null){
                                        if(transFileResult.getResult()==1){
                                            List<String> imgsrc = new ArrayList<>();
                                            List<TransFileResult.Page>  pages = transFileResult.getPages();
                                            // Null pages and pages without a URL are skipped, so
                                            // the list may be shorter than the page count.
                                            for(TransFileResult.Page p:pages){
                                                if(p!=null&&p.getUrl()!=null)
                                                imgsrc.add(p.getUrl());
                                            }
                                            Intent intent = new Intent(application.getServerPackageName() + ".PdfDisplayActivity");
                                            // The cast makes the list match putExtra's
                                            // Serializable overload.
                                            intent.putExtra("pdfs",(ArrayList)imgsrc);
                                            startActivity(intent);
                                        }else{
                                            Toast.makeText(DetailActivity.this,"对不起，暂不支持此类型文件查看",Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(DetailActivity.this,"附件转换失败",Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    hideLoading();
                                }
                            }));

                    break;
            }
        }
    }
}
