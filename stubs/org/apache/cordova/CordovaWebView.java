// Stand-in for cordova-android's org.apache.cordova.CordovaWebView: the web view a Cordova host drives (load pages,
// forward lifecycle, send plugin results to the page).
package org.apache.cordova;

import android.view.View;

import java.util.List;
import java.util.Map;

public interface CordovaWebView {

    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    boolean isInitialized();

    View getView();

    PluginManager getPluginManager();

    CordovaPreferences getPreferences();

    void loadUrlIntoView(String url, boolean recreatePlugins);

    void showWebPage(String url, boolean openExternal, boolean clearHistory, Map<String, Object> params);

    void sendPluginResult(PluginResult cr, String callbackId);

    void handlePause(boolean keepRunning);

    void handleResume(boolean keepRunning);

    void handleStart();

    void handleStop();

    void handleDestroy();
}
