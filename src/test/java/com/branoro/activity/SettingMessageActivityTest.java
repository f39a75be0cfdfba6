/*
 * Checks that the message-notification switches are written to the user's cache on the stub IM
 * server and read back from it. The set helper taps a switch only when its state differs, then
 * waits, so each call sends one upload at most; serverCache reads alice's stored cache after each
 * step. The second test has a separate client log in as another device and change the cache, then
 * checks that a later change from the phone keeps that value.
 */
package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.RawImClient;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Job: message-notification settings (Settings, New message), kept on the IM server (user/setCache). */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class SettingMessageActivityTest {

    private static CheckBox box(Activity screen, String idName) {
        return (CheckBox) AppTestSupport.find(screen, idName);
    }

    /**
     * Reads the cache the stub IM server holds for alice, so assertions see what was uploaded, not
     * what the screen shows.
     */
    private static JsonObject serverCache() throws Exception {
        return AppTestSupport.servers().im.cacheOf("alice");
    }

    /** Sets a switch as the user does (a tap when it is not yet so). */
    private static void set(Activity screen, String idName, boolean on) throws Exception {
        // Tapping only on a difference makes set idempotent: setting a switch to its current state
        // sends nothing.
        if (box(screen, idName).isChecked() != on) {
            box(screen, idName).performClick();
            // Waits for the tap's upload to reach the server before the next read.
            AppTestSupport.settle(800);
        }
    }

    @Test
    public void switchesReachTheServerAndShowWhenReopened() throws Exception {
        SettingActivity setting = ShellSteps.openSettings();
        Activity screen = ShellSteps.clickToOpen(setting, "setting_nes_msg_ll");
        // The wanted voice state is the opposite of the current one, so the test proves a change
        // whatever state the screen starts in.
        boolean voice = !box(screen, "setting_message_voice_sb").isChecked();
        set(screen, "setting_message_voice_sb", voice);
        set(screen, "setting_message_harass_sb", true);
        assertEquals(voice, serverCache().get("push_voice").getAsBoolean());
        // Turning the harass switch on stores a window in minutes from midnight: 23 * 60 = 1380 is
        // 23:00 and 8 * 60 = 480 is 08:00.
        assertEquals(23 * 60, serverCache().get("mute_start").getAsInt());
        assertEquals(8 * 60, serverCache().get("mute_end").getAsInt());
        set(screen, "setting_message_harass_sb", false);
        // Turning it off sets the start back to 0.
        assertEquals(0, serverCache().get("mute_start").getAsInt());

        screen.finish();
        Activity again = ShellSteps.clickToOpen(setting, "setting_nes_msg_ll");
        // A freshly opened screen shows the saved states again.
        assertEquals(voice, box(again, "setting_message_voice_sb").isChecked());
        assertEquals(false, box(again, "setting_message_harass_sb").isChecked());
    }

    /** A change made on the phone keeps what the user set on another device meanwhile. */
    @Test
    public void changeKeepsWhatAnotherDeviceSet() throws Exception {
        SettingActivity setting = ShellSteps.openSettings();
        Activity screen = ShellSteps.clickToOpen(setting, "setting_nes_msg_ll");
        set(screen, "setting_message_voice_sb", false);
        set(screen, "setting_message_vibration_sb", false);

        // A second connection to the local stub server on port 8090, with the key loaded from the
        // app's resources, acting as another device.
        RawImClient pc = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        try {
            // Logs in as alice with the device type pc.
            pc.login("alice", "alice1234", "pc");
            JsonObject cache = serverCache();
            cache.addProperty("push_voice", true);
            // The copy goes back without the timestamp field read from the server.
            cache.remove("timestamp");
            pc.send("user", "setCache", cache);
            pc.await("setCache", 5000);
        } finally {
            // The extra connection is closed even if login or the wait fails.
            pc.close();
        }
        // Lets the phone receive any update from the other device before it changes something.
        AppTestSupport.settle(1000);

        set(screen, "setting_message_vibration_sb", true);
        // The phone's change arrived and push_voice is still true, so the phone did not overwrite
        // the other device's value with its own false.
        assertTrue(serverCache().get("push_shake").getAsBoolean());
        assertTrue(serverCache().get("push_voice").getAsBoolean());
    }
}
