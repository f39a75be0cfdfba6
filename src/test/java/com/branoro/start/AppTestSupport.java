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
}
