package com.branoro.start;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.branoro.activity.LoginActivity;
import com.branoro.activity.MainActivity;
import com.branoro.activity.SplashActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * The start command's host part (README): starts the stand-in servers on this machine, then runs
 * the app as Android starts it (the manifest's Application, then the launcher) and goes where the
 * screens lead, as a user would: guide (skip), login (-Duser, -Dpassword), the main screen and its
 * tabs. Each screen that opens is written to target/screens/NN-Name.png. Not a test: surefire's
 * default includes leave it out; `mvn test -Dtest=StartApp` runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private int shots;

    @Test
    public void start() throws Exception {
        // the app's crash handler ends the process without a word: say what crashed first
        final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("StartApp: crash in " + thread.getName());
            e.printStackTrace(System.out);
            if (appHandler != null) {
                appHandler.uncaughtException(thread, e);
            }
        });
        AppTestSupport.servers();
        GreenMail mail = new GreenMail(new ServerSetup[]{
                new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(3143, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        mail.start();
        try {
            AppTestSupport.grantPermissions();
            Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shot(current);
            for (int step = 0; step < 8 && !(current instanceof MainActivity); step++) {
                Intent next = AppTestSupport.nextStarted(20000);
                if (next == null) {
                    System.out.println("StartApp: no further screen opened after " + current.getClass().getSimpleName());
                    break;
                }
                current = Robolectric.buildActivity(AppTestSupport.activityClass(next), next).setup().get();
                AppTestSupport.settle(1500);
                shot(current);
                if (current.getClass().getSimpleName().equals("GuidePageActivity")) {
                    AppTestSupport.click(current, "guide_skip");
                } else if (current instanceof LoginActivity) {
                    ((EditText) AppTestSupport.find(current, "login_username_et")).setText(System.getProperty("user", "alice"));
                    ((EditText) AppTestSupport.find(current, "login_password_et")).setText(System.getProperty("password", "alice1234"));
                    shot(current);
                    AppTestSupport.click(current, "login");
                }
            }
            if (current instanceof MainActivity) {
                for (String tab : new String[]{"home_tab_contact", "home_tab_app", "home_tab_found", "home_tab_me", "home_tab_message"}) {
                    AppTestSupport.click(current, tab);
                    AppTestSupport.settle(1500);
                    shot(current);
                }
            }
        } finally {
            mail.stop();
        }
    }

    private void shot(Activity activity) throws Exception {
        System.out.println("StartApp: " + AppTestSupport.shot(activity, String.format("%02d-%s", ++shots, activity.getClass().getSimpleName())));
    }
}
