/*
 * Robolectric tests that drive alice's logged-in app against a raw IM connection logged in as bob.
 * Setup logs alice into the main screen, has bob send one text, waits, then opens alice's chat
 * with bob. Most tests go through action, which long-presses a bubble and taps a popup menu entry.
 * They then check the clipboard, the local message store, the favourites service, the chat history
 * screen, what bob's connection receives, or the rendered message list. The one shared resource,
 * bob's connection, is closed after every test.
 */
package com.branoro.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.bean.MyFavoritesBean;
import com.branoro.im.sdk.MIMClient;
import com.branoro.map.sdk.MapSDK;
import com.branoro.rest.result.MyFavoritesListResult;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.RawImClient;
import com.branoro.widget.chatpopup.ChatPopupMenu;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The long-press actions on a message in alice's chat with bob, and the read receipts both ways.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ChatActionsTest {
    /**
     * Raw IM connection for bob, opened in setup and closed in tearDown; tests read what alice's
     * app sends through it and send to her through it.
     */
    private RawImClient bob;
    private MainActivity main;
    private ChatActivity chat;
    /**
     * The message object bob sent in setup; tests use its body to find the bubble and its mid to
     * match receipts and recalls.
     */
    private JsonObject fromBob;

    @Before
    public void openChat() throws Exception {
        main = AppTestSupport.startToMain("alice", "alice1234");
        bob = ChatScreens.login("bob", "pc");
        // The nanoTime suffix makes the body differ on every run, so the text searches below can
        // match only this test's bubble.
        fromBob = ChatScreens.textAsTheApp(bob, "alice", "alice_bob", "meeting moved to 3pm " + System.nanoTime());
        // Gives bob's message time to reach alice before the session is opened.
        AppTestSupport.settle(1500);
        chat = ChatScreens.openSession(main, "bob");
    }

    @After
    public void tearDown() throws Exception {
        // bob is still null if setup failed before the login, so only an opened connection is
        // closed.
        if (bob != null) bob.close();
    }

    /** Long-presses the bubble that shows the text and taps the menu item with the label. */
    private void action(String text, int label) throws Exception {
        // Only the bubbles the list currently shows can be found and pressed.
        RecyclerView list = ChatScreens.messageList(chat);
        TextView bubble = AppTestSupport.findText(list, text, true);
        assertNotNull("no bubble " + text + " in " + AppTestSupport.textList(list), bubble);
        assertTrue(bubble.performLongClick());
        // The popup is a shared ChatPopupMenu instance, and the long press has just filled it, so
        // its content view holds the menu for this bubble.
        View menu = ChatPopupMenu.getInstance().getPopupWindow().getContentView();
        AppTestSupport.settle(300);
        // The label is a string resource resolved through the chat, so the match follows the app's
        // current language.
        TextView item = AppTestSupport.findText(menu, chat.getString(label), true);
        assertNotNull(AppTestSupport.textList(menu).toString(), item);
        ((View) item.getParent()).performClick();
        // Lets the chosen action finish, including any server round trip, before the caller
        // asserts.
        AppTestSupport.settle(1000);
    }

    /**
     * The body bob sent, read back from the sent object so every test compares against the exact
     * unique text.
     */
    private String text() {
        return fromBob.get("body").getAsString();
    }

    @Test
    public void copyThenDelete() throws Exception {
        action(text(), com.branoro.connect.R.string.chat_popup_copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy must put exactly the bubble's text into the first clip item.
        assertEquals(text(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        action(text(), com.branoro.connect.R.string.chat_popup_delete);
        // After delete the text must be gone both from the rendered list and, below, from the
        // stored messages.
        assertFalse(AppTestSupport.textList(ChatScreens.messageList(chat)).contains(text()));
        // Reads back the messages stored for session alice_bob, with the arguments 100 and 0.
        List<IMMessage> stored = MIMClient.getManager(MessageManager.class).query("alice_bob", 100, 0);
        // A null query result ends the loop at once, so it counts as no stored copy left.
        for (int i = 0; stored != null && i < stored.size(); i++) {
            assertFalse(text().equals(stored.get(i).getBody()));
        }
    }

    /** A deleted message stays out of the history; one whose mid is part of the deleted one's is still shown. */
    @Test
    public void deleteLeavesTheOtherMessagesInTheHistory() throws Exception {
        // The second message is a deep copy of bob's, so every field except the two replaced below
        // stays the same.
        JsonObject other = fromBob.deepCopy();
        // Its mid is the first 16 characters of the deleted message's mid, so it is contained in
        // that mid; this needs the mid to be at least 16 characters, or substring throws.
        other.addProperty("mid", fromBob.get("mid").getAsString().substring(0, 16));
        other.addProperty("body", "agenda attached");
        JsonObject data = new JsonObject();
        data.add("msg", other);
        // Sent as a talk/sendMsg request with the message under "msg".
        bob.send("talk", "sendMsg", data);
        AppTestSupport.settle(1500);
        action(text(), com.branoro.connect.R.string.chat_popup_delete);
        // Opens the chat's settings by tapping the text of the mc_chat_tip_setting string.
        AppTestSupport.tapText(AppTestSupport.root(chat), chat.getString(com.branoro.connect.R.string.mc_chat_tip_setting));
        android.app.Activity settings = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1000);
        // The settings screen's view_check_chat_record entry opens the chat history, a separate
        // screen from the live chat.
        AppTestSupport.click(settings, "view_check_chat_record");
        android.app.Activity history = AppTestSupport.openNext(5000);
        AppTestSupport.settle(2500);
        List<String> shown = AppTestSupport.textList(AppTestSupport.find(history, "recycle_view"));
        // Both conditions share one assertion, so a failure prints the whole history list.
        assertTrue(shown.toString(), shown.contains("agenda attached") && !shown.contains(text()));
    }

    @Test
    public void favouriteIsKeptOnTheServer() throws Exception {
        action(text(), com.branoro.connect.R.string.chat_popup_favorite);
        AppTestSupport.settle(1500);
        // Reads the favourites straight from the service for the current uid; blockingFirst waits
        // for the first result, so the check does not depend on any screen.
        List<MyFavoritesListResult.FavEntity> favourites = MyFavoritesBean.getFavouriteClient(chat)
                .myFavoritesList(MapSDK.getUid(), null).blockingFirst().getData().getList();
        // Exactly one entry is expected, so alice's favourites list must be empty when the test
        // starts.
        assertEquals(1, favourites.size());
        assertEquals(text(), favourites.get(0).getContentInfo().getBody());
        // The favourite records bob as the sender in getMip.
        assertEquals("bob", favourites.get(0).getMip());
    }

    @Test
    public void recallReachesBob() throws Exception {
        ChatScreens.send(chat, "wrong chat, sorry");
        // Waits up to 5 s for the text on bob's side; its mid is needed to check the recall.
        JsonObject sent = bob.awaitMessage(1, 1, 5000);
        // Lets the sent bubble show before it is long-pressed.
        AppTestSupport.settle(500);
        action("wrong chat, sorry", com.branoro.connect.R.string.chat_popup_withdrawn);
        // The recall reaches bob as a message with type pair (3, 2), and its JSON must name the
        // recalled mid.
        JsonObject recall = bob.awaitMessage(3, 2, 5000);
        assertTrue(recall.toString(), recall.toString().contains(sent.get("mid").getAsString()));
        List<String> shown = AppTestSupport.textList(ChatScreens.messageList(chat));
        assertFalse(shown.toString(), shown.contains("wrong chat, sorry"));
        // the chat and alice's Messages row both say that she recalled it
        String recalled = chat.getString(com.branoro.connect.R.string.mc_u_withdrawed_message);
        // The chat shows the mc_u_withdrawed_message text in place of the recalled bubble.
        assertTrue(shown.toString(), shown.contains(recalled));
        List<String> row = AppTestSupport.textList(ChatScreens.sessionList(main));
        assertTrue(row.toString(), row.contains(recalled));
    }

    @Test
    public void readReceiptsBothWays() throws Exception {
        // alice saw bob's message: bob is told which one
        ChatScreens.messageList(chat);
        // Opening the list is enough for alice's app to send bob a (3, 1) message naming the mid
        // of the message she saw.
        JsonObject read = bob.awaitMessage(3, 1, 5000);
        assertTrue(read.toString(), read.toString().contains(fromBob.get("mid").getAsString()));

        ChatScreens.send(chat, "did you read this?");
        JsonObject mine = bob.awaitMessage(1, 1, 5000);
        // bob answers with the same receipt shape, {"mids":[mid]}, naming alice's message.
        JsonObject body = new JsonObject();
        com.google.gson.JsonArray mids = new com.google.gson.JsonArray();
        mids.add(mine.get("mid").getAsString());
        body.add("mids", mids);
        bob.sendMsg("alice", "alice_bob", "p2p", 3, 1, body.toString());
        AppTestSupport.settle(1500);
        IMMessage stored = null;
        // Finds alice's message among the chat's loaded messages by mid; if it appears more than
        // once, the last match wins.
        for (IMMessage m : ChatScreens.messages(chat)) {
            if (mine.get("mid").getAsString().equals(m.getMid())) stored = m;
        }
        assertNotNull(stored);
        // The receipt must add bob to the stored message's read ids.
        assertTrue(String.valueOf(stored.getReadIds()), String.valueOf(stored.getReadIds()).contains("bob"));
        List<String> shown = AppTestSupport.textList(ChatScreens.messageList(chat));
        // The text shown right after the bubble must be the has_read label; if the bubble were
        // missing, indexOf gives -1 and the check would read item 0.
        assertEquals(shown.toString(), chat.getString(com.branoro.connect.R.string.has_read),
                shown.get(shown.indexOf("did you read this?") + 1));
    }

    @Test
    public void forwardToAnotherChat() throws Exception {
        // Forwarding opens ContactChooserActivity, which the cast requires.
        action(text(), com.branoro.connect.R.string.chat_popup_transfer);
        ContactChooserActivity chooser = (ContactChooserActivity) AppTestSupport.openNext(5000);
        AppTestSupport.settle(1000);
        // alice opens her recent chats in the chooser, picks bob and confirms
        AppTestSupport.click(chooser, "contact_session_ll");
        // Waits until bob's row is loaded in the recent-chats view before tapping it.
        AppTestSupport.await(() -> AppTestSupport.findText(AppTestSupport.root(chooser), "bob"));
        AppTestSupport.tapText(AppTestSupport.root(chooser), "bob");
        AppTestSupport.settle(500);
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the latest dialog confirms the forward.
        AppTestSupport.settle(1000);
        // bob receives the forwarded text as a new message with alice as sender (fId) in the
        // alice_bob session (sId).
        JsonObject forwarded = bob.awaitMessage(1, 1, 5000);
        assertEquals(text(), forwarded.get("body").getAsString());
        assertEquals("alice", forwarded.get("fId").getAsString());
        assertEquals("alice_bob", forwarded.get("sId").getAsString());
    }
}
