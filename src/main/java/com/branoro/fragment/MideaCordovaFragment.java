/*
 * Hosts an Apache Cordova web view inside a fragment and forwards the fragment lifecycle to it.
 * onCreate parses config.xml through loadConfig, then builds the Cordova interface. The web view
 * itself is created lazily on the first loadUrl through initCordova. Every lifecycle and menu
 * callback skips the web view until it exists. Activity results and saved state go to the Cordova
 * interface, and menu events go to the plugin manager. Messages with id "onReceivedError" that
 * reach the interface come back through onMessage and are shown as a configured error page or as a
 * native alert.
 */
package com.branoro.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.cordova.Config;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.json.JSONException;
import org.json.JSONObject;

public class MideaCordovaFragment extends McBaseFragment {

    public static String TAG = "CordovaFragment";

    // The webview for our app
    protected CordovaWebView webView;

    /**
     * Preferences parsed from config.xml and overlaid with the host intent's extras. They are set
     * in onCreate, so every method that reads them must run after onCreate.
     */
    protected CordovaPreferences preferences;
    /**
     * Start page declared in config.xml, stored by loadConfig.
     */
    protected String launchUrl;
    /**
     * Plugin declarations from config.xml, handed to webView.init the first time the web view is
     * initialized.
     */
    protected ArrayList<PluginEntry> pluginEntries;

    /**
     * Created in onCreate and used without null checks afterwards. It holds the plugin waiting for
     * an activity result, which onPause and onActivityResult rely on.
     */
    @SuppressWarnings("deprecation")
    protected CordovaInterfaceImpl cordovaInterface;

    /**
     * Values for activityState. exitApp sets the exiting value just before finishing the host
     * activity.
     */
    private static int ACTIVITY_STARTING = 0;
    private static int ACTIVITY_RUNNING = 1;
    private static int ACTIVITY_EXITING = 2;
    /**
     * Tells whether JavaScript timers keep running while paused. loadUrl re-reads it from the
     * KeepRunning preference, with a default of true, on every call.
     */
    protected boolean keepRunning = true;
    private int activityState = 0;  // 0=starting, 1=running, 2=exiting
    protected boolean pendingLoad;

    /**
     * Called when the fragment is first created.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // LOG 是对 Log 打印的封装
        LOG.i(TAG, "Apache Cordova native platform version 6.1.2 is starting");
        LOG.d(TAG, "CordovaActivity.onCreate()");

        // Config is parsed before the interface and any web view are built, because both need
        // preferences and plugin entries. getActivity() is already attached when a fragment's
        // onCreate runs.
        loadConfig();

        super.onCreate(savedInstanceState);
        cordovaInterface = createCordovaInterface();
        // Restores what onSaveInstanceState stored, so a plugin that started an activity before
        // the host was recreated can still receive its result.
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }



    /**
     * Builds the engine from preferences, wraps it in a web view, styles it and initializes it
     * once with the plugins. Then it gives the plugin manager to the interface. loadUrl calls this
     * only while webView is null.
     */
    protected void initCordova() {
        webView = createWebView();
        setupWebView();
        if (!webView.isInitialized()) {
            webView.init(cordovaInterface, pluginEntries, preferences);
        }
        // Lets the interface reattach a restored result callback to the matching plugin now that
        // plugins exist.
        cordovaInterface.onCordovaInit(webView.getPluginManager());

        // Wire the hardware volume controls to control media if desired.
        String volumePref = preferences.getString("DefaultVolumeStream", "");
        // Lower-casing with Locale.ENGLISH makes "Media" or "MEDIA" match on any device locale.
        // The default "" leaves the volume stream unchanged.
        if ("media".equals(volumePref.toLowerCase(Locale.ENGLISH))) {
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Reads the app's Cordova config.xml from the host activity's resources and keeps preferences,
     * launch URL and plugin entries on this fragment.
     */
    protected void loadConfig(){
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getActivity());
        preferences = parser.getPreferences();
        // Intent extras can override config.xml preferences for this host only.
        preferences.setPreferencesBundle(getActivity().getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        // Published through a static field, so any Cordova code reading Config sees the most
        // recently loaded fragment's parser.
        Config.parser = parser;
    }

    @SuppressWarnings("deprecation")
    protected void setupWebView() {
        // The background is changed only when the preference is present, so Color.BLACK never
        // applies when the key is absent.
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            // Background of activity:
            webView.getView().setBackgroundColor(backgroundColor);
        }

        webView.getView().requestFocusFromTouch();
    }

    /**
     * Factory hook that subclasses can override. It is called once per initCordova.
     */
    protected CordovaWebView createWebView(){
        return new CordovaWebViewImpl(createEngine());
    }
    /**
     * CordovaWebViewImpl picks the engine class from the preferences, falling back to Cordova's
     * default engine.
     */
    protected CordovaWebViewEngine createEngine(){
        return CordovaWebViewImpl.createEngine(getActivity(), preferences);
    }
    /**
     * Subclasses the interface so that plugin activity launches go through this fragment and
     * plugin messages reach this fragment's onMessage. Results then come back to this fragment's
     * onActivityResult.
     */
    protected CordovaInterfaceImpl createCordovaInterface(){
        return new CordovaInterfaceImpl(getActivity())
        {
            @Override
            public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
                // The callback is recorded before launching, so the result can be routed to this
                // plugin later.
                this.setActivityResultCallback(command);
                try {
                    MideaCordovaFragment.this.startActivityForResult(intent, requestCode);
                } catch (RuntimeException runtimeException) { // E.g.: ActivityNotFoundException
                    // Clears the callback when the launch throws, so onPause does not treat a
                    // failed launch as a pending result. The exception is then rethrown to the
                    // plugin.
                    activityResultCallback = null;
                    throw runtimeException;
                }
            }
            @Override
            public Object onMessage(String id, Object data) {
                return MideaCordovaFragment.this.onMessage(id,data);
            }
        };
    }


    /**
     * Must be called after onCreate, because preferences and cordovaInterface are set there. The
     * second argument true asks Cordova to recreate plugins for the new page.
     */
    public void loadUrl(String url) {
            if (webView == null) {
                initCordova();
            }
            this.keepRunning = preferences.getBoolean("KeepRunning", true);
            webView.loadUrlIntoView(url, true);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        super.onPause();
        LOG.d(TAG, "Paused the activity.");

        // Before the first loadUrl there is no web view, so pausing has nothing to forward.
        if (this.webView != null) {
            // Keep JavaScript timers running while a plugin waits for an activity result
           boolean keepRunning = this.keepRunning || this.cordovaInterface.activityResultCallback != null;
            webView.handlePause(keepRunning);
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onResume() {
        super.onResume();
        LOG.d(TAG, "Resumed the activity.");

        if (this.webView == null) {
            return;
        }
        // Force window to have focus, so application always
        // receive user input.
        getActivity().getWindow().getDecorView().requestFocus();
        // Uses the keepRunning flag from the last loadUrl, so timers resume in the same way they
        // were paused.
        this.webView.handleResume(this.keepRunning);



    }

    @Override
    public void onStop() {
        super.onStop();
        LOG.d(TAG, "Stopped the activity.");
        if (this.webView != null) {
            this.webView.handleStop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG.d(TAG, "Started the activity.");
        if (this.webView != null) {
            this.webView.handleStart();
        }
    }

    @Override
    public void onDestroy() {
        LOG.d(TAG, "CordovaActivity.onDestroy()");

        super.onDestroy();

        // Null before the first loadUrl, so a fragment that never loaded a page skips web view
        // teardown.
        if (this.webView != null) {
            webView.handleDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.d(TAG, "Incoming Result. Request code = " + requestCode);
        super.onActivityResult(requestCode, resultCode, intent);
        // Delivers the result to the plugin recorded by startActivityForResult in
        // createCordovaInterface.
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Report a page load error, either by showing the configured error page or by showing an alert.
     *
     * @param errorCode   The error code.
     * @param description A String describing the error.
     * @param failingUrl  The url that failed to load.
     */
    public void handleReceivedError(final int errorCode, final String description, final String failingUrl) {
        // Captured so the runnable below can call showAlert on this fragment.
        final MideaCordovaFragment me = this;

        final String errorUrl = preferences.getString("errorUrl", null);
        // An alert is used when there is no error page, when the error page itself is what failed
        // (showing it again would fail again), or when there is no web view.
        if ((errorUrl == null) || (failingUrl.equals(errorUrl)) || (this.webView == null)) {
            getActivity().runOnUiThread(new Runnable() {
                @SuppressWarnings("deprecation")
                public void run() {
                    // exit is false, so pressing OK only dismisses the dialog.
                    me.showAlert("Application Error", description + " (" + failingUrl + ")", "OK", false);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @SuppressWarnings("deprecation")
                public void run() {
                    // Opens the error page inside the app and clears history, so going back does
                    // not return to the failed page.
                    webView.showWebPage(errorUrl, false, true, null);
                }
            });
        }
    }

    /**
     * Display a native alert dialog. Useful for reporting unrecoverable errors to the user.
     *
     * @param title        The title of the alert.
     * @param message      The message text of the alert.
     * @param button_label The label of the button
     * @param exit         Should the application exit when the button is clicked
     */
    public void showAlert(String title, String message, String button_label, final boolean exit) {
        // Requires the fragment to be attached, since getActivity() supplies both the UI thread
        // and the dialog context.
        final Activity activity = getActivity();
        final Activity me = activity;
        final String errorMessage = message;
        final String titleText = title;
        final String buttonLabel = button_label;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final AlertDialog.Builder dlg = new AlertDialog.Builder(me);
                    dlg.setMessage(errorMessage);
                    dlg.setTitle(titleText);
                    // Not cancelable, so the dialog closes only through its button and the exit
                    // flag is always honoured.
                    dlg.setCancelable(false);
                    dlg.setPositiveButton(buttonLabel,
                            new AlertDialog.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (exit) {
                                        exitApp();
                                    }
                                }
                            });
                    dlg.create();
                    dlg.show();
                } catch (Exception e) {
                    // If the dialog cannot be built or shown, the host activity is finished
                    // instead.
                    exitApp();
                }
            }
        });
    }

    /**
     * Finishes the whole host activity, not just this fragment.
     */
    public void exitApp(){
        activityState = ACTIVITY_EXITING;
        getActivity().finish();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //Forward to plugins
        if (this.webView != null ) {
            // Plugins receive the menu before the default handling.
            this.webView.getPluginManager().postMessage("onCreateOptionsMenu",menu);
        }
        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        //Forward to plugins
        if (this.webView != null ) {
            this.webView.getPluginManager().postMessage("onPrepareOptionsMenu",menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Forward to plugins
        if (this.webView != null ) {
            // Returns true for every item, so the host treats all menu selections as consumed
            // whether or not a plugin acted.
            this.webView.getPluginManager().postMessage("onOptionsItemSelected",item);
        }
        return true;
    }

    /**
     * Handles only "onReceivedError", whose data must be a JSONObject with errorCode, description
     * and url. If a key is missing, the exception is printed and no error is shown. The return
     * value is always null.
     */
    public Object onMessage(String id,Object data){
        if("onReceivedError".equals(id)){
            JSONObject error = (JSONObject)data;
            try {
                handleReceivedError(error.getInt("errorCode"),error.getString("description"),error.getString("url"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // The interface stores its pending callback state before the fragment's own state is
        // saved.
        cordovaInterface.onSaveInstanceState(bundle);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
            if (webView != null) {
                PluginManager pluginManager = webView.getPluginManager();
                // Guarded because a web view may not have a plugin manager yet.
                if (pluginManager != null) {
                    pluginManager.onConfigurationChanged(newConfig);
                }
            }
        }
}
