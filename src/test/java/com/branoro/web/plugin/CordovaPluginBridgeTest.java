/*
 * Builds a bare Cordova web view in a plain Activity, with no app started, so the bridge is tested
 * on its own. setUp parses CONFIG, creates the engine and web view, and wires the interface to the
 * plugin manager. It then loads the page, drains the looper, and fetches the bridge secret through
 * the gap_init prompt and the _cordovaNative interface. Each test calls exec on that interface,
 * then runs idle so queued callback scripts are evaluated before the last one is read.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.Xml;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * A page's cordova.exec call runs through the bridge: the plugin manager, built from the config.xml features as the
 * host builds it, dispatches exec(service, action, callbackId, args) to the plugin, and the CallbackContext's result
 * comes back to the page as the cordova.callbackFromNative(...) script evaluated in the web view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CordovaPluginBridgeTest {

    /** The <feature> entries res/xml/config.xml holds for these plugins. */
    static final String CONFIG = "<?xml version='1.0' encoding='utf-8'?>\n<widget id=\"com.branoro\" version=\"1.0.0\">\n"
            + "<feature name=\"MideaCommonPlugin\"><param name=\"android-package\" value=\"com.branoro.web.plugin.ConnectCommonPlugin\"/></feature>\n"
            + "<feature name=\"MideaUserPlugin\"><param name=\"android-package\" value=\"com.branoro.web.plugin.ConnectUserPlugin\"/></feature>\n"
            + "<feature name=\"MideaFinancePlugin\"><param name=\"android-package\" value=\"com.branoro.web.plugin.MideaFinancePlugin\"/></feature>\n"
            + "<preference name=\"KeepRunning\" value=\"true\"/>\n"
            + "</widget>";

    private Activity activity;
    private CordovaWebViewImpl webView;
    private SystemWebView systemWebView;
    /**
     * The object cordova.js reaches as _cordovaNative; tests call its exec directly.
     */
    private SystemWebViewEngine.ExposedJsApi api;
    /**
     * The answer to the gap_init prompt; every exec must pass it back to be accepted.
     */
    private int secret;

    @Before
    public void setUp() throws Exception {
        // A plain Activity hosts the web view, so none of the app's own screens take part.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader(CONFIG));
        parser.parse(xml);
        CordovaInterfaceImpl cordovaInterface = new CordovaInterfaceImpl(activity);
        webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences()));
        // init creates the plugin manager from the parsed entries, so onCordovaInit must come
        // after it.
        webView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        cordovaInterface.onCordovaInit(webView.getPluginManager());
        systemWebView = (SystemWebView) webView.getView();
        webView.loadUrlIntoView("file:///android_asset/www/index.html", false);
        // Lets the page load run before the secret is requested.
        idle();
        // cordova.js starts the bridge with prompt('', 'gap_init:<mode>') and uses the answer as its secret.
        secret = Integer.parseInt(prompt("", "gap_init:2"));
        // The JavaScript interface the engine registered on the view.
        api = (SystemWebViewEngine.ExposedJsApi) shadowOf(systemWebView).getJavascriptInterface("_cordovaNative");
    }

    @Test
    public void configFeaturesBecomePluginEntries() {
        assertEquals("file:///android_asset/www/index.html", shadowOf(systemWebView).getLastLoadedUrl());
        assertTrue(webView.getPluginManager().getPlugin("MideaCommonPlugin") instanceof ConnectCommonPlugin);
        assertTrue(webView.getPluginManager().getPlugin("MideaUserPlugin") instanceof ConnectUserPlugin);
        // An unknown service yields null, not an exception.
        assertNull(webView.getPluginManager().getPlugin("NoSuchPlugin"));
    }

    @Test
    public void saveJsonThenGetJsonReachesThePage() {
        // exec returns an empty string at once; the real answer arrives as a script with id,
        // success, status 1 (OK), the argument array and keepCallback false.
        assertEquals("", api.exec(secret, "MideaFinancePlugin", "saveJson", "MideaFinancePlugin1", "[\"profile\",\"{\\\"a\\\":1}\"]"));
        idle();
        assertEquals("cordova.callbackFromNative(\"MideaFinancePlugin1\",true,1,[],false);", lastJs());

        api.exec(secret, "MideaFinancePlugin", "getJson", "MideaFinancePlugin2", "[\"profile\"]");
        idle();
        // getJson hands back the saved string unchanged, escaped inside the script.
        assertEquals("cordova.callbackFromNative(\"MideaFinancePlugin2\",true,1,[\"{\\\"a\\\":1}\"],false);", lastJs());
    }

    @Test
    public void aesEncryptAndDecryptRoundTrip() throws Exception {
        // A 16-character key and IV give the 16 bytes AES-128 and its block size need.
        api.exec(secret, "MideaFinancePlugin", "AESEncrypt", "enc1",
                "[{\"key\":\"0123456789abcdef\",\"iv\":\"fedcba9876543210\",\"data\":\"hello page\"}]");
        idle();
        String js = lastJs();
        assertTrue(js, js.startsWith("cordova.callbackFromNative(\"enc1\",true,1,[\""));
        // Cuts out the argument array between the first '[' and the last ']' of the script and
        // takes its only element.
        String cipher = new org.json.JSONArray(js.substring(js.indexOf('['), js.lastIndexOf(']') + 1)).getString(0);

        api.exec(secret, "MideaFinancePlugin", "AESDecrypt", "dec1",
                "[{\"key\":\"0123456789abcdef\",\"iv\":\"fedcba9876543210\",\"data\":\"" + cipher + "\"}]");
        idle();
        // Decrypting with the same key and IV must give back the plain text.
        assertEquals("cordova.callbackFromNative(\"dec1\",true,1,[\"hello page\"],false);", lastJs());
    }

    @Test
    public void unknownActionAndServiceAreReportedAsErrors() {
        api.exec(secret, "MideaFinancePlugin", "noSuchAction", "x1", "[]");
        idle();
        // Status 7 is Cordova's INVALID_ACTION for an action the plugin does not handle.
        assertEquals("cordova.callbackFromNative(\"x1\",false,7,[],false);", lastJs());

        api.exec(secret, "NoSuchPlugin", "any", "x2", "[]");
        idle();
        // Status 2 is Cordova's CLASS_NOT_FOUND_EXCEPTION for a service with no entry.
        assertEquals("cordova.callbackFromNative(\"x2\",false,2,[],false);", lastJs());
    }

    @Test
    public void callsWithoutTheBridgeSecretAreRefused() {
        api.exec(secret, "MideaFinancePlugin", "saveJson", "ok1", "[\"k\",\"v\"]");
        idle();
        // With the wrong secret, no callback script is produced, so the last script is still the
        // one for ok1.
        api.exec(secret + 1, "MideaFinancePlugin", "getJson", "bad1", "[\"k\"]");
        idle();
        assertEquals("cordova.callbackFromNative(\"ok1\",true,1,[],false);", lastJs());
    }

    @Test
    public void promptBridgeRunsExecToo() {
        // The prompt bridge: message holds the arguments, the default value "gap:[secret,service,action,callbackId]".
        assertEquals("", prompt("[\"k2\",\"v2\"]", "gap:[" + secret + ",\"MideaFinancePlugin\",\"saveJson\",\"p1\"]"));
        idle();
        assertEquals("cordova.callbackFromNative(\"p1\",true,1,[],false);", lastJs());
        // saveJson writes to the shared preferences file named after the package, so the key is
        // present after the prompt call.
        assertNotNull(activity.getSharedPreferences(activity.getPackageName(), 0).getString("k2", null));
    }

    /**
     * Feeds onJsPrompt a JsPromptResult whose confirm captures the value, which is what cordova.js
     * would get back from prompt(); the result is null if the client never confirms.
     */
    private String prompt(String message, String defaultValue) {
        final String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
            }
        }) {
            @Override
            public void confirm(String value) {
                answer[0] = value;
            }
        };
        // The chrome client the engine installed on the view decides how the prompt is handled.
        boolean handled = shadowOf(systemWebView).getWebChromeClient()
                .onJsPrompt(systemWebView, "file:///android_asset/www/index.html", message, defaultValue, result);
        // false would mean the client did not take the prompt as a bridge call.
        assertTrue(handled);
        return answer[0];
    }

    private String lastJs() {
        // Only the latest script is kept, so each test reads it right after idle and before the
        // next call.
        return shadowOf(systemWebView).getLastEvaluatedJavascript();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including the evaluation of callback scripts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
