// Stand-in for cordova-android's org.apache.cordova.engine.SystemWebChromeClient: browser-chrome events of a
// SystemWebView. prompt() calls of the page's cordova.js are answered by the bridge; geolocation is allowed.
package org.apache.cordova.engine;

import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class SystemWebChromeClient extends WebChromeClient {

    protected final SystemWebViewEngine parentEngine;

    public SystemWebChromeClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public boolean onJsPrompt(WebView view, String origin, String message, String defaultValue, JsPromptResult result) {
        String handledRet = parentEngine.promptOnJsPrompt(message, defaultValue);
        if (handledRet != null) {
            result.confirm(handledRet);
            return true;
        }
        return super.onJsPrompt(view, origin, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Permission is granted at once here; cordova-android also asks the Geolocation plugin,
        // when present, to request the Android location permission.
        callback.invoke(origin, true, false);
    }
}
