package com.branoro.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.bean.ModuleUIHelper;
import com.branoro.bean.ToastBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.SystemUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.model.H5WalletInfo;
import com.branoro.commonui.type.From;
import com.branoro.commonui.type.UserAgentType;
import com.branoro.commonui.util.WebHelper;
import com.branoro.connect.R;
import com.branoro.events.RefreshWebEvent;
import com.branoro.map.sdk.event.RefreshModuleChangeEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.event.UpdatingMapLocationEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.plugin.MideaCommonListener;
import com.branoro.web.IModule;
import com.branoro.web.WebAidlManger;
import com.branoro.web.WebServiceConnectEvent;
import com.branoro.web.cb.IAfterGetWidgets;

import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows an H5 module (an unzipped bundle, or its foreign URL) or a web page, in a Cordova web view whose pages call
 * the plugins of config.xml. Opened through WebHelper; its extras are WebHelper's EXTRA_* keys. Module lookups go
 * through the web service, so the module opens once {@link WebServiceConnectEvent} says it is connected.
 */
public class ModuleWebActivity extends McBaseActivity implements MideaCommonListener {

    @BindView(R.id.loading_tv)
    TextView loading_tv;
    @BindView(com.branoro.map.R.id.container)
    RelativeLayout container;
    @BindView(R.id.goback_iv)
    ImageView goback_iv;
    @BindView(R.id.drag_layout)
    FrameLayout drag_layout;
    @BindView(R.id.progress_bar)
    ProgressBar progress_bar;

    private String url;
    private String identifier;
    private String h5File;
    private String title;
    private From from;
    private UserAgentType userAgentType;
    private H5WalletInfo h5WalletInfo;
    private ModuleInfo moduleInfo;

    private CordovaPreferences preferences;
    private ArrayList<PluginEntry> pluginEntries;
    private CordovaInterfaceImpl cordovaInterface;
    private CordovaWebView webView;
    private SystemWebView systemWebView;
    private boolean keepRunning = true;
    private final ModuleWebServiceEventSubscriber webServiceSubscriber = new ModuleWebServiceEventSubscriber();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        url = intent.getStringExtra(WebHelper.EXTRA_URL);
        identifier = intent.getStringExtra(WebHelper.EXTRA_IDENTIFIER);
        h5File = intent.getStringExtra(WebHelper.EXTRA_H5_FILE);
        title = intent.getStringExtra(WebHelper.EXTRA_TITLE);
        from = (From) intent.getSerializableExtra(WebHelper.EXTRA_FROM);
        userAgentType = (UserAgentType) intent.getSerializableExtra(WebHelper.EXTRA_USER_AGENT);
        h5WalletInfo = (H5WalletInfo) intent.getSerializableExtra(WebHelper.EXTRA_H5_WALLET_INFO);
        if (from == null) {
            from = TextUtils.isEmpty(identifier) ? From.WEB : From.MAIN;
        }
        // Only plain web pages get the title bar; modules and untitled pages use the floating back button.
        noActionBar = from != From.WEB && from != From.WEB_WALLET;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_web);
        ButterKnife.bind(this);
        if (getCustomActionBar() != null && !TextUtils.isEmpty(title)) {
            getCustomActionBar().setTitle(title);
        }
        drag_layout.setVisibility(noActionBar ? View.VISIBLE : View.GONE);
        goback_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadConfig();
        cordovaInterface = new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                return ModuleWebActivity.this.onMessage(id, data);
            }
        };
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
        webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(this, preferences));
        webView.init(cordovaInterface, pluginEntries, preferences);
        cordovaInterface.onCordovaInit(webView.getPluginManager());
        setupWebView();

        EventBus.getDefault().register(webServiceSubscriber);
        WebAidlManger.bindService(this);
    }

    private void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        preferences.setPreferencesBundle(getIntent().getExtras());
        pluginEntries = parser.getPluginEntries();
        Config.parser = parser;
    }

    private void setupWebView() {
        systemWebView = (SystemWebView) webView.getView();
        SystemWebViewEngine engine = systemWebView.getParentEngine();
        systemWebView.setWebViewClient(new ModuleWebViewClient(engine));
        systemWebView.setWebChromeClient(new ModuleWebChromeClient(engine));
        container.addView(systemWebView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = systemWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationDatabasePath(getFilesDir().getPath());
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        if (userAgentType != null) {
            String format = String.format(userAgentType.getAgent(), URL.APP_VERSION,
                    SystemUtil.getCurrentLocale(this).getLanguage());
            String userAgent = webSettings.getUserAgentString() + String.format("/mideaConnect %s", format);
            MLog.d("ModuleWebActivity#UserAgent : %s", userAgent);
            webSettings.setUserAgentString(userAgent);
        }
    }

    /** Opens what the intent asked for: a web page, or a module looked up through the web service. */
    void loadModule() {
        if (TextUtils.isEmpty(identifier)) {
            loadPage();
            return;
        }
        try {
            final IModule module = WebAidlManger.getInterface().getIModule();
            moduleInfo = module.queryForIdentifier(identifier);
            if (moduleInfo != null) {
                openModule();
                return;
            }
            loading_tv.setText(R.string.get_module_widgets);
            loading_tv.setVisibility(View.VISIBLE);
            module.getWidgets(new IAfterGetWidgets.Stub() {
                @Override
                public void doAfter() throws RemoteException {
                    moduleInfo = module.queryForIdentifier(identifier);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (moduleInfo == null) {
                                ToastBean.getInstance().showToast(R.string.module_not_exist);
                                finish();
                            } else {
                                openModule();
                            }
                        }
                    });
                }
            }, false);
        } catch (RemoteException e) {
            MLog.e(e);
            showReloadPrompt();
        }
    }

    private void loadPage() {
        if (h5WalletInfo != null && !TextUtils.isEmpty(h5WalletInfo.getUrl())) {
            if (!h5WalletInfo.isGetRequest() && h5WalletInfo.getParams() != null) {
                systemWebView.postUrl(h5WalletInfo.getUrl(), h5WalletInfo.getParams().getBytes());
            } else {
                webView.loadUrlIntoView(h5WalletInfo.getUrl(), false);
            }
        } else if (!TextUtils.isEmpty(url)) {
            webView.loadUrlIntoView(url, false);
        } else {
            ToastBean.getInstance().showToast("url is null!");
            finish();
        }
    }

    private void openModule() {
        try {
            WebAidlManger.getInterface().getIPlugin().initScan(moduleInfo.getIdentifier());
            WebAidlManger.getInterface().getIModule().increaseCount(moduleInfo);
            if (moduleInfo.getModType() == 0) {
                if (WebAidlManger.getInterface().getIModule().isExits(moduleInfo)) {
                    loadLocalFile();
                } else {
                    loading_tv.setText(R.string.waiting);
                    loading_tv.setVisibility(View.VISIBLE);
                    WebAidlManger.getInterface().getIModule().update(moduleInfo);
                }
            } else if (moduleInfo.getModType() == 1) {
                webView.loadUrlIntoView(moduleInfo.getForeignUrl(), false);
            } else {
                ModuleUIHelper.callForeignApp(this, moduleInfo);
                finish();
            }
        } catch (RemoteException e) {
            MLog.e(e);
            showReloadPrompt();
        }
    }

    private void loadLocalFile() throws RemoteException {
        loading_tv.setVisibility(View.GONE);
        webView.loadUrlIntoView(WebAidlManger.getInterface().getIModule().getSDFile2(moduleInfo.getIdentifier(), h5File), false);
    }

    private void showReloadPrompt() {
        loading_tv.setText(R.string.pdf_click_reload);
        loading_tv.setVisibility(View.VISIBLE);
        loading_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading_tv.setOnClickListener(null);
                loadModule();
            }
        });
    }

    /** Host messages from the plugins: a page that failed to load offers a reload. */
    private Object onMessage(String id, Object data) {
        if ("onReceivedError".equals(id)) {
            JSONObject error = (JSONObject) data;
            MLog.e("ModuleWebActivity#onReceivedError %s", error.toString());
            showReloadPrompt();
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleChangeEvent event) {
        if (moduleInfo != null && event.getModule() != null
                && TextUtils.equals(moduleInfo.getIdentifier(), event.getModule().getIdentifier())) {
            try {
                loadLocalFile();
            } catch (RemoteException e) {
                MLog.e(e);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleProgressEvent event) {
        if (moduleInfo == null || !TextUtils.equals(moduleInfo.getIdentifier(), event.getModuleId())) {
            return;
        }
        if (event.getState() == 3) {
            openModule();
        } else if (event.getState() == 2) {
            loading_tv.setText(R.string.app_installing);
        } else if (event.getState() == 6) {
            loading_tv.setText(R.string.waiting);
        } else {
            loading_tv.setText(getString(R.string.downloading) + event.getProgress() + "%");
        }
        loading_tv.setVisibility(event.getState() == 3 ? View.GONE : View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshModuleFailEvent event) {
        if (moduleInfo != null && event.getModule() != null
                && TextUtils.equals(moduleInfo.getIdentifier(), event.getModule().getIdentifier())) {
            showReloadPrompt();
        }
    }

    /** Location updates the page asked for (MideaMapPlugin startUpdatingLocation) reach it as a document event. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatingMapLocationEvent event) {
        String json = event.getJson();
        try {
            json = new JSONObject(json).toString();
        } catch (JSONException | NullPointerException e) {
            return;
        }
        systemWebView.evaluateJavascript("cordova.fireDocumentEvent('updatingLocation'," + json + ");", null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshWebEvent event) {
        systemWebView.reload();
    }

    /**
     * Waits for the web service before the module is looked up; the event is sticky, so a service connected earlier
     * is seen at once.
     */
    public class ModuleWebServiceEventSubscriber {

        @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
        public void onEvent(WebServiceConnectEvent event) {
            if (event.getState() == WebServiceConnectEvent.ConnectionState.Connected) {
                EventBus.getDefault().unregister(this);
                loadModule();
            }
        }
    }

    // ---- MideaCommonListener: what a page's plugin asks of its host (the wallet pages close with exit)

    @Override
    public void goBack() {
        onBackPressed();
    }

    @Override
    public void logout() {
        finish();
    }

    @Override
    public void showTitle() {
        if (getCustomActionBar() != null) {
            getCustomActionBar().setActionBarVisible(true);
        }
    }

    @Override
    public void hideTitle() {
        if (getCustomActionBar() != null) {
            getCustomActionBar().setActionBarVisible(false);
        }
    }

    @Override
    public void h5LoginCallBack(String callBack) {
        systemWebView.evaluateJavascript(callBack, null);
    }

    @Override
    public void exit() {
        finish();
    }

    @Override
    public void showMenu() {
        showFloat();
    }

    @Override
    public void showFloat() {
        drag_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloat() {
        drag_layout.setVisibility(View.GONE);
    }

    @Override
    public void umengEvent(HashMap<String, String> map, int action) {
        MLog.d("ModuleWebActivity#umengEvent %s %d", map, action);
    }

    @Override
    public void onBackPressed() {
        if (systemWebView != null && systemWebView.canGoBack()) {
            systemWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        webView.handleStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.handleResume(keepRunning);
    }

    @Override
    protected void onPause() {
        super.onPause();
        keepRunning = preferences.getBoolean("KeepRunning", true);
        // JavaScript keeps running while a plugin waits for an activity result.
        webView.handlePause(keepRunning || cordovaInterface.activityResultCallback != null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        webView.handleStop();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(webServiceSubscriber)) {
            EventBus.getDefault().unregister(webServiceSubscriber);
        }
        webView.handleDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        webView.getPluginManager().onConfigurationChanged(newConfig);
    }

    private class ModuleWebViewClient extends SystemWebViewClient {

        ModuleWebViewClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.toLowerCase().contains("mc_exit")) {
                finish();
                return true;
            }
            if (url != null && (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("mailto:"))) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
                } catch (Exception e) {
                    MLog.e(e);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class ModuleWebChromeClient extends SystemWebChromeClient {

        ModuleWebChromeClient(SystemWebViewEngine parentEngine) {
            super(parentEngine);
        }

        @Override
        public void onReceivedTitle(WebView view, String pageTitle) {
            if (TextUtils.isEmpty(title) && getCustomActionBar() != null && !TextUtils.isEmpty(pageTitle)) {
                getCustomActionBar().setTitle(pageTitle);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (newProgress >= 100) {
                progress_bar.setVisibility(View.GONE);
            } else {
                progress_bar.setProgress(newProgress);
                progress_bar.setVisibility(View.VISIBLE);
            }
        }
    }
}
