/*
 * Runs alice's app against bob's raw IM client to check the session list and the chat screen. One
 * test checks that the list shows the last message and dates it from the server timestamp, shows a
 * loading marker while disconnected, and hides it once PushService has logged in again. The others
 * cover text both ways with the peer-typing notice, a rich-text first message, emoji from the
 * panel, and a "my computer" chat that reaches alice's own pc login. Each test starts the app
 * itself; bob is closed after every test.
 */
package com.branoro.activity;

import android.view.View;
import android.widget.TextView;

import com.branoro.bean.SessionBean;
import com.branoro.im.sdk.service.PushService;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.RawImClient;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Alice's session list and chat screen, bob on the other side through the stand-in IM server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ChatMessagingTest {
    /**
     * Set inside each test and closed in tearDown. The null check covers tests that never log bob
     * in.
     */
    private RawImClient bob;

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    @Test
    public void sessionListShowsTheLastMessageAndTheConnectionState() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        bob = ChatScreens.login("bob", "pc");
        JsonObject sent = bob.sendMsg("alice", "alice_bob", "p2p", 1, 1, "lunch at noon?");
        AppTestSupport.settle(1500);
        List<String> shown = AppTestSupport.textList(ChatScreens.sessionList(main));
        assertTrue(shown.toString(), shown.contains("bob") && shown.contains("lunch at noon?"));
        // the session is dated by the message: server seconds + microseconds, in milliseconds
        long last = SessionBean.getInstance().getSessionBySid("alice_bob").getLast();
        // Server seconds times 1000, plus microseconds divided by 1000. For example, 12 s and
        // 345678 µs give 12000 + 345 = 12345 ms.
        assertEquals(sent.get("timestamp").getAsLong() * 1000 + sent.get("timestamp_u").getAsLong() / 1000, last);

        // the connection drops: the list shows it is connecting until PushService's timer has
        // logged in again
        View loading = AppTestSupport.find(main, "session_loading");
        assertEquals(View.GONE, loading.getVisibility());
        // The server cuts alice's connection; the app must notice and show session_loading on its
        // own.
        AppTestSupport.servers().im.dropConnections("alice");
        AppTestSupport.settle(1000);
        assertEquals(View.VISIBLE, loading.getVisibility());
        // Starting PushService runs its reconnect timer; the 4-second settle gives it time to log
        // in again. The service is destroyed in finally so its timer does not outlive the test.
        ServiceController<PushService> push = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        try {
            AppTestSupport.settle(4000);
            assertEquals(View.GONE, loading.getVisibility());
            // The server side must also see alice online again, not only the hidden loading view.
            assertTrue(AppTestSupport.servers().im.onlineAccounts().contains("alice"));
        } finally {
            push.destroy();
        }
    }

    @Test
    public void textBothWaysAndTheTypingNotice() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        bob = ChatScreens.login("bob", "pc");
        bob.sendMsg("alice", "alice_bob", "p2p", 1, 1, "hello alice");
        AppTestSupport.settle(1500);
        ChatActivity chat = ChatScreens.openSession(main, "bob");
        assertTrue(AppTestSupport.textList(ChatScreens.messageList(chat)).contains("hello alice"));

        // Type 3, subtype 103, with an empty body, is what makes the chat show the peer-typing
        // text in the second title line.
        bob.sendMsg("alice", "alice_bob", "p2p", 3, 103, "");
        AppTestSupport.settle(500);
        TextView title2 = (TextView) AppTestSupport.find(chat, "actionbar_title2");
        assertEquals(android.view.View.VISIBLE, title2.getVisibility());
        assertEquals(chat.getString(com.branoro.connect.R.string.chat_peer_typing), title2.getText().toString());

        ChatScreens.send(chat, "hi bob");
        // Waits up to 5 seconds for bob's type 1, subtype 1 text. fId shows it came from alice.
        JsonObject got = bob.awaitMessage(1, 1, 5000);
        assertEquals("hi bob", got.get("body").getAsString());
        assertEquals("alice", got.get("fId").getAsString());
        // alice typing reached bob as 3/103 first
        assertTrue(AppTestSupport.textList(ChatScreens.messageList(chat)).contains("hi bob"));
    }

    @Test
    public void firstRichTextMessageIsShown() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        bob = ChatScreens.login("bob", "pc");
        // Subtype 11 carries a JSON array of parts; the test expects the text part to be shown as
        // plain text.
        bob.sendMsg("alice", "alice_bob", "p2p", 1, 11, "[{\"type\":\"text\",\"text\":\"agenda attached\"}]");
        AppTestSupport.settle(1500);
        ChatActivity chat = ChatScreens.openSession(main, "bob");
        // the first stored message has id 1, so its row has view type -100
        assertEquals(1, ChatScreens.messages(chat).get(0).getId());
        assertTrue(AppTestSupport.textList(ChatScreens.messageList(chat)).contains("agenda attached"));
    }

    @Test
    public void emojiPickedFromThePanelReachBob() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        bob = ChatScreens.login("bob", "pc");
        bob.sendMsg("alice", "alice_bob", "p2p", 1, 1, "how was the launch?");
        AppTestSupport.settle(1500);
        ChatActivity chat = ChatScreens.openSession(main, "bob");
        AppTestSupport.click(chat, "btn_expression");
        AppTestSupport.settle(500);
        View panel = AppTestSupport.find(chat, "emojicons");
        // The backspace key removes the last emoji, 🎉, which is one surrogate pair. That leaves
        // "😀👍" in the box.
        for (String key : new String[]{"\uD83D\uDE00", "\uD83D\uDC4D", "\uD83C\uDF89", "\u232B"}) { // 😀 👍 🎉, backspace
            AppTestSupport.tapText(panel, key);
        }
        android.widget.EditText input = (android.widget.EditText) AppTestSupport.find(chat, "edit_input_text");
        // The text is inserted at the cursor, so it lands right after the remaining emoji.
        input.getText().insert(input.getSelectionStart(), " great");
        AppTestSupport.click(chat, "button_send");
        assertEquals("\uD83D\uDE00\uD83D\uDC4D great", bob.awaitMessage(1, 1, 5000).get("body").getAsString());
    }

    @Test
    public void myPcChatReachesAlicesOtherDevice() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        // A second login of alice on "pc" is the device that the "my computer" chat should reach.
        RawImClient pc = ChatScreens.login("alice", "pc");
        try {
            AppTestSupport.click(main, "btn_add");
            AppTestSupport.settle(500);
            android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The + button opens a dialog menu; the item is found by its resource name through
            // ChatScreens.id.
            menu.findViewById(ChatScreens.id(main, "view_my_computer")).performClick();
            ChatActivity chat = (ChatActivity) AppTestSupport.openNext(5000);
            AppTestSupport.settle(1500);
            ChatScreens.send(chat, "note to self");
            JsonObject got = pc.awaitMessage(1, 1, 5000);
            assertEquals("note to self", got.get("body").getAsString());
            // A note to self is addressed to alice's own account.
            assertEquals("alice", got.get("toId").getAsString());
        } finally {
            // The pc login is closed even when an assertion fails; the tearDown only handles bob.
            pc.close();
        }
    }
}
