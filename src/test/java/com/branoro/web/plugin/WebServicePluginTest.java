/*
 * Checks that a Cordova plugin call reaches a module service bound through WebAidlManger. The test
 * registers a Pool binder under the service's component name, binds, and confirms the sticky
 * Connected event. It then builds a real Cordova web view from the shared config and gets the
 * bridge secret through a gap_init prompt. With that secret it calls getMessageUnread through the
 * exposed JS interface. Pool hands out Modules, whose lookups read this test's modules map, so the
 * answer depends on what the test put there.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Xml;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.web.IBinderPool;
import com.branoro.web.IModule;
import com.branoro.web.WebAidlManger;
import com.branoro.web.WebServiceConnectEvent;
import com.branoro.web.cb.IAfterGetWidgets;
import com.branoro.web.cb.ICallback;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * A plugin reaches the app's services through the web service: WebAidlManger binds "com.branoro.web.WebService",
 * posts the sticky connected event, and getIModule() is answered by the service's binder pool. The pool here holds
 * a module list of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebServicePluginTest {

    /**
     * Maps identifier to module info; queryForIdentifier and isExits in Modules read it, so only
     * entries put here are found.
     */
    private final Map<String, ModuleInfo> modules = new HashMap<>();

    /** A fresh process: a pool bound by an earlier test in this JVM is let go. */
    @Before
    public void setUp() {
        // Unbinding first makes getIModule start out null, which the first assertion of the test
        // depends on.
        WebAidlManger.unbindService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        WebAidlManger.unbindService(RuntimeEnvironment.getApplication());
        // Sticky events stay in the default EventBus across tests; clearing them keeps this test's
        // Connected event from being seen by a later test.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void getMessageUnreadAsksTheModuleServiceOfTheWebService() throws Exception {
        ModuleInfo mail = new ModuleInfo();
        mail.setIdentifier("com.branoro.global.mail");
        modules.put(mail.getIdentifier(), mail);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands back Pool as the binder for any bindService aimed at this component,
        // so no real service runs.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, "com.branoro.web.WebService"), new Pool());

        // With no pool bound yet, getIModule gives null.
        assertNull(WebAidlManger.getInterface().getIModule());
        WebAidlManger.bindService(app);
        // Runs the posted main-looper work, including the connection callback, before the sticky
        // event is read.
        idle();
        assertNotNull(EventBus.getDefault().getStickyEvent(WebServiceConnectEvent.class));
        assertEquals(WebServiceConnectEvent.ConnectionState.Connected,
                EventBus.getDefault().getStickyEvent(WebServiceConnectEvent.class).getState());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new StringReader(CordovaPluginBridgeTest.CONFIG));
        parser.parse(xml);
        CordovaInterfaceImpl cordovaInterface = new CordovaInterfaceImpl(activity);
        // The engine is created from the parsed preferences, and init gets the plugin entries
        // declared in the shared config.
        CordovaWebViewImpl webView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(activity, parser.getPreferences()));
        webView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        // The interface needs the plugin manager before exec can route calls to plugins.
        cordovaInterface.onCordovaInit(webView.getPluginManager());
        SystemWebView view = (SystemWebView) webView.getView();
        // The gap_init:2 prompt is answered with the bridge secret, which every exec call below
        // must carry.
        int secret = Integer.parseInt(prompt(view, "gap_init:2"));
        // _cordovaNative is the name under which the engine registers its JS interface; taking it
        // from the shadow lets the test call exec directly.
        SystemWebViewEngine.ExposedJsApi api =
                (SystemWebViewEngine.ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");

        // Arguments are secret, service, action, callback id and JSON arguments; the identifier
        // given is the one put in modules.
        api.exec(secret, "MideaCommonPlugin", "getMessageUnread", "MideaCommonPlugin1", "[\"com.branoro.global.mail\"]");
        // The result comes back through main-looper work, so the looper is idled before the last
        // evaluated script is read.
        idle();
        // Cordova's callbackFromNative form: callback id, success, status 1 (OK) and the payload
        // [1].
        assertEquals("cordova.callbackFromNative(\"MideaCommonPlugin1\",true,1,[1],false);",
                shadowOf(view).getLastEvaluatedJavascript());

        // With no identifier the call fails: success false, status 9 (ERROR) and an empty string
        // payload.
        api.exec(secret, "MideaCommonPlugin", "getMessageUnread", "MideaCommonPlugin2", "[]");
        idle();
        assertEquals("cordova.callbackFromNative(\"MideaCommonPlugin2\",false,9,[\"\"],false);",
                shadowOf(view).getLastEvaluatedJavascript());
    }

    /**
     * Acts as the page's side of a prompt call: defaultValue goes to the web chrome client's
     * onJsPrompt, and the value the client confirms is returned. The one-element array lets the
     * anonymous result write the answer back; it stays null if the client never confirms.
     */
    private static String prompt(SystemWebView view, String defaultValue) {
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
        // The bridge reads the request from defaultValue, and the file: origin is one it accepts
        // for gap_init.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "file:///", "", defaultValue, result);
        return answer[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The web service's binder pool, answering IModule with the modules of this test. */
    private class Pool extends IBinderPool.Stub {
        @Override
        public IBinder queryBinder(String binderCode) {
            // Only a query for IModule's class name gets a binder; any other code gets null.
            return IModule.class.getName().equals(binderCode) ? new Modules() : null;
        }

        @Override
        public void registerCallback(ICallback callback) {
        }

        @Override
        public void unregisterCallback(ICallback callback) {
        }
    }

    /**
     * Most methods do nothing; the two lookups read the outer modules map, and getWidgets calls
     * its callback at once.
     */
    private class Modules extends IModule.Stub {
        @Override public void pwdLogin(String url, String pwd) { }
        @Override public String getSDFile(String fileName) { return null; }
        @Override public String getSDFile2(String moduleName, String fileName) { return null; }
        @Override public String getModulePath(String moduleName) { return null; }
        @Override public ModuleInfo queryForIdentifier(String identifier) { return modules.get(identifier); }
        @Override public void getWidgets(IAfterGetWidgets callback, boolean isPull) throws RemoteException { callback.doAfter(); }
        @Override public boolean isExits(ModuleInfo moduleInfo) { return modules.containsKey(moduleInfo.getIdentifier()); }
        @Override public void update(ModuleInfo moduleInfo) { }
        @Override public void increaseCount(ModuleInfo moduleInfo) { }
        @Override public void refreshModule(ModuleInfo moduleInfo) { }
    }
}
