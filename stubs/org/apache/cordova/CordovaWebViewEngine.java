// Stand-in for cordova-android's org.apache.cordova.CordovaWebViewEngine: the Android view behind a CordovaWebView.
package org.apache.cordova;

import android.view.View;

public interface CordovaWebViewEngine {

    void init(CordovaWebView parentWebView, CordovaInterface cordova, PluginManager pluginManager);

    CordovaWebView getCordovaWebView();

    View getView();

    void loadUrl(String url, boolean clearNavigationStack);

    /** Runs a script in the page (on the UI thread). */
    void evaluateJavascript(String js);

    void setPaused(boolean value);

    void destroy();
}
