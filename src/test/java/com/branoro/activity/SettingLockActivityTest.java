/*
 * Drives the gesture-lock settings through the real screens under Robolectric and checks both the
 * switch on screen and the values SettingBean holds. setLock is the shared path: settings hub,
 * account screen, lock screen, a password dialog, then the drawing screen with the same pattern
 * twice. SettingUnlockActivityTest reuses setLock and PATTERN. tapSwitchAndConfirm handles each
 * tap that raises the password dialog. The tests then turn the lock off and on with a wrong and a
 * right password, and toggle it straight after drawing.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.bean.SettingBean;
import com.branoro.commonui.util.MD5Util;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.widget.lock.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Jobs: account and safety (shows the gesture lock's state), set a gesture lock, turn it off and
 * on (Settings, Account and safety, Gesture lock; the password is asked first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class SettingLockActivityTest {
    /**
     * Dots are numbered 0..8 row by row, so this runs down the left column and ends at the bottom
     * middle; the stored pattern is the MD5 of these digits joined, "0367", as the assertions
     * check.
     */
    static final int[] PATTERN = {0, 3, 6, 7};

    /** Taps the lock switch and answers the password question. */
    static void tapSwitchAndConfirm(Activity lock, String password) throws Exception {
        // The tap only opens the password dialog; the text goes into its input_password field,
        // found by resource name, and the positive button then submits it.
        AppTestSupport.click(lock, "setting_lock_switch");
        ((EditText) ShellSteps.dialog().findViewById(
                lock.getResources().getIdentifier("input_password", "id", lock.getPackageName()))).setText(password);
        ShellSteps.confirm();
    }

    /** From the settings hub: account and safety, gesture lock, switch on, password, draw twice. */
    static ActivityController<? extends Activity> setLock(SettingActivity setting) throws Exception {
        AppTestSupport.click(setting, "setting_account_ll");
        // The account screen is kept as a controller so callers can pause and resume it and see it
        // refresh.
        ActivityController<? extends Activity> account = ShellSteps.openNextController(5000);
        Activity lock = ShellSteps.clickToOpen(account.get(), "setting_gesture_psw");
        // Turning the lock on from off asks for the account password before the drawing screen
        // opens.
        tapSwitchAndConfirm(lock, "alice1234");
        Activity draw = AppTestSupport.openNext(5000);
        LockPatternView view = (LockPatternView) AppTestSupport.find(draw, "lock_view");
        // The first drawing picks the pattern and the second confirms it; the drawing screen
        // finishes only after both, as the next assertion checks.
        ShellSteps.draw(view, PATTERN);
        ShellSteps.draw(view, PATTERN);
        // Gives the drawing screen time to save and finish before its state is read.
        AppTestSupport.settle(700);
        assertTrue(draw.isFinishing());
        assertTrue(((CheckBox) AppTestSupport.find(lock, "setting_lock_switch")).isChecked());
        // Closes the lock screen so later steps start from the account screen, whose controller is
        // returned.
        lock.finish();
        return account;
    }

    @Test
    public void setLockFromAccountAndSafety() throws Exception {
        SettingActivity setting = ShellSteps.openSettings();
        AppTestSupport.click(setting, "setting_account_ll");
        Activity account = AppTestSupport.openNext(5000);
        // Before any lock is set, the account screen's gesture-lock label has no text.
        assertEquals("", ((TextView) AppTestSupport.find(account, "setting_gesture_lock")).getText().toString());
        account.finish();

        ActivityController<? extends Activity> again = setLock(setting);
        // Pause and resume, as on returning to the account screen; the label is read only after
        // that.
        again.pause().resume();
        assertEquals(again.get().getString(com.branoro.connect.R.string.setting_open_lock),
                ((TextView) AppTestSupport.find(again.get(), "setting_gesture_lock")).getText().toString());
        // Set, enabled and the hashed pattern are three separate values in SettingBean, and all
        // three must hold.
        assertTrue(SettingBean.getInstance().isLockPatternSet());
        assertTrue(SettingBean.getInstance().isLockPatternEnable());
        assertEquals(MD5Util.getMd5("0367"), SettingBean.getInstance().getLockPattern());
    }

    @Test
    public void turnOffThenOnKeepsThePatternAndAsksThePassword() throws Exception {
        SettingActivity setting = ShellSteps.openSettings();
        Activity account = setLock(setting).get();
        Activity lock = ShellSteps.clickToOpen(account, "setting_gesture_psw");
        // With a lock set, the reset row is shown.
        assertEquals(View.VISIBLE, AppTestSupport.find(lock, "setting_lock_reset_ll").getVisibility());
        // Turning the lock off takes one tap with no dialog; the enabled flag clears at once and
        // the reset row becomes invisible.
        AppTestSupport.click(lock, "setting_lock_switch");
        assertFalse(SettingBean.getInstance().isLockPatternEnable());
        assertEquals(View.INVISIBLE, AppTestSupport.find(lock, "setting_lock_reset_ll").getVisibility());
        lock.finish();

        // on a later visit a wrong password leaves it off
        lock = ShellSteps.clickToOpen(account, "setting_gesture_psw");
        // A wrong password leaves both the switch and the enabled flag off.
        tapSwitchAndConfirm(lock, "guess");
        assertFalse(((CheckBox) AppTestSupport.find(lock, "setting_lock_switch")).isChecked());
        assertFalse(SettingBean.getInstance().isLockPatternEnable());

        // the right one turns it on again with the pattern already drawn: no drawing screen
        tapSwitchAndConfirm(lock, "alice1234");
        assertTrue(SettingBean.getInstance().isLockPatternEnable());
        assertTrue(SettingBean.getInstance().isLockPatternSet());
        // The stored hash is unchanged, still that of the PATTERN digits.
        assertEquals(MD5Util.getMd5("0367"), SettingBean.getInstance().getLockPattern());
        assertNull(AppTestSupport.nextStarted(500));
    }

    @Test
    public void switchOffAndOnRightAfterDrawingTurnsTheLockOn() throws Exception {
        // Unlike setLock, this keeps the lock screen open after drawing, so the switch can be
        // tapped again in the same visit.
        SettingActivity setting = ShellSteps.openSettings();
        AppTestSupport.click(setting, "setting_account_ll");
        Activity lock = ShellSteps.clickToOpen(AppTestSupport.openNext(5000), "setting_gesture_psw");
        tapSwitchAndConfirm(lock, "alice1234");
        LockPatternView view = (LockPatternView) AppTestSupport.find(AppTestSupport.openNext(5000), "lock_view");
        ShellSteps.draw(view, PATTERN);
        ShellSteps.draw(view, PATTERN);
        AppTestSupport.settle(700);
        // Two taps in a row, with no password answered, end with the switch checked and the lock
        // enabled.
        AppTestSupport.click(lock, "setting_lock_switch");
        AppTestSupport.click(lock, "setting_lock_switch");
        assertTrue(((CheckBox) AppTestSupport.find(lock, "setting_lock_switch")).isChecked());
        assertTrue(SettingBean.getInstance().isLockPatternEnable());
    }
}
