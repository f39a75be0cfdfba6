package com.branoro.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.service.ConnectService;
import com.branoro.start.AppTestSupport;
import com.branoro.widget.lock.LockPatternView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps of the shell tests: where the user goes from the main screen, dialogs, drawing a pattern. */
final class ShellSteps {
    private ShellSteps() {
    }

    /** Logs alice in from the launcher, then Me tab, Settings. */
    static SettingActivity openSettings() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        return openSettings(main);
    }

    static SettingActivity openSettings(MainActivity main) throws Exception {
        AppTestSupport.click(main, "home_tab_me");
        AppTestSupport.click(main, "nav_setting");
        return (SettingActivity) AppTestSupport.openNext(5000);
    }

    /** Opens the screen a click on the view starts. */
    static Activity clickToOpen(Activity activity, String idName) throws Exception {
        AppTestSupport.click(activity, idName);
        return AppTestSupport.openNext(5000);
    }

    /** Like AppTestSupport.openNext, keeping the controller to pause and resume the screen later. */
    static ActivityController<? extends Activity> openNextController(long timeoutMillis) throws Exception {
        Intent next = AppTestSupport.nextStarted(timeoutMillis);
        assertNotNull(next);
        return Robolectric.buildActivity(AppTestSupport.activityClass(next), next).setup();
    }

    /**
     * The user presses Home: the system's "close system dialogs" broadcast (reason homekey) reaches
     * the receivers the app registered; ConnectService, which registers the lock receiver, is
     * created first if the app started it.
     */
    static void pressHome() throws Exception {
        AppTestSupport.serveDownloads(); // the service's organisation sync downloads
        AppTestSupport.runStartedServices(ConnectService.class);
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppTestSupport.settle(300);
    }

    /** Picks row index of the action sheet on screen (its buttons have ids 101 + index). */
    static void pickAction(Activity activity, int index) throws Exception {
        AppTestSupport.settle(300);
        activity.findViewById(101 + index).performClick();
        AppTestSupport.settle(300);
    }

    /** The dialog last shown (dialog fragments are committed first). */
    static Dialog dialog() throws Exception {
        AppTestSupport.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the AlertDialog last shown. */
    static void press(int which) throws Exception {
        Dialog dialog = dialog();
        View button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        AppTestSupport.settle(500);
    }

    static void confirm() throws Exception {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Draws through the dots (0..8, row by row) on the pattern view as a finger would. */
    static void draw(LockPatternView view, int... dots) throws Exception {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 300, 300);
        }
        float cell = view.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (dot % 3) * cell + cell / 2, (dot / 3) * cell + cell / 2, 0));
        }
        AppTestSupport.settle(800);
    }
}
