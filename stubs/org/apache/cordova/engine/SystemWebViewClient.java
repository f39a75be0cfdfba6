// Stand-in for cordova-android's org.apache.cordova.engine.SystemWebViewClient: page events of a SystemWebView. A new
// page resets the bridge; a load error is posted to the plugins and host as "onReceivedError"; plain http(s) and
// file links load in the view.
package org.apache.cordova.engine;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemWebViewClient extends WebViewClient {

    private static final String TAG = "SystemWebViewClient";

    protected final SystemWebViewEngine parentEngine;

    public SystemWebViewClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link loads in the view in this stub, unlike cordova-android, which lets the
        // plugins decide each navigation and can hand a link to another app.
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        parentEngine.clearBridge();
        if (parentEngine.pluginManager != null) {
            parentEngine.pluginManager.postMessage("onPageStarted", url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (parentEngine.pluginManager != null) {
            parentEngine.pluginManager.postMessage("onPageFinished", url);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LOG.d(TAG, "onReceivedError: Error code=" + errorCode + " Description=" + description + " URL=" + failingUrl);
        if (parentEngine.pluginManager == null) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("errorCode", errorCode);
            data.put("description", description);
            data.put("url", failingUrl);
        } catch (JSONException e) {
            return;
        }
        parentEngine.pluginManager.postMessage("onReceivedError", data);
    }
}
