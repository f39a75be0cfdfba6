package com.branoro.start;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SplashActivity;
import com.branoro.stub.StubServers;
import com.branoro.stub.im.ImFrames;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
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
                // the user waits while the login's progress shows (long on a busy machine); an error is an alert
                settle(300);
                android.app.Dialog shown;
                for (int i = 0; i < 100 && !current.isFinishing() && (shown = org.robolectric.shadows.ShadowDialog.getLatestDialog()) != null
                        && shown.isShowing() && !(shown instanceof android.support.v7.app.AlertDialog); i++) {
                    settle(1000);
                }
            }
        }
        return current instanceof MainActivity ? (MainActivity) current : null;
    }

    /** Creates and shows the next screen the app started (waits up to timeoutMillis), or null. */
    public static Activity openNext(long timeoutMillis) throws Exception {
        Intent next = nextStarted(timeoutMillis);
        return next == null ? null : Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    /** The next screen the app started (within 5 s), created and shown; fails if none. */
    public static Activity next() throws Exception {
        return open(nextStarted(5000));
    }

    /** Creates and shows the screen the app started with intent. */
    public static Activity open(Intent intent) throws Exception {
        if (intent == null) throw new AssertionError("no screen started");
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    /** The next Intent the app started for an Activity (waits up to timeoutMillis), or null. */
    public static Intent nextStarted(long timeoutMillis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // a wait for a screen that should come is tripled (a busy machine); short checks that none comes stay as they are
        long end = System.currentTimeMillis() + (timeoutMillis >= 1000 ? 3 * timeoutMillis : timeoutMillis);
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

    /** Polls check, the main looper running meanwhile, until it gives neither null nor false (40 s at most). */
    public static <T> T await(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            settle(100);
        }
        throw new AssertionError("timed out");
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
        for (String text : textList(view)) out.append(text).append('\n');
        return out.toString();
    }

    /** Every text shown under view, in order (empty ones left out). */
    public static List<String> textList(View view) {
        List<String> out = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(textList(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * Draws the screen as the user sees it into target/screens/name.png and gives the file (the
     * test class needs @GraphicsMode(NATIVE) for the drawing to show).
     */
    public static File shot(Activity activity, String name) throws Exception {
        settle(200);
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1280;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream stream = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }

    /** Whether the image view shows a picture that was loaded (a bitmap), rather than a placeholder shape. */
    public static boolean showsPicture(android.widget.ImageView view) {
        android.graphics.drawable.Drawable d = view.getDrawable();
        if (d instanceof android.graphics.drawable.TransitionDrawable) {
            android.graphics.drawable.TransitionDrawable t = (android.graphics.drawable.TransitionDrawable) d;
            d = t.getDrawable(t.getNumberOfLayers() - 1);
        }
        return d instanceof android.graphics.drawable.BitmapDrawable || d instanceof com.bumptech.glide.load.resource.drawable.GlideDrawable;
    }

    /**
     * Whether the image view's picture, drawn, has colour (0xRRGGBB, give or take JPEG's loss) at
     * its centre: a picture of that colour a test gave, not a placeholder (needs @GraphicsMode(NATIVE)).
     */
    public static boolean drawsColour(android.widget.ImageView view, int colour) {
        android.graphics.drawable.Drawable d = view.getDrawable();
        if (d == null) return false;
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 48, h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 48;
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Rect bounds = d.copyBounds();
        d.setBounds(0, 0, w, h);
        d.draw(new android.graphics.Canvas(drawn));
        d.setBounds(bounds);
        int c = drawn.getPixel(w / 2, h / 2);
        return Math.abs(((c >> 16) & 0xff) - ((colour >> 16) & 0xff)) < 24 && Math.abs(((c >> 8) & 0xff) - ((colour >> 8) & 0xff)) < 24
                && Math.abs((c & 0xff) - (colour & 0xff)) < 24;
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The first shown TextView under view whose text is text, or null. */
    public static TextView findText(View view, String text) {
        return findText(view, text, false);
    }

    /** The first TextView under view whose text is text, or null; anyState: hidden ones too. */
    public static TextView findText(View view, String text, boolean anyState) {
        if (view == null || !anyState && view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text, anyState);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view of type under view (view itself included), or null. */
    public static <T extends View> T findView(View view, Class<T> type) {
        return findView(view, type, null);
    }

    /** As findView(view, type), passing over the views of type except (e.g. check boxes for a push button). */
    public static <T extends View> T findView(View view, Class<T> type, Class<?> except) {
        if (type.isInstance(view) && (except == null || !except.isInstance(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type, except);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The preview surface is created, as the device does when it shows it. */
    public static void surfaceCreated(View surface) {
        if (surface == null) throw new AssertionError("no preview surface");
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder =
                ((org.robolectric.shadows.ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(surface)).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
    }

    /** Taps the row showing text: the nearest clickable view around it. */
    public static void tapText(View root, String text) throws Exception {
        tapText(root, text, false);
    }

    /**
     * Taps the row showing text (scrolling the lists to it): the nearest clickable view around it, or
     * the row of the list holding it; byListener: the nearest with a click listener, else the text itself.
     */
    public static void tapText(View root, String text, boolean byListener) throws Exception {
        View shown = findText(root, text);
        if (shown == null) shown = scrollTo(root, root, text);
        if (shown == null) throw new AssertionError("'" + text + "' not shown in\n" + texts(root));
        View view = shown;
        while (view != null && !(byListener ? view.hasOnClickListeners() : view.isClickable())) {
            if (view.getParent() instanceof AdapterView) { // a list row
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null && byListener) view = shown;
        if (view == null) throw new AssertionError("nothing to tap around '" + text + "'");
        view.performClick();
    }

    /** Scrolls the lists under view, row by row, until one shows text (as a user scrolls). */
    private static View scrollTo(View root, View view, String text) throws Exception {
        if (view instanceof android.widget.ListView) {
            android.widget.ListView list = (android.widget.ListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                list.setSelection(i);
                settle(100);
                View found = findText(root, text);
                if (found != null) return found;
            }
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scrollTo(root, ((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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
