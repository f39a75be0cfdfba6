package com.branoro.web.plugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.branoro.activity.MainActivity;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.start.AppTestSupport;
import com.branoro.start.Screens;

import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An H5 page as the user reaches it: the app started to its main screen, the module "Notes" installed and opened
 * from the workbench in the app's web screen; its script calls plugins the way cordova.js does (the bridge's
 * secret from the gap_init prompt, then exec) and reads what comes back (the callbackFromNative script).
 */
public final class H5Page {
    public final MainActivity main;
    public final Activity activity;
    public final SystemWebView view;
    private final SystemWebViewEngine.ExposedJsApi api;
    private final int secret;
    private int calls;

    private H5Page(MainActivity main, Activity activity, SystemWebView view) {
        this.main = main;
        this.activity = activity;
        this.view = view;
        this.secret = Integer.parseInt(prompt(view, "gap_init:2"));
        this.api = (SystemWebViewEngine.ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative");
    }

    /** Logs in as alice and opens the seeded module "Notes" from the workbench (installing it first). */
    public static H5Page openNotes() throws Exception {
        AppTestSupport.serveDownloads();
        AppTestSupport.serveWebService();
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Screens.openFromWorkbench(main, "Notes");
        AppTestSupport.settle(300);
        if (AppTestSupport.nextStarted(200) == null) {
            // not installed yet, off Wi-Fi: the update dialog asks first, then the tap opens it
            Dialog update = AppTestSupport.await(() -> ShadowDialog.getLatestDialog());
            update.findViewById(com.branoro.connect.R.id.ok_btn).performClick();
            ModuleDao modules = ModuleDao.getInstance(main);
            long end = System.currentTimeMillis() + 20000;
            while (!ModuleBean.getInstance(main).isExits(modules.queryForIdentifier("com.branoro.notes"))
                    && System.currentTimeMillis() < end) {
                AppTestSupport.settle(300);
            }
            com.branoro.map.sdk.model.ModuleInfo notes = modules.queryForIdentifier("com.branoro.notes");
            assertTrue("Notes not installed, state " + notes.getState(), ModuleBean.getInstance(main).isExits(notes));
            String installing = main.getString(com.branoro.connect.R.string.app_installing);
            Dialog[] answered = {update};
            ShadowToast.reset();
            AppTestSupport.tapText(AppTestSupport.root(main), "Notes", true);
            Intent next = AppTestSupport.await(() -> {
                Intent started = AppTestSupport.nextStarted(100);
                Dialog offer = ShadowDialog.getLatestDialog();
                if (started == null && offer != answered[0] && offer.isShowing()) {
                    // the grid still offers the update it just installed: the dialog's second button enters the module
                    answered[0] = offer;
                    offer.findViewById(com.branoro.connect.R.id.cancel_btn).performClick();
                } else if (started == null && ShadowToast.showedToast(installing)) {
                    // a download progress report that came after the install left the grid's cell busy
                    // (the install's own toast may follow and hide this one):
                    // the user pulls the workbench to refresh (it reloads the modules), then taps again
                    ShadowToast.reset();
                    EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
                    AppTestSupport.settle(500);
                    AppTestSupport.tapText(AppTestSupport.root(main), "Notes", true);
                }
                return started;
            });
            return open(main, next);
        }
        return open(main, AppTestSupport.nextStarted(5000));
    }

    /** Creates the web screen the app started and waits for its page. */
    public static H5Page open(MainActivity main, Intent intent) throws Exception {
        assertNotNull("no web screen started", intent);
        Activity activity = Robolectric.buildActivity(AppTestSupport.activityClass(intent), intent).setup().get();
        AppTestSupport.settle(1000);
        SystemWebView view = AppTestSupport.findView(activity.getWindow().getDecorView(), SystemWebView.class);
        assertNotNull("no web view", view);
        return new H5Page(main, activity, view);
    }

    /** A page shown in view, inside a screen of the app (e.g. the discover tab's page in the main screen). */
    public static H5Page of(MainActivity main, Activity activity, View root) {
        SystemWebView view = AppTestSupport.findView(root, SystemWebView.class);
        assertNotNull("no web view", view);
        return new H5Page(main, activity, view);
    }

    public String loadedUrl() {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** Runs cordova.exec(service, action, args) and returns the page callback's arguments [status ok?, message]. */
    public JSONArray exec(String service, String action, String args) throws Exception {
        String id = service + (++calls);
        api.exec(secret, service, action, id, args);
        AppTestSupport.settle(300);
        return result(id);
    }

    /** The result the page got for callback id: [success, status, message...], or null while none came. */
    public JSONArray result(String id) throws Exception {
        String js = shadowOf(view).getLastEvaluatedJavascript();
        String head = "cordova.callbackFromNative(\"" + id + "\",";
        if (js == null || !js.startsWith(head)) {
            return null;
        }
        return new JSONArray("[" + js.substring(head.length(), js.length() - ");".length()) + "]");
    }

    /** The screen a plugin started returns its result to this page's host, as Android delivers it. */
    public void deliver(Intent started, int resultCode, Intent data) throws Exception {
        shadowOf(activity).receiveResult(started, resultCode, data);
        AppTestSupport.settle(500);
    }

    /** Waits for the result of the last exec (a plugin that answers later), or null. */
    public JSONArray awaitResult(String service) throws Exception {
        JSONArray result = result(lastId(service));
        for (int i = 0; i < 50 && result == null; i++) {
            AppTestSupport.settle(200);
            result = result(lastId(service));
        }
        return result;
    }

    /** The message of a result: the first argument the page's callback gets. */
    public static Object message(JSONArray result) throws Exception {
        JSONArray args = result.getJSONArray(2);
        return args.length() == 0 ? null : args.get(0);
    }

    /** The last callback id used by exec. */
    public String lastId(String service) {
        return service + calls;
    }

    static String prompt(SystemWebView view, String defaultValue) {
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
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, "file:///", "", defaultValue, result));
        return answer[0];
    }
}
