package com.branoro.web.plugin;

import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;

/**
 * Base of the common plugin: keeps the host's context and the current call (callback and action) for subclasses.
 * Actions no subclass handles fall through to CordovaPlugin, which reports them as unknown.
 */
public class MideaCommonPlugin extends CordovaPlugin {

    protected Context context;
    protected CallbackContext callbackContext;
    protected String action;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        context = cordova.getActivity();
    }

    /** Called at the start of each execute with the call being served. */
    protected void init(CallbackContext callbackContext, String action) {
        this.callbackContext = callbackContext;
        this.action = action;
        if (context == null) {
            context = cordova.getActivity();
        }
    }
}
