package com.branoro.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SplashActivity;
import com.branoro.stub.StubServers;
import com.branoro.stub.im.ImFrames;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a user reaches it, for tests and the start command: the stand-in servers on the ports
 * the app's settings name (one set per JVM), the launcher up to the main screen, and the steps a
 * user takes on a screen (find a view by its id name, click it, open the screen it starts).
 */
public final class AppTestSupport {
    private static StubServers servers;

    private AppTestSupport() {
    }

    /** The stand-in servers, started once per JVM on the app's ports. */
    public static synchronized StubServers servers() throws IOException {
        if (servers == null) {
            servers = new StubServers(ImFrames.keyFromResources(new File("src/main/res"))).start();
            final StubServers started = servers;
            Runtime.getRuntime().addShutdownHook(new Thread(started::stop));
        }
        return servers;
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
    }

    /** Starts the launcher and goes to the main screen as the user would: skip the guide, log in. */
    public static MainActivity startToMain(String user, String password) throws Exception {
        servers();
        grantPermissions();
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int step = 0; step < 8 && !(current instanceof MainActivity); step++) {
            current = openNext(20000);
            if (current == null) {
                return null;
            }
            settle(1500);
            if (current.getClass().getSimpleName().equals("GuidePageActivity")) {
                click(current, "guide_skip");
            } else if (current instanceof LoginActivity) {
                ((EditText) find(current, "login_username_et")).setText(user);
                ((EditText) find(current, "login_password_et")).setText(password);
                click(current, "login");
            }
        }
        return current instanceof MainActivity ? (MainActivity) current : null;
    }

    /** Creates and shows the next screen the app started (waits up to timeoutMillis), or null. */
    public static Activity openNext(long timeoutMillis) throws Exception {
        Intent next = nextStarted(timeoutMillis);
        return next == null ? null : Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    /** The next Intent the app started for an Activity (waits up to timeoutMillis), or null. */
    public static Intent nextStarted(long timeoutMillis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            settle(100);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() != null) {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        }
        return (Class<? extends Activity>) Class.forName(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
    }

    /** Runs the main looper in step with real time (the servers answer on other threads). */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
    }

    public static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.findViewById(id);
    }

    public static void click(Activity activity, String idName) {
        View view = find(activity, idName);
        if (view != null) {
            view.performClick();
        }
    }

    /**
     * Runs the starts of serviceClass the app made since the last call, as Android would: one
     * instance, created on its first start, each start delivered to onStartCommand. Starts of
     * other services are passed over.
     */
    public static void runStartedServices(Class<? extends android.app.Service> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        if (serviceApp != app) {
            serviceApp = app;
            services.clear();
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            if (!name.equals(serviceClass.getName())) {
                continue;
            }
            org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(serviceClass, next).create();
                services.put(name, service);
            }
            service.withIntent(next).startCommand(0, ++serviceStarts);
        }
    }

    /**
     * FileDownloader's service (its own process on a device) answering in this one: binding it
     * gives the app the service's binder, as Android would. Call before the app's first download.
     */
    public static void serveDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        // a service bound in an earlier test belongs to that test's application
        if (com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext() != null
                && com.liulishuo.filedownloader.FileDownloader.getImpl().isServiceConnected()) {
            com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
        }
        Class<com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService> type =
                com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class;
        android.os.IBinder binder = Robolectric.setupService(type).onBind(new Intent(app, type));
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, type), binder);
        // service and app share one process here: the service's snapshots go straight to the app side
        com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl()
                .setReceiver(new com.liulishuo.filedownloader.MessageSnapshotGate());
    }

    /** Clicks the shown view under root whose text is text (e.g. an action sheet's button); false if none. */
    public static boolean clickText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) root).getText())) {
            return root.performClick();
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text of every shown TextView under view, one per line (what the user reads there). */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view != null && view.getVisibility() == View.VISIBLE) {
            if (view instanceof android.widget.TextView) {
                out.append(((android.widget.TextView) view).getText()).append('\n');
            }
            if (view instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    out.append(texts(group.getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /**
     * The web service (com.branoro.web.WebService, the H5 pages' binder pool) answering binds in
     * this process, as Android would create it on the first bind. The pool bound in an earlier test
     * belongs to that test's application: it is let go, and this application binds anew.
     */
    public static void serveWebService() {
        Application app = RuntimeEnvironment.getApplication();
        com.branoro.web.WebAidlManger.unbindService(app);
        android.os.IBinder binder = Robolectric.setupService(com.branoro.web.WebService.class)
                .onBind(new Intent(app, com.branoro.web.WebService.class));
        // for this service's intent only: binds of other services keep their own binders
        Intent intent = new Intent().setClassName(app, com.branoro.web.WebService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
        com.branoro.web.WebAidlManger.bindService(app);
    }

    private static Application serviceApp;
    private static int serviceStarts;
    private static final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
}
