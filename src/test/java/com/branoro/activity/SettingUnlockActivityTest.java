/*
 * Starts the app from its splash screen with a gesture lock already set and checks the unlock
 * screen that follows the main screen. lockedStart runs SettingLockActivityTest.setLock, drops the
 * starts that left behind, launches the splash screen and returns the main screen's controller.
 * The tests then draw wrong and right patterns, leave the app by Back or Home, and take screens
 * through their lifecycle to see whether a new unlock screen is started and whether its count of
 * tries survives.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.type.MainFromType;
import com.branoro.widget.lock.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs: unlock with the gesture when the app starts, and the lock raised on leaving the app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class SettingUnlockActivityTest {

    /** Logs alice in, sets a lock, then starts the app again from the launcher: the main screen. */
    private static ActivityController<? extends Activity> lockedStart() throws Exception {
        SettingActivity setting = ShellSteps.openSettings();
        SettingLockActivityTest.setLock(setting);
        // Drains the start queue so the next read returns what the splash screen starts, not a
        // screen set-lock opened.
        while (AppTestSupport.nextStarted(300) != null) {
            // the screens set-lock left behind
        }
        // A fresh splash screen, as from the launcher; the logged-in user is sent on to the main
        // screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The long timeout covers the splash screen's work before it starts the main screen.
        ActivityController<? extends Activity> main = ShellSteps.openNextController(20000);
        assertTrue(main.get() instanceof MainActivity);
        assertEquals(MainFromType.SPLASH, main.getIntent().getSerializableExtra("from"));
        return main;
    }

    /**
     * Dot numbers follow ShellSteps.draw: 0..8 row by row.
     */
    private static void draw(Activity unlock, int... dots) throws Exception {
        ShellSteps.draw((LockPatternView) AppTestSupport.find(unlock, "lock_view"), dots);
    }

    @Test
    public void startAsksThePatternWithFiveTries() throws Exception {
        lockedStart();
        ActivityController<? extends Activity> unlock = ShellSteps.openNextController(3000);
        assertTrue(unlock.get() instanceof SettingUnlockActivity);
        // The three dots of the top row are wrong; the tip then reports 4 tries left, one of five
        // used.
        draw(unlock.get(), 0, 1, 2);
        assertEquals(unlock.get().getString(com.branoro.wrap.R.string.lock_input_error_msg, "4"),
                ((TextView) AppTestSupport.find(unlock.get(), "unlock_tips")).getText().toString());
        // A wrong drawing keeps the unlock screen open.
        assertFalse(unlock.get().isFinishing());
        // The pattern set by setLock closes it.
        draw(unlock.get(), SettingLockActivityTest.PATTERN);
        assertTrue(unlock.get().isFinishing());
    }

    @Test
    public void leavingTheAppLocksIt() throws Exception {
        ActivityController<? extends Activity> main = lockedStart();
        ActivityController<? extends Activity> unlock = ShellSteps.openNextController(3000);
        draw(unlock.get(), SettingLockActivityTest.PATTERN);
        unlock.pause().stop().destroy();
        // Pausing and resuming the main screen inside the app is no reason to lock.
        main.pause().resume();
        assertNull("no lock without leaving", AppTestSupport.nextStarted(300));

        // back on the main screen goes to the launcher; coming back asks the pattern
        main.get().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = AppTestSupport.nextStarted(1000);
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // Stopping and restarting is the return from the launcher; this time an unlock screen is
        // started.
        main.pause().stop().restart().start().resume();
        Intent locked = AppTestSupport.nextStarted(2000);
        assertNotNull(locked);
        assertEquals(SettingUnlockActivity.class, AppTestSupport.activityClass(locked));
    }

    /** The unlock screen is exempt from the lock: leaving and coming back keeps its count of tries. */
    @Test
    public void unlockScreenIsNotLockedAgain() throws Exception {
        lockedStart();
        ActivityController<? extends Activity> unlock = ShellSteps.openNextController(3000);
        // One wrong drawing before leaving: 4 tries left.
        draw(unlock.get(), 0, 1, 2);
        // Home is signalled by the broadcast ShellSteps.pressHome sends.
        ShellSteps.pressHome();
        unlock.pause().stop().restart().start().resume();
        // Coming back starts no second unlock screen.
        assertNull(AppTestSupport.nextStarted(500));
        draw(unlock.get(), 0, 1, 2);
        // The second wrong drawing shows 3 left, so the count from before leaving was kept.
        assertEquals(unlock.get().getString(com.branoro.wrap.R.string.lock_input_error_msg, "3"),
                ((TextView) AppTestSupport.find(unlock.get(), "unlock_tips")).getText().toString());
    }
}
