// Stand-in for the patched cordova-android org.apache.cordova.CordovaInterfaceImpl: the host side of CordovaInterface.
// It routes activity results to the plugin that asked for them, also after the host was recreated (the plugin's
// service name is kept in the saved state). activityResultCallback is public in the fork.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CordovaInterfaceImpl implements CordovaInterface {

    private static final String TAG = "CordovaInterfaceImpl";

    protected Activity activity;
    protected PluginManager pluginManager;
    public CordovaPlugin activityResultCallback;
    protected String initCallbackService;
    private Intent savedResultIntent;
    private int savedRequestCode;
    private int savedResultCode;
    private boolean hasSavedResult;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        setActivityResultCallback(command);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            activityResultCallback = null;
            throw e;
        }
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Activity getWebActivity() {
        return activity;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    /** Called once the web view exists; delivers a result that came in before its plugins were back. */
    public void onCordovaInit(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
        if (hasSavedResult) {
            hasSavedResult = false;
            onActivityResult(savedRequestCode, savedResultCode, savedResultIntent);
        }
    }

    /** Hands an activity result to the waiting plugin. Returns false when no plugin waits for it. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        if (callback == null && initCallbackService != null) {
            if (pluginManager == null) {
                // The host was recreated and its plugins are not loaded yet: keep the result for onCordovaInit.
                hasSavedResult = true;
                savedRequestCode = requestCode;
                savedResultCode = resultCode;
                savedResultIntent = intent;
                return true;
            }
            callback = pluginManager.getPlugin(initCallbackService);
        }
        initCallbackService = null;
        activityResultCallback = null;
        if (callback != null) {
            LOG.d(TAG, "Sending activity result to plugin");
            callback.onActivityResult(requestCode, resultCode, intent);
            return true;
        }
        LOG.d(TAG, "Got an activity result, but no plugin was registered to receive it");
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityResultCallback != null) {
            outState.putString("callbackService", activityResultCallback.getServiceName());
        }
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        initCallbackService = savedInstanceState.getString("callbackService");
    }
}
