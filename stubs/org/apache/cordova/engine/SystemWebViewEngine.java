// Stand-in for cordova-android's org.apache.cordova.engine.SystemWebViewEngine: runs pages in an Android WebView and
// bridges them to the plugins. The page's cordova.js reaches the plugins through the "_cordovaNative" object
// (exec(bridgeSecret, service, action, callbackId, argsJson)) or through prompt() ("gap_init:", "gap:"); results go
// back as cordova.callbackFromNative(...) scripts evaluated in the page.
package org.apache.cordova.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.json.JSONException;

import java.security.SecureRandom;

public class SystemWebViewEngine implements CordovaWebViewEngine {

    private static final String TAG = "SystemWebViewEngine";

    protected final SystemWebView webView;
    protected final CordovaPreferences preferences;
    protected CordovaWebView parentWebView;
    protected CordovaInterface cordova;
    protected PluginManager pluginManager;
    private volatile int bridgeSecret = -1;

    public SystemWebViewEngine(Context context, CordovaPreferences preferences) {
        this(new SystemWebView(context), preferences);
    }

    public SystemWebViewEngine(SystemWebView webView, CordovaPreferences preferences) {
        this.webView = webView;
        this.preferences = preferences;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, PluginManager pluginManager) {
        if (this.cordova != null) {
            throw new IllegalStateException();
        }
        this.parentWebView = parentWebView;
        this.cordova = cordova;
        this.pluginManager = pluginManager;
        webView.init(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        webView.addJavascriptInterface(new ExposedJsApi(), "_cordovaNative");
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return parentWebView;
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(final String url, final boolean clearNavigationStack) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (clearNavigationStack) {
                    webView.clearHistory();
                }
                webView.loadUrl(url);
            }
        });
    }

    @Override
    public void evaluateJavascript(final String js) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(js, null);
            }
        });
    }

    @Override
    public void setPaused(boolean value) {
        if (value) {
            webView.onPause();
            webView.pauseTimers();
        } else {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    @Override
    public void destroy() {
        webView.destroy();
    }

    /** A new page starts: its cordova.js must ask for a new bridge secret. */
    void clearBridge() {
        bridgeSecret = -1;
    }

    /**
     * Answers the page's prompt() calls that belong to the bridge; returns null for an ordinary prompt.
     */
    String promptOnJsPrompt(String message, String defaultValue) {
        if (defaultValue == null) {
            return null;
        }
        if (defaultValue.startsWith("gap_init:")) {
            bridgeSecret = new SecureRandom().nextInt(Integer.MAX_VALUE);
            return String.valueOf(bridgeSecret);
        }
        if (defaultValue.startsWith("gap_bridge_mode:") || defaultValue.startsWith("gap_poll:")) {
            return "";
        }
        if (defaultValue.startsWith("gap:")) {
            try {
                JSONArray array = new JSONArray(defaultValue.substring(4));
                exec(array.getInt(0), array.getString(1), array.getString(2), array.getString(3), message);
            } catch (JSONException e) {
                LOG.e(TAG, "bad gap: prompt", e);
            }
            return "";
        }
        return null;
    }

    /** Runs one exec call of the page on the plugin registered for service. */
    String exec(int secret, String service, String action, String callbackId, String arguments) {
        if (secret < 0 || secret != bridgeSecret) {
            LOG.d(TAG, "exec() with a wrong bridge secret: " + service + "." + action);
            return "";
        }
        if (arguments == null) {
            return "@Null arguments.";
        }
        pluginManager.exec(service, action, callbackId, arguments);
        return "";
    }

    private void runOnUiThread(Runnable r) {
        Activity activity = cordova != null ? cordova.getActivity() : null;
        if (activity != null) {
            activity.runOnUiThread(r);
        } else {
            webView.post(r);
        }
    }

    /** The object the page sees as window._cordovaNative. */
    public class ExposedJsApi {

        @JavascriptInterface
        public String exec(int bridgeSecret, String service, String action, String callbackId, String arguments) {
            return SystemWebViewEngine.this.exec(bridgeSecret, service, action, callbackId, arguments);
        }

        @JavascriptInterface
        public void setNativeToJsBridgeMode(int bridgeSecret, int value) {
            // Results always go back as evaluated scripts.
        }

        @JavascriptInterface
        public String retrieveJsMessages(int bridgeSecret, boolean fromOnlineEvent) {
            // Nothing is queued: every result was already evaluated in the page.
            return "";
        }
    }
}
