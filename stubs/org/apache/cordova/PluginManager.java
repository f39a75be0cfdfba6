// Stand-in for cordova-android's org.apache.cordova.PluginManager: keeps the plugins of config.xml by service name,
// creates each on first use (or at start when marked onload), runs the page's exec calls on them and passes host
// events and messages to them.
package org.apache.cordova;

import android.content.res.Configuration;

import org.json.JSONException;

import java.util.Collection;
import java.util.LinkedHashMap;

public class PluginManager {

    private static final String TAG = "PluginManager";

    private final LinkedHashMap<String, CordovaPlugin> pluginMap = new LinkedHashMap<String, CordovaPlugin>();
    private final LinkedHashMap<String, PluginEntry> entryMap = new LinkedHashMap<String, PluginEntry>();
    private final CordovaInterface ctx;
    private final CordovaWebView app;

    public PluginManager(CordovaWebView cordovaWebView, CordovaInterface cordova, Collection<PluginEntry> pluginEntries) {
        this.ctx = cordova;
        this.app = cordovaWebView;
        if (pluginEntries != null) {
            for (PluginEntry entry : pluginEntries) {
                entryMap.put(entry.service, entry);
                if (entry.plugin != null) {
                    pluginMap.put(entry.service, entry.plugin);
                    entry.plugin.privateInitialize(entry.service, ctx, app, app.getPreferences());
                }
            }
        }
    }

    /** Drops the plugins of the previous page and creates the onload ones again. */
    public void init() {
        LOG.d(TAG, "init()");
        onPause(false);
        onDestroy();
        pluginMap.clear();
        for (PluginEntry entry : entryMap.values()) {
            if (entry.plugin != null) {
                pluginMap.put(entry.service, entry.plugin);
            } else if (entry.onload) {
                getPlugin(entry.service);
            }
        }
    }

    /** Runs one exec call of the page; every outcome is answered through the call's CallbackContext. */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CordovaPlugin plugin = getPlugin(service);
        CallbackContext callbackContext = new CallbackContext(callbackId, app);
        if (plugin == null) {
            LOG.d(TAG, "exec() call to unknown plugin: " + service);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            boolean wasValidAction = plugin.execute(action, rawArgs, callbackContext);
            if (!wasValidAction) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            LOG.e(TAG, "Uncaught exception from plugin", e);
            callbackContext.error(String.valueOf(e.getMessage()));
        }
    }

    /** The plugin for a service name, created and initialised on first use; null if none is registered. */
    public CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = pluginMap.get(service);
        if (plugin == null) {
            PluginEntry entry = entryMap.get(service);
            if (entry == null) {
                return null;
            }
            try {
                plugin = entry.plugin != null ? entry.plugin
                        : (CordovaPlugin) Class.forName(entry.pluginClass).newInstance();
            } catch (Exception e) {
                LOG.e(TAG, "Error adding plugin " + entry.pluginClass, e);
                return null;
            }
            if (entry.plugin == null) {
                plugin.privateInitialize(service, ctx, app, app.getPreferences());
            }
            pluginMap.put(service, plugin);
        }
        return plugin;
    }

    /** Offers a message to every plugin; the first non-null answer wins, else the host answers. */
    public Object postMessage(String id, Object data) {
        for (CordovaPlugin plugin : pluginMap.values()) {
            Object obj = plugin.onMessage(id, data);
            if (obj != null) {
                return obj;
            }
        }
        return ctx.onMessage(id, data);
    }

    public void onPause(boolean multitasking) {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onPause(multitasking);
        }
    }

    public void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onResume(multitasking);
        }
    }

    public void onStart() {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onStart();
        }
    }

    public void onStop() {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onStop();
        }
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onDestroy();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (CordovaPlugin plugin : pluginMap.values()) {
            plugin.onConfigurationChanged(newConfig);
        }
    }
}
