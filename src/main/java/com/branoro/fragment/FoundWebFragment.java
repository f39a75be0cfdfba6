/*
 * Shows a Cordova web view inside a fragment tab. The page is either a plain web URL or a locally
 * stored module found by its identifier. loadUrl2 parses the "url" argument into moduleInfo: it
 * builds the object at once for a plain link, or queries ModuleDao on an IO thread. loadModule
 * then shows the page, the local file or an external app; while a lookup is still running it
 * waits, using the lookupPending and loadAfterLookup flags. EventBus events about module download
 * progress, change and failure update the loading text or reopen the module. Clicked links go
 * through handleUrlOverride, which sends special links to other screens and intents, and through
 * appendUserParams, which fills in the user's token, id and language.
 */
package com.branoro.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meicloud.mime.MimeTypeHelper;
import com.meicloud.util.RxBus;
import com.branoro.activity.PdfDisplayActivity;
import com.branoro.bean.ModuleUIHelper;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.URLParser;
import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils;
import com.branoro.commonui.CommonApplication;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.event.RefreshFoundCountEvent;
import com.branoro.events.TitleBarEvent;
import com.branoro.map.sdk.bean.AfterGetWidgets;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.bean.PluginBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.WebAidlManger;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FoundWebFragment extends MideaCordovaFragment {
    /**
     * The engine's SystemWebView, taken from webView.getView() in setupWebView2. It stays
     * invisible until a page or module has been loaded into it.
     */
    private SystemWebView webView2;
    @BindView(R.id.loading_tv)
    TextView loading_tv;
    /**
     * The raw URL, identifier string or JSON text last given to loadUrl2. loadModule restarts a
     * lookup from it when moduleInfo is still null.
     */
    private String currentUrl;
    @BindView(com.branoro.map.R.id.container)
    RelativeLayout container;
    @BindView(R.id.progress_bar)
    ProgressBar progress_bar;
    @BindView(com.branoro.wrap.R.id.loading_layout)
    View loadingLayout;
    @BindView(R.id.loading_pb)
    MaterialProgressBar loadingPb;
    @BindView(R.id.mc_common_title_rl)
    public View mc_common_title_rl;
    /**
     * Cleared by FoundWebViewClient.onPageFinished, so becoming visible calls loadModule only
     * until some page has finished loading once.
     */
    private boolean firstVisible = true;
    private UserAgentType userAgentType = UserAgentType.FOUND;
    /**
     * The "extras" value parsed from the URL or JSON. loadModule hands it to PluginBean when it is
     * not empty.
     */
    private String extrasParam;

    public static FoundWebFragment newInstance() {
        return new FoundWebFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_found_web, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initCordova must come first: setupWebView2 reads webView.getView(), and createWebView is
        // what assigns webView.
        initCordova();
        setupWebView2();
    }

    @Override
    protected void initCordova() {
        // Both stages are timed in milliseconds for the debug log.
        long t = System.currentTimeMillis();
        this.webView = createWebView();
        MLog.d("Cordova#makeWebView >>> time: %d", System.currentTimeMillis() - t);

        t = System.currentTimeMillis();

        setupWebView();

        // init is skipped when the engine already reports itself initialized. onCordovaInit still
        // receives the plugin manager either way.
        if (!webView.isInitialized()) {
            webView.init(cordovaInterface, pluginEntries, preferences);
        }
        cordovaInterface.onCordovaInit(webView.getPluginManager());
        MLog.d("Cordova#init other >>> time: %d", System.currentTimeMillis() - t);
    }

    /**
     * Sets up the web view and then loads the "url" argument through loadUrl2. If there are no
     * arguments, nothing loads; an empty url only shows a toast.
     */
    public void setupWebView2() {
        webView2 = (SystemWebView) webView.getView();
        // Kept hidden until loadModule, openModule or loadLocalFile makes it visible after
        // starting a load.
        webView2.setVisibility(View.INVISIBLE);
        // Create client
        webView2.setWebViewClient(new FoundWebViewClient(webView2.getParentEngine()));
        // Create chrome client
        webView2.setWebChromeClient(new FoundWebChromeClient(webView2.getParentEngine()));
        container.addView(webView2, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = webView2.getSettings();
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(this.getContext().getFilesDir().getPath());
        //获取Ua
        String format = String.format(userAgentType.getAgent(), URL.APP_VERSION, SystemUtil.getCurrentLocale(getContext()).getLanguage());
        String userAgent = webSettings.getUserAgentString() + String.format("/mideaConnect %s", format);
        MLog.d("ModuleWebActivity#UserAgent : %s", userAgent);
        webSettings.setUserAgentString(userAgent);

        // From KitKat on, images load at once. On older systems image loading starts off, and
        // onPageFinished switches it on after the first page completes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webSettings.setLoadsImagesAutomatically(true);
        } else {
            webSettings.setLoadsImagesAutomatically(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages served over HTTPS will not load any HTTP subresources.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            currentUrl = arguments.getString("url");
            if (!TextUtils.isEmpty(currentUrl)) {
                loadUrl2(currentUrl);
                // If the tab became visible before the view existed, loadModule found no URL and
                // set loadAfterLookup. That call is replayed here only when loadUrl2 left no
                // lookup running; otherwise the lookup's subscriber replays it.
                if (loadAfterLookup && !lookupPending) {
                    loadAfterLookup = false;
                    loadModule();
                }
            } else {
                ToastBean.getInstance().showToast("url is null!");
            }
        }
    }

    /**
     * Three input forms are accepted. An http(s) URL without mc_widget_identifier becomes a type-1
     * ModuleInfo with that foreign URL, synchronously. An http URL with that parameter, a
     * "mcwidgetidentifier:<id>" string or JSON text yields an identifier, which is looked up
     * asynchronously. For example, "mcwidgetidentifier:abc" splits into two parts, giving the
     * identifier "abc".
     */
    public void loadUrl2(String url) {
        currentUrl=url;
        String identifier = null;
        // The "http" prefix also matches https URLs.
        if (url.startsWith("http") && !url.contains("mc_widget_identifier")) {
            moduleInfo = new ModuleInfo();
            moduleInfo.setModType(1);
            moduleInfo.setForeignUrl(url);
        } else try {
            if (url.startsWith("http")) {
                // The URL's query parameters, as returned by PluginBean.getQueryParam and turned
                // into a string, are parsed as JSON.
                JSONObject jsonObject = new JSONObject(PluginBean.getQueryParam(url).toString());
                identifier = jsonObject.optString("mc_widget_identifier");
                extrasParam = jsonObject.optString("extras");
            } else if (url.startsWith("mcwidgetidentifier:")) {
                String[] split = url.split(":");
                if (split.length >= 2) {
                    identifier = split[1];
                }
            } else {
                // Any other input must be JSON text. If it is not, JSONObject throws and the catch
                // below shows the reload prompt.
                JSONObject jsonObject = new JSONObject(url);
                identifier = jsonObject.optString("mc_widget_identifier");
                extrasParam = jsonObject.optString("extras");
            }
            // optString returns an empty string for a missing key, so input without an identifier
            // ends up here.
            if (TextUtils.isEmpty(identifier)) {
                MLog.e(getString(R.string.module_param_error));
                showReloadPrompt();
            } else {
                final String identifier1 = identifier;
                // The one-element array carries the row found on the IO thread to the main-thread
                // subscriber, since anonymous classes can only capture final locals.
                final ModuleInfo[] found = new ModuleInfo[1];
                // Set before subscribing, so a loadModule call made in the meantime waits for this
                // result instead of starting a second lookup.
                lookupPending = true;
                Observable.just(identifier)
                        .subscribeOn(Schedulers.io())
                        .map(new Function<String, Boolean>() {
                            @Override
                            public Boolean apply(@io.reactivex.annotations.NonNull String s) throws Exception {
                                found[0] = ModuleDao.getInstance(CommonApplication.getApp()).queryForIdentifier(identifier1);
                                return found[0] == null;
                            }
                        })
                        .compose(this.<Boolean>bindUntilEvent(FragmentEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {

                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Boolean isNull) throws Exception {
                                // moduleInfo is replaced here on the main thread, and may become
                                // null when the row is missing.
                                moduleInfo = found[0];
                                lookupPending = false;
                                // Takes over any loadModule request made while the lookup ran. It
                                // is replayed if a row was found; otherwise a "module not exist"
                                // toast is shown. The flag is reset either way.
                                boolean load = loadAfterLookup;
                                loadAfterLookup = false;
                                if (load && !isNull) {
                                    loadModule();
                                } else if (load) {
                                    ToastBean.getInstance().showToast(R.string.module_not_exist);
                                }
                                // A missing module triggers a widget fetch through ModuleBean, and
                                // doAfter queries moduleInfo again. Nothing here calls loadModule,
                                // so opening waits for a later loadModule call, such as the next
                                // time the tab becomes visible while firstVisible is still true.
                                if (isNull) {
                                    loading_tv.setText(R.string.get_module_widgets);
                                    ModuleBean.getInstance(CommonApplication.getApp()).getWidgets(new AfterGetWidgets() {
                                        @Override
                                        public void doAfter() {
                                            try {
                                                moduleInfo = ModuleDao.getInstance(CommonApplication.getApp()).queryForIdentifier(identifier1);
                                            } catch (SQLException e2) {
                                                e2.printStackTrace();
                                            }

                                        }
                                    }, false);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                                // Both flags are cleared, so a later loadModule starts a fresh
                                // lookup. Any deferred open request is dropped.
                                lookupPending = false;
                                loadAfterLookup = false;
                                MLog.e(throwable);
                            }
                        });
            }

        } catch (Exception e) {
            // JSON parse errors and errors from the query-parameter parsing land here.
            e.printStackTrace();
            showReloadPrompt();
        }
    }

    /**
     * Each time the tab becomes visible before any page has finished loading, loadModule is tried
     * again. After the first onPageFinished, visibility changes no longer reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (firstVisible) {
                loadOnFirstVisible();
            }

        }
    }

    private void loadOnFirstVisible() {
        loadModule();
    }

    /**
     * When moduleInfo is null and no lookup is running, loadUrl2 is re-run from currentUrl. For a
     * plain link this sets moduleInfo synchronously and execution continues; for identifier forms
     * it starts a lookup, and the next test defers. If moduleInfo is still null because a lookup
     * is running or there is no URL, loadAfterLookup records the request and the method returns. A
     * null with neither condition gives a "module not exist" toast.
     */
    private void loadModule() {
        if (!TextUtils.isEmpty(extrasParam))
        PluginBean.getInstance(getActivity()).setExtrasStr(extrasParam);
        if (moduleInfo==null&&!lookupPending&&!TextUtils.isEmpty(currentUrl)) {
            loadUrl2(currentUrl);
        }
        if (moduleInfo==null&&(lookupPending||TextUtils.isEmpty(currentUrl))) {
            loadAfterLookup = true;
            return;
        }

        if(moduleInfo==null){
            ToastBean.getInstance().showToast(R.string.module_not_exist);
            return;
        }
        // The display step runs through runOnUiThread, so getActivity() must be non-null by this
        // point.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A type-1 module loads currentUrl exactly as it was given to loadUrl2.
                if (moduleInfo.getModType() == 1) {
                    loadUrl(currentUrl);
                    webView2.setVisibility(View.VISIBLE);

                } else {
                    try {
                        // If checkModule returns false, nothing is opened here.
                        if (ModuleUIHelper.checkModule(getActivity(), moduleInfo, false)) {
                            if (moduleInfo.isHidden()) {
                                // A hidden module that is updatable, or not yet present locally,
                                // is updated instead of opened. It is opened later when
                                // RefreshModuleProgressEvent reports state 3, or when
                                // RefreshModuleChangeEvent loads the local file.
                                if (moduleInfo.isUpdatable() || !ModuleBean.getInstance(CommonApplication.getApp()).isExits(moduleInfo)) {
                                    ModuleBean.getInstance(CommonApplication.getApp()).update(moduleInfo);
                                } else {
                                    openModule(moduleInfo);
                                }
                            } else {
                                //普通模块ok
                                openModule(moduleInfo);
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }
        }
        });
    }

    /**
     * The module resolved from currentUrl, null until resolution succeeds. It is read by
     * loadModule, the EventBus handlers, loadLocalFile and handleUrlOverride.
     */
    private ModuleInfo moduleInfo;
    /**
     * True from the moment the identifier lookup is subscribed until its success or error callback
     * runs.
     */
    private boolean lookupPending;
    /**
     * Set when loadModule is asked to open before moduleInfo is known. It is reset by the lookup
     * callbacks or by setupWebView2, whichever replays or drops the request.
     */
    private boolean loadAfterLookup;

    /**
     * Chooses by module type: 0 loads the local file for the identifier, 1 loads the foreign URL,
     * and any other value is passed to callForeignApp.
     */
    private void openModule(final ModuleInfo module) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (module.getModType() == 0) {
                    loadLocalFile(module.getIdentifier());
                } else if (module.getModType() == 1) {
                    loadUrl(module.getForeignUrl());
                    webView2.setVisibility(View.VISIBLE);
                } else {
                    ModuleUIHelper.callForeignApp(getActivity(), module);
                }
            }
        });

    }

    /**
     * An empty identifier only shows an error toast. Otherwise the loading layout's click listener
     * is removed, and the spinner and the widget-fetch text are shown.
     */
    private void showLoading(String identifier) {

        if (TextUtils.isEmpty(identifier)) {
            ToastBean.getInstance().showToast(R.string.module_param_error);
        } else {
            loadingLayout.setOnClickListener(null);
            loadingPb.setVisibility(View.VISIBLE);
            loading_tv.setText(R.string.get_module_widgets);
        }
    }

    private void loadLocalFile(String identifier) {

        // Existence is checked for the moduleInfo field, not for the identifier argument. The file
        // path itself comes from URL.getSDFile(identifier).
        if (ModuleBean.getInstance(CommonApplication.getApp()).isExits(moduleInfo)) {

            try {
                // Goes through the Cordova base class's loadUrl, which loads into the engine that
                // webView2 belongs to.
                super.loadUrl(URL.getSDFile(identifier));
                webView2.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                MLog.e(e);
            }

        } else {
            showReloadPrompt();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        // Only an event about the module currently held reacts. The loading text is then hidden
        // and the local file is loaded.
        if (moduleInfo == null || event.getModule() == null) {
            return;
        }
        if (moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
            loading_tv.setVisibility(View.GONE);
            loadLocalFile(moduleInfo.getIdentifier());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        if (moduleInfo == null) {
            return;
        }
        if (moduleInfo.getIdentifier().equals(event.getModuleId())) {
            // State 3 opens the held module; 2 shows the installing text; 6 shows the waiting
            // text. Every other state shows the progress value.
            if (event.getState() == 3) {
                openModule(moduleInfo);
            } else if (event.getState() == 2) {
                loading_tv.setText(R.string.app_installing);
                loading_tv.setVisibility(View.VISIBLE);
            } else if (event.getState() == 6) {
                loading_tv.setText(R.string.waiting);
                loading_tv.setVisibility(View.VISIBLE);
            } else {
                // For example, a progress of 42 shows the downloading string followed by "42%".
                loading_tv.setText(getString(R.string.downloading) + event.getProgress() + "%");
                loading_tv.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        if (moduleInfo == null) {
            return;
        }
        // A failure for the held module switches the loading area to the reload prompt.
        if (moduleInfo.getIdentifier().equals(event.getModule().getIdentifier())) {
            showReloadPrompt();
        }
    }

    /**
     * Hides the spinner and shows the reload text. No click listener is attached here.
     */
    public void showReloadPrompt() {
        loadingPb.setVisibility(View.GONE);
        loading_tv.setText(R.string.pdf_click_reload);
    }

    private class FoundWebViewClient extends SystemWebViewClient {

        public FoundWebViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // The first finished page ends the visibility-driven reloads. It also turns on
                // image loading where setupWebView2 left it off, and posts RefreshFoundCountEvent
                // on RxBus.
                firstVisible = false;
                if (webView2.getSettings() != null) {
                    if (!webView2.getSettings().getLoadsImagesAutomatically()) {
                        webView2.getSettings().setLoadsImagesAutomatically(true);
                    }
                }
                RxBus.Companion.getDefault().post(new RefreshFoundCountEvent());
            } catch (Exception e) {
                MLog.e(e);
            }
        }

        /**
         * handleUrlOverride gets the first chance to consume the link. If it does not, the URL
         * with user parameters filled in goes to Cordova's handling. A RemoteException from the
         * AIDL calls counts as consumed.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            MLog.i("overrideUrlLoading:" + url);
            boolean b;
            try {
                b = handleUrlOverride(url);
                if (!b) {
                    String s = appendUserParams(url);
                    b = super.shouldOverrideUrlLoading(view, s);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                b = true;
            }
            return b;
        }

    }

    /**
     * Hosts that equal or end with the fixed domain in the host check, ignoring case, and any URL
     * containing "articleDetail", get token and username set without encoding. For other URLs,
     * existing "username" and "token" text causes those parameters to be replaced through
     * updateParams. After that, the placeholders $username, $mam_token and $language are replaced
     * as plain text. For example, "?lang=$language" with an empty language becomes "?lang=zh".
     */
    private String appendUserParams(String url) throws RemoteException {
        String returnUrl = url;
        if (url == null) {
            return returnUrl;
        }

        // getHost returns null for opaque or relative URLs, which then fail the host check.
        String host = Uri.parse(url).getHost();
        boolean trustedHost = host != null && (host.toLowerCase().equals("branoro.com") || host.toLowerCase().endsWith(".branoro.com"));
        if (url != null && (trustedHost || url.contains("articleDetail"))) {
            try {
                URLParser parser = new URLParser(url);
                parser.updateParamsWithOutEncode("token", WebAidlManger.getInterface().getIApplication().getAccessToken());
                parser.updateParamsWithOutEncode("username", WebAidlManger.getInterface().getIApplication().getLastUid());
                returnUrl = parser.toStringWithOutEncode();
            } catch (Exception e) {
                MLog.e(e);
                e.printStackTrace();
            }
        } else {
            if (url.contains("username")) {
                try {
                    URLParser parser = new URLParser(url);
                    parser.updateParams("username", WebAidlManger.getInterface().getIApplication().getLastUid());
                    returnUrl = parser.toStringWithOutEncode();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            if (url.contains("token")) {
                try {
                    // Parses returnUrl rather than url, so the username set in the previous step
                    // is kept.
                    URLParser parser = new URLParser(returnUrl);
                    parser.updateParams("token", WebAidlManger.getInterface().getIApplication().getAccessToken());
                    returnUrl = parser.toStringWithOutEncode();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }

        // Each placeholder test looks at the original url, but the replacement is applied to
        // returnUrl.
        if (url.contains("$username")) {
            returnUrl = returnUrl.replace("$username", WebAidlManger.getInterface().getIApplication().getLastUid());
        }

        if (url.contains("$mam_token")) {
            returnUrl = returnUrl.replace("$mam_token", WebAidlManger.getInterface().getIApplication().getAccessToken());
        }

        if (url.contains("$language")) {
            try {
                String language = WebAidlManger.getInterface().getIApplication().getLanguage();
                if (TextUtils.isEmpty(language)) {
                    language = "zh";
                }
                returnUrl = returnUrl.replace("$language", language.toLowerCase());
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        return returnUrl;
    }

    /**
     * Returns true when the link has been handled here, so the web view must not load it. Tests
     * run in order and the first match wins; most are substring tests anywhere in the URL. Any
     * exception returns false, so the web view loads the link normally.
     */
    private boolean handleUrlOverride(String url) {

        try {
            if (TextUtils.isEmpty(url)) return false;

            // The MIME type guessed from the URL is used only by the PDF branch.
            String type = MimeTypeHelper.Companion.getMimeType(url);
            if (url.toLowerCase().contains("mc_exit")) {
                getActivity().finish();
                return true;
            }

            if (url.toLowerCase().contains("mc_open_file")) {
                int i = url.toLowerCase().indexOf("mc_open_file");
                String targetUrl = url.substring(i + "mc_open_file".length() + 1);
                WebAidlManger.getInterface().getIAttachment().downloadFile1(targetUrl);
                return true;
            } else if (url.toLowerCase().contains("mc_widget_identifier")) {
                // The extras come from the plugin interface as JSON text, and the identifier is
                // read from them.
                String s = WebAidlManger.getInterface().getIPlugin().getUrlExtras(url);
                JSONObject jsonObject = new JSONObject(s);
                String mcWidgetIdentifier = jsonObject.optString("mc_widget_identifier");

                WebHelper.intent(getActivity()).identifier(mcWidgetIdentifier).from(From.MAIN).start();
                return true;
            } else if (url.toLowerCase().contains("com/map/mam/apps/download")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
                return true;
            } else if (url.contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.contains("sms:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
                return true;
            } else if (url.toLowerCase().startsWith("mcwidgetidentifier:")) {
                // Split the same way as in loadUrl2: the second segment is the identifier.
                String[] split = url.split(":");
                String identifier = null;
                if (split.length >= 2) {
                    identifier = split[1];
                }
                if (TextUtils.isEmpty(identifier)) {
                    return false;
                }

                WebHelper.intent(getActivity()).identifier(identifier).from(From.MAIN).start();
                return true;
            } else if (TextUtils.equals(type, "application/pdf")) {
                ArrayList<String> files = new ArrayList<>();
                // The PDF screen receives a list holding just this URL under "pdfs".
                files.add(url);
                Intent intent = new Intent(getActivity(), PdfDisplayActivity.class);
                intent.putExtra("pdfs", files);
                startActivityForResult(intent, 1024);
                return true;
            } else if (!url.contains("target=_self") && url.startsWith("http") && !url.contains("mc_widget_identifier")) {
                WebHelper.intent(getActivity()).from(From.WEB).url(url).start();
                return true;
            } else if (!url.contains("target=_self") && !TextUtils.isEmpty(moduleInfo.getIdentifier()) && url.startsWith("file")) {
                String h5File = url.substring(url.lastIndexOf("/"));
                WebHelper.intent(getActivity()).from(From.MAIN).identifier(moduleInfo.getIdentifier()).h5File(h5File).start();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            MLog.e(e);
            return false;
        }
    }

    private class FoundWebChromeClient extends SystemWebChromeClient {

        public FoundWebChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        /**
         * Left empty, so page titles are ignored here.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress below 100 is shown on progress_bar, which is made visible again if it was
            // hidden.
            super.onProgressChanged(view, newProgress);
            try {
                if (newProgress >= 100) {//WebView进度达到100%时加载提示控件消失
                    progress_bar.setVisibility(View.GONE);
                } else {
                    progress_bar.setProgress(newProgress);
                    if (!progress_bar.isShown()) {
                        progress_bar.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                MLog.e(e);
            }


        }

        //网页请求地理位置权限时先申请定位权限，再把结果回传给网页，这里的origin是指当前请求地理位置权限的网页
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // retain is true, so WebView remembers the answer for that origin and will not prompt
            // again for it.
            RxPermissionsUtils.request(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(@io.reactivex.annotations.NonNull Boolean aBoolean) throws Exception {
                    callback.invoke(origin, aBoolean, true);
                }
            });
        }
    }

    /**
     * Sticky, so the latest TitleBarEvent posted before registration still applies as soon as the
     * fragment registers.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void onEvent(TitleBarEvent event){
        if (event.show){
            mc_common_title_rl.setVisibility(View.VISIBLE);
        }else {
            mc_common_title_rl.setVisibility(View.GONE);
        }

    }
}
