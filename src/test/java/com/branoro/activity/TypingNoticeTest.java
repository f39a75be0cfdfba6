/*
 * Drives alice's real chat screen against a raw IM connection logged in as bob, and checks the
 * typing notice the screen sends as the input text changes. The test opens the chat through the
 * same intent builder a colleague's card uses and builds the screen from that intent. It then sets
 * text in the input field and listens on bob's socket for frames of type 3/103. The first letter
 * must produce one notice carrying alice's id and the chat sid, and later edits inside the
 * throttle window must produce none.
 */
package com.branoro.activity;

import android.content.Intent;
import android.widget.EditText;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.RawImClient;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Job: the typing notice alice's chat screen sends (ChatBean.notifyInput, 3/103) as she types to
 * bob, at most one per 5 s.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class TypingNoticeTest {

    /**
     * bob's raw connection, kept in a field so tearDown can close it even when an assertion fails.
     */
    private RawImClient bob;

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    @Test
    public void typingReachesThePeerAtMostEveryFiveSeconds() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        bob = GroupSettingJobsTest.login("bob");
        // The sid comes from the SDK's own manager, so it matches the sid the chat screen puts
        // into the notice.
        String sid = MIMClient.getManager(SidManager.class).getChatSid("alice", "bob");
        // the chat as a colleague's card opens it
        ChatActivity.intent(main).sid(sid).uid("bob").name("Bob").start();
        // Starting through the builder only records the intent, so the chat screen is built from
        // it by hand on the next line.
        Intent started = AppTestSupport.nextStarted(3000);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started).setup().get();
        AppTestSupport.settle(1000);

        EditText input = (EditText) AppTestSupport.find(chat, "edit_input_text");
        input.setText("H");
        JsonObject typing = bob.awaitMessage(3, 103, 5000);
        assertEquals("alice", typing.get("fId").getAsString());
        assertEquals(sid, typing.get("sId").getAsString());

        // more letters within 5 s send no second notice
        input.setText("Hi");
        input.setText("Hi b");
        // The catch treats an AssertionError from awaitMessage as no frame arriving. The 2 s wait
        // ends well inside the 5 s window, so any frame caught here can only come from the
        // throttle letting a second notice through.
        boolean again;
        try {
            bob.awaitMessage(3, 103, 2000);
            again = true;
        } catch (AssertionError none) {
            again = false;
        }
        assertFalse("a second typing notice within 5 s", again);
    }
}
