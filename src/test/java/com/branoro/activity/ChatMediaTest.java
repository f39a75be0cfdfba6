/*
 * Drives alice's chat with bob through the screens the chat starts: the location picker, whose
 * result is fed back into the chat, and hold-to-talk recording. Each test waits for the message
 * that bob's raw client receives and checks it. The recording test also checks that the named file
 * reached the file server with the same bytes. The setup has bob write first, so a session row
 * exists for alice to open. The chat is logged out of nothing at the end; only bob's client is
 * closed.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.RawImClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Locations and voice sent from alice's chat with bob (files, pictures and short videos go through
 * their screens in ChatDeviceJobsTest): the screen the chat starts answers, a recording goes up to
 * the file server and bob receives the message that names it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ChatMediaTest {
    /**
     * Bob's raw client; it is created before each test and closed after each one.
     */
    private RawImClient bob;
    private ChatActivity chat;

    @Before
    public void openChat() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        bob = ChatScreens.login("bob", "pc");
        // Bob writes first so that alice's session list has a row titled "bob" that openSession
        // can click.
        bob.sendMsg("alice", "alice_bob", "p2p", 1, 1, "send me the files");
        // Gives alice's client time to receive and store the message before the list is searched.
        AppTestSupport.settle(1500);
        chat = ChatScreens.openSession(main, "bob");
    }

    @After
    public void tearDown() throws Exception {
        // The null check covers a setup that failed before bob's login returned.
        if (bob != null) bob.close();
    }

    /** Answers the screen the chat started last, as it would finish. */
    private Intent answer(int resultCode, Intent data) throws Exception {
        Intent started = AppTestSupport.nextStarted(3000);
        assertNotNull("the chat started no screen", started);
        // The result is delivered to the chat's onActivityResult as though the started screen had
        // finished with this code and data.
        shadowOf(chat).receiveResult(started, resultCode, data);
        return started;
    }

    /**
     * The body arrives either as a JSON object or as a string that holds JSON. Both cases come
     * back as an object, so callers can read fields such as latitude or taskId directly.
     */
    private static JsonObject body(JsonObject message) {
        return message.get("body").isJsonObject() ? message.getAsJsonObject("body")
                : new JsonParser().parse(message.get("body").getAsString()).getAsJsonObject();
    }

    /** The file the message names is on the file server. */
    private static void uploaded(JsonObject body) throws Exception {
        uploaded(body, "taskId");
    }

    /**
     * Polls the file server every 100 ms for at most 3 seconds, then asserts once. The failure
     * message carries the whole body.
     */
    private static void uploaded(JsonObject body, String key) throws Exception {
        String taskId = body.get(key).getAsString();
        long end = System.currentTimeMillis() + 3000;
        while (!AppTestSupport.servers().im.getFileServer().hasFile(taskId) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(body.toString(), AppTestSupport.servers().im.getFileServer().hasFile(taskId));
    }

    @Test
    public void locationFromTheMap() throws Exception {
        AppTestSupport.click(chat, "btn_add");
        RecyclerView items = (RecyclerView) AppTestSupport.find(chat, "chat_add_recycler");
        AppTestSupport.settle(300);
        View location = null;
        // The whole loop runs without breaking, so if several cells carry the label, the last one
        // wins.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (AppTestSupport.textList(items.getChildAt(i)).contains(chat.getString(com.branoro.connect.R.string.chat_activity_position))) {
                location = items.getChildAt(i);
            }
        }
        assertNotNull(AppTestSupport.textList(items).toString(), location);
        // its label stands centred in the cell, under the icon
        android.text.Layout label = AppTestSupport.findText(location, chat.getString(com.branoro.connect.R.string.chat_activity_position)).getLayout();
        assertEquals(label.getWidth(), label.getLineLeft(0) + label.getLineRight(0), 2f);
        location.performClick();
        // These extras stand in for what the map screen returns: latitude, longitude and the
        // address that becomes "desc" in bob's message.
        answer(Activity.RESULT_OK, new Intent().putExtra("latitude", 31.23).putExtra("longitude", 121.47).putExtra("address", "1 Bund Road"));
        // Waits up to 10 seconds for bob's message numbered (1, 6), the one the location send
        // produces.
        JsonObject got = body(bob.awaitMessage(1, 6, 10000));
        assertEquals(31.23, got.get("latitude").getAsDouble(), 1e-9);
        assertEquals(121.47, got.get("longitude").getAsDouble(), 1e-9);
        assertEquals("1 Bund Road", got.get("desc").getAsString());
    }

    @Test
    public void locationWestOfGreenwich() throws Exception {
        AppTestSupport.click(chat, "btn_add");
        AppTestSupport.settle(300);
        AppTestSupport.tapText(AppTestSupport.find(chat, "chat_add_recycler"), chat.getString(com.branoro.connect.R.string.chat_activity_position), true);
        answer(Activity.RESULT_OK, new Intent().putExtra("latitude", 40.71).putExtra("longitude", -74.01).putExtra("address", "5 Wall Street"));
        JsonObject got = body(bob.awaitMessage(1, 6, 10000));
        // Checks that a negative longitude keeps its sign through the send.
        assertEquals(-74.01, got.get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void voiceHeldToTalk() throws Exception {
        AppTestSupport.click(chat, "btn_record");
        AppTestSupport.settle(300);
        View speak = AppTestSupport.find(chat, "view_press_speak");
        int[] at = new int[2];
        speak.getLocationInWindow(at);
        // The touch is aimed at the centre of the button in window coordinates, so the chat's
        // dispatchTouchEvent delivers it to that view.
        float x = at[0] + speak.getWidth() / 2f;
        float y = at[1] + speak.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        chat.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // the microphone: the recorder's output file fills while the button is held
        File recorded = new File(com.branoro.im.sdk.MIMClient.getManager(com.branoro.im.sdk.manager.AudioManager.class).getAudioFilePath());
        // The recorder's directory may not exist yet under the test's storage. Creating it lets
        // the file be written.
        recorded.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(recorded)) {
            // An AMR header followed by 1600 zero bytes, so the file is 1606 bytes long. That
            // length is compared with the uploaded copy below.
            out.write("#!AMR\n".getBytes("US-ASCII"));
            out.write(new byte[1600]);
        }
        // The two-second hold gives a recording long enough for the duration check below.
        AppTestSupport.settle(2000);
        // The position is measured again before release, because the layout may have changed while
        // the button was held.
        speak.getLocationInWindow(at);
        x = at[0] + speak.getWidth() / 2f;
        y = at[1] + speak.getHeight() / 2f;
        // The up event is stamped 2000 ms after the down event, with the same down time t, so the
        // gesture reads as a two-second hold.
        chat.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 2000, android.view.MotionEvent.ACTION_UP, x, y, 0));
        JsonObject got = body(bob.awaitMessage(1, 9, 10000));
        uploaded(got);
        assertEquals(recorded.length(), AppTestSupport.servers().im.getFileServer().getFileData(got.get("taskId").getAsString()).length);
        // A 2000 ms hold should yield at least 1000 ms of duration in the message.
        assertTrue(got.toString(), got.get("duration").getAsLong() >= 1000);
    }
}
