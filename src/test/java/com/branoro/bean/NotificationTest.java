/*
 * Checks that an IM message arriving while alice has left the app raises exactly one notification.
 * The test starts alice, runs the connect service until her organisation record exists, then sends
 * the home-key close-dialogs broadcast so the app sees the user leave. A raw client logged in as
 * bob then sends her a message. The test polls the notification manager's shadow and checks the
 * title, the text and the chat screen the notification opens.
 */
package com.branoro.bean;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.branoro.activity.MainActivity;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.service.ConnectService;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.RawImClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: IM notifications: a message from bob while alice is away from the app is notified. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decode as on the phone (and under the start command)
public class NotificationTest {

    @Test
    public void messageWhileAwayIsNotified() throws Exception {
        AppTestSupport.serveDownloads();
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        // Up to 100 rounds of 200 ms that stop as soon as alice's record exists. The started
        // service is run in each round.
        for (int i = 0; i < 100 && OrganizationUserDao.getInstance().queryForId("alice") == null; i++) {
            AppTestSupport.runStartedServices(ConnectService.class); // it also watches for the user leaving
            AppTestSupport.settle(200);
        }
        // Sent only after the service has run, since per the comment above the service is what
        // watches for the user leaving.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppTestSupport.settle(300);

        RawImClient bob = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        try {
            // bob logs in with the same app key the SDK reports, so his client belongs to the same
            // app as alice's.
            bob.login("bob", "bob1234", "pc", MIMClient.getAppKey());
            // The sid is derived bob to alice and later compared with the notification's sid
            // extra, so both directions must yield the same chat id.
            String sid = MIMClient.getManager(SidManager.class).getChatSid("bob", "alice");
            bob.sendMsg("alice", sid, "p2p", 1, 1, "Lunch at noon?");
            NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> shown = shadowOf(manager).getAllNotifications();
            // Polls up to 50 times at 100 ms; a list still empty after that fails the size check
            // below.
            for (int i = 0; i < 50 && shown.isEmpty(); i++) {
                AppTestSupport.settle(100);
                shown = shadowOf(manager).getAllNotifications();
            }
            assertEquals(1, shown.size());
            Notification note = shown.get(0);
            assertTrue(String.valueOf(note.extras.getCharSequence(Notification.EXTRA_TITLE)),
                    note.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("Bob"));
            assertEquals("Lunch at noon?", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // getSavedIntent reads the intent held in the notification's PendingIntent without
            // firing it.
            Intent open = shadowOf(note.contentIntent).getSavedIntent();
            assertEquals("com.branoro.activity.ChatActivity", open.getComponent().getClassName());
            assertEquals(sid, open.getStringExtra("sid"));
            assertEquals("bob", open.getStringExtra("uid"));
        } finally {
            // Closed in finally, so a failed assertion does not leave bob's socket open.
            bob.close();
        }
    }
}
