/*
 * Drives the main screen through four jobs against the stub servers. In the first, a raw IM client
 * logs in as the same account and the user is kicked. In the second, the server changes the
 * password and drops the connection, and the screen offers Reconnect. In the third, a published
 * update is offered and confirming it starts a package install view; the fourth presses back
 * twice. Tests that change server state restore it in finally blocks, so later tests see alice's
 * usual password and no published app.
 */
package com.branoro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.StubServers;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.RawImClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs: the main screen's kicked, reconnect and update dialogs, and its back key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class MainDialogsTest {

    /** The screens the start finished are destroyed, as Android does (they no longer hear the IM). */
    static void destroyFinished() {
        // The stack is copied first, so the loop never iterates a list that the destroy calls
        // could change underneath it.
        for (android.app.Activity screen : new java.util.ArrayList<>(com.branoro.commonui.AppManager.getActivityStack())) {
            // Only screens already finishing and not yet destroyed are torn down, so the running
            // main screen stays alive and a repeated call skips screens it already destroyed.
            if (screen.isFinishing() && !screen.isDestroyed()) {
                new android.app.Instrumentation().callActivityOnDestroy(screen);
            }
        }
    }

    /** The shown alert whose message starts with start (waits up to 10 s), or null. */
    static AlertDialog alert(String start) throws InterruptedException {
        // 100 rounds with a settle of 100 between them give the 10 s bound, and each round rescans
        // every shown dialog because the wanted one may appear late.
        for (int i = 0; i < 100; i++) {
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                // isShowing drops dialogs the shadow still lists after they were dismissed, and a
                // prefix match lets callers ignore the variable tail of a message.
                if (shown instanceof AlertDialog && shown.isShowing() && message((AlertDialog) shown).startsWith(start)) {
                    return (AlertDialog) shown;
                }
            }
            AppTestSupport.settle(100);
        }
        // Callers use the result directly, so a dialog that never appears shows up as a
        // NullPointerException in the test.
        return null;
    }

    static String message(AlertDialog dialog) {
        // A dialog without the standard message view, such as a list dialog, yields "", which
        // fails startsWith for any non-empty prefix, so alert passes over it.
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void loginElsewhereKicksMeBackToLogin() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        destroyFinished();
        // The raw client connects to the local IM port with a key read from the app's res folder
        // and plays the second device that logs alice in.
        RawImClient phone = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        try {
            phone.login("alice", "alice1234", "Android");
            AlertDialog kicked = alert("Your account logged in on another device");
            // Confirming the kicked dialog must both start LoginActivity and finish the main
            // screen.
            kicked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent next = AppTestSupport.nextStarted(3000);
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(main.isFinishing());
        } finally {
            phone.close();
        }
    }

    @Test
    public void refusedReLoginOffersReconnect() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        destroyFinished();
        StubServers servers = AppTestSupport.servers();
        try {
            servers.im.addUser("alice", "changed-elsewhere", "alice"); // the password changed on the server
            servers.im.dropConnections("alice");
            AppTestSupport.settle(500);
            new android.app.Instrumentation().callActivityOnPause(main);
            new android.app.Instrumentation().callActivityOnResume(main); // back to the app: it logs in again with what it stored
            // Only the leading "[" of the failure message is matched; the check that matters is
            // the positive button's label.
            AlertDialog failed = alert("[");
            assertEquals("Reconnect", failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        } finally {
            // Puts alice's usual password back, so later tests can still log in with it.
            servers.im.addUser("alice", "alice1234", "alice");
        }
    }

    @Test
    public void newVersionIsOfferedAndInstalled() throws Exception {
        StubServers servers = AppTestSupport.servers();
        // Publishes version 9.0.0 with code 9000, the release note "Faster sync" and a six-byte
        // payload; confirming the offer is expected to lead to an install intent.
        servers.platform.publishApp("9.0.0", 9000, "Faster sync", false, new byte[]{'P', 'K', 3, 4, 1, 2});
        try {
            SyncedStart.toMain("alice", "alice1234");
            AlertDialog update = alert("Version");
            // The message is the version line and the release note joined by a newline.
            assertEquals("Version 9.0.0 is available\nFaster sync", message(update));
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent install = AppTestSupport.nextStarted(10000);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            // Nulls and zero clear the publication, so later starts get no update offer.
            servers.platform.publishApp(null, 0, null, false, null);
        }
    }

    /**
     * A down event followed by an up event forms one full back press, and the settle lets its
     * handling finish before the caller checks anything.
     */
    static void pressBack(MainActivity main) throws InterruptedException {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppTestSupport.settle(300);
    }

    /** Back on another tab goes to the messages tab; back there goes to the launcher. */
    @Test
    public void backGoesToTheMessagesTabThenHome() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        AppTestSupport.click(main, "home_tab_contact");
        // Drains the intents the start already queued, stopping at the first 300 ms wait that
        // returns null, so later nextStarted calls see only what back causes.
        while (AppTestSupport.nextStarted(300) != null) {
            // the screens the start left behind
        }
        pressBack(main);
        assertTrue(((CompoundButton) AppTestSupport.find(main, "home_tab_message")).isChecked());
        // The first back only switches tabs and starts no screen.
        assertNull(AppTestSupport.nextStarted(300));
        pressBack(main);
        // The second back must start an intent in the home category, which leaves the app.
        assertTrue(AppTestSupport.nextStarted(1000).hasCategory(Intent.CATEGORY_HOME));
    }
}
