/*
 * Robolectric tests of what follows a message in alice's chats, with bob and carol as raw IM
 * clients from GroupPaths. The group tests create a team through group(), which records the owner
 * and the team id so that tearDown can dismiss it. tearDown then sends receipts until the IM
 * server holds nothing pending for alice, and closes the clients. row finds the rendered row of a
 * message by its text, and received skips bob's incoming chat texts until one contains the wanted
 * text. The tests check what bob receives, the views on alice's side, and the screens those views
 * open.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.RawImClient;
import com.branoro.widget.chatpopup.ChatPopupMenu;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * What follows a message in alice's chats: a reply quoting it in a group, the read state of a
 * message that @-mentions two people, a file bob sends downloaded and opened, and a message the
 * server refused sent again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ChatFollowUpTest {
    /**
     * Hands out the peer clients; closed once per test in tearDown.
     */
    private final GroupPaths paths = new GroupPaths();
    /**
     * Set only by group(); a null group makes tearDown skip the dismissal.
     */
    private RawImClient owner;
    private String group;

    /** bob's group with these members; dismissed after the test. */
    private String group(RawImClient bob, String name, String... members) throws Exception {
        owner = bob;
        // No extra team option is passed (null); the returned id names both the team and its
        // session in the tests.
        group = GroupPaths.createGroup(bob, name, null, members);
        return group;
    }

    @After
    public void tearDown() throws Exception {
        // The dismissal is sent by the owner with a members body holding only the id, and waits up
        // to 5 s for the reply.
        if (group != null) {
            owner.send("team", "dismiss_team", members(group));
            owner.await("dismiss_team", 5000);
        }
        // the receipts the IM service sends every 2 s: nothing is left for alice's next login
        for (int i = 0; i < 30 && AppTestSupport.servers().im.pendingCount("alice") > 0; i++) {
            // Each round waits 100 ms and has TidManager send a receipt; the loop stops at 30
            // rounds, about 3 s, or once nothing is pending for alice.
            AppTestSupport.settle(100);
            com.branoro.im.sdk.MIMClient.getManager(com.branoro.im.sdk.manager.TidManager.class).receipt();
        }
        // Closed last, after the owner's dismissal and the receipts have used the clients.
        paths.close();
    }

    /** The message row that shows the text. */
    private static View row(ChatActivity chat, String text) throws Exception {
        RecyclerView list = ChatScreens.messageList(chat);
        // Only the children laid out at the moment are searched; a message scrolled out of the
        // list is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppTestSupport.findText(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + AppTestSupport.textList(list));
    }

    /** bob's next chat text in the conversation that says text. */
    private static JsonObject received(RawImClient bob, String text) throws Exception {
        // Every text without the wanted text is dropped; each wait lasts up to 10 s, and a timeout
        // there ends the loop.
        while (true) {
            JsonObject got = GroupPaths.awaitMessage(bob, 1, 1, 10000);
            if (got.get("body").getAsString().contains(text)) return got;
        }
    }

    /**
     * Builds {"id": team, "accounts": [...]}; with no accounts the array is empty, the form used
     * for dismissal.
     */
    private static JsonObject members(String team, String... accounts) {
        JsonObject data = new JsonObject();
        data.addProperty("id", team);
        JsonArray list = new JsonArray();
        for (String a : accounts) list.add(a);
        data.add("accounts", list);
        return data;
    }

    @Test
    public void replyQuotesTheMessageInAGroup() throws Exception {
        RawImClient bob = paths.peer("bob", "pc");
        // alice is the only other member, and the team's display name is how her session is opened
        // below.
        String team = group(bob, "Cake club", "alice");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        bob.sendMsg(team, team, "team_g", 1, 1, "who brings the cake?");
        AppTestSupport.settle(1500);
        ChatActivity chat = ChatScreens.openSession(main, "Cake club");

        // The long press is on the text view inside the row, the view that opens the popup menu.
        assertTrue(AppTestSupport.findText(row(chat, "who brings the cake?"), "who brings the cake?").performLongClick());
        View menu = ChatPopupMenu.getInstance().getPopupWindow().getContentView();
        AppTestSupport.settle(300);
        AppTestSupport.tapText(menu, chat.getString(com.branoro.connect.R.string.chat_popup_reply));
        AppTestSupport.settle(1000);
        EditText input = (EditText) AppTestSupport.find(chat, "edit_input_text");
        // append keeps anything already in the input and adds the reply after it.
        input.getText().append("I do");
        AppTestSupport.click(chat, "button_send");

        String body = received(bob, "I do").get("body").getAsString();
        // The quote of bob's message comes first, in 「bob: text」 form, and the typed reply comes
        // last.
        assertTrue(body, body.startsWith("「bob: who brings the cake?」"));
        assertTrue(body, body.endsWith("I do"));
    }

    @Test
    public void readStateListsWhoReadTheMention() throws Exception {
        RawImClient bob = paths.peer("bob", "pc");
        RawImClient carol = paths.peer("carol", "pc");
        // bob and carol both speak in the team, so each has a row with a head image that alice can
        // long-press.
        String team = group(bob, "Minutes club", "alice", "carol");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        bob.sendMsg(team, team, "team_g", 1, 1, "bob is here");
        carol.sendMsg(team, team, "team_g", 1, 1, "carol is here");
        AppTestSupport.settle(1500);
        ChatActivity chat = ChatScreens.openSession(main, "Minutes club");

        // a long press on a sender's photo mentions them
        assertTrue(row(chat, "bob is here").findViewById(ChatScreens.id(chat, "head_image")).performLongClick());
        assertTrue(row(chat, "carol is here").findViewById(ChatScreens.id(chat, "head_image")).performLongClick());
        AppTestSupport.settle(500);
        ((EditText) AppTestSupport.find(chat, "edit_input_text")).getText().append("minutes are up");
        AppTestSupport.click(chat, "button_send");
        JsonObject mine = received(bob, "minutes are up");
        // atIds must hold both bob and carol.
        assertTrue(mine.toString(), mine.get("atIds").toString().contains("bob") && mine.get("atIds").toString().contains("carol"));

        // Only bob sends a read receipt (type 3, 1) naming alice's message, so one of the two
        // mentioned people has read it.
        bob.sendMsg(team, team, "team_g", 3, 1, "{\"mids\":[\"" + mine.get("mid").getAsString() + "\"]}");
        AppTestSupport.settle(1500);
        TextView state = (TextView) row(chat, mine.get("body").getAsString()).findViewById(ChatScreens.id(chat, "message_read_state"));
        // The read-state label formats unread_count with 1, for carol.
        assertEquals(String.format(chat.getString(com.branoro.connect.R.string.unread_count), 1), state.getText().toString());
        state.performClick();
        Activity screen = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(screen), screen instanceof MessageReadStateActivity);
        AppTestSupport.settle(1500);
        // The read and unread grids are read as text.
        String read = AppTestSupport.texts(AppTestSupport.find(screen, "read_grid"));
        String unread = AppTestSupport.texts(AppTestSupport.find(screen, "unread_grid"));
        // The names are compared in lower case, so the display case does not matter; each name
        // must be in exactly one grid.
        assertTrue(read, read.toLowerCase().contains("bob") && !read.toLowerCase().contains("carol"));
        assertTrue(unread, unread.toLowerCase().contains("carol") && !unread.toLowerCase().contains("bob"));
    }

    @Test
    public void fileFromBobIsDownloadedAndOpens() throws Exception {
        RawImClient bob = paths.peer("bob", "pc");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        byte[] content = "agenda: budget, hiring".getBytes("UTF-8");
        // The file is put on the server first, and its taskId goes into bob's message below.
        String taskId = ChatScreens.upload("bob", "alice", "agenda.txt", content);
        JsonObject file = new JsonObject();
        file.addProperty("fName", "agenda.txt");
        file.addProperty("fSize", content.length);
        file.addProperty("taskId", taskId);
        // A type 1, subtype 7 message whose body holds fName, fSize and taskId shows in the chat
        // as a file row.
        bob.sendMsg("alice", "alice_bob", "p2p", 1, 7, file.toString());
        AppTestSupport.settle(1500);
        ChatActivity chat = ChatScreens.openSession(main, "bob");

        // Tapping the file_layout area of the row opens ChatFileActivity.
        row(chat, "agenda.txt").findViewById(ChatScreens.id(chat, "file_layout")).performClick();
        Activity screen = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(screen), screen instanceof ChatFileActivity);
        AppTestSupport.settle(1000);
        TextView save = (TextView) AppTestSupport.find(screen, "chat_file_save");
        // Before the download, the button reads mc_chat_file_download.
        assertEquals(screen.getString(com.branoro.connect.R.string.mc_chat_file_download), save.getText().toString());
        save.performClick();
        AppTestSupport.settle(1000);
        // not on wifi: the download waits for the user's yes
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 50 times at 100 ms until the button reads mc_chat_file_open, which marks a
        // finished download.
        for (int i = 0; i < 50 && !screen.getString(com.branoro.connect.R.string.mc_chat_file_open).contentEquals(save.getText()); i++) AppTestSupport.settle(100);
        assertEquals(screen.getString(com.branoro.connect.R.string.mc_chat_file_open), save.getText().toString());
        // FileManager looks up the downloaded file's local path by taskId, and its bytes must
        // match what was uploaded.
        String path = com.branoro.im.sdk.MIMClient.getManager(com.branoro.im.sdk.manager.FileManager.class)
                .fetchFileInfoByTaskId(taskId).getFilePath();
        assertEquals("agenda: budget, hiring", new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()), "UTF-8"));
        save.performClick(); // now it opens the file
        // The started intent carries the ACTION_VIEW intent in EXTRA_INTENT, and that intent's
        // data ends with the file name.
        android.content.Intent view = AppTestSupport.nextStarted(3000).getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertTrue(String.valueOf(view.getData()), view.getData().toString().endsWith("agenda.txt"));
    }

    @Test
    public void refusedMessageIsSentAgain() throws Exception {
        RawImClient bob = paths.peer("bob", "pc");
        String team = group(bob, "Resend club", "alice");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        bob.sendMsg(team, team, "team_g", 1, 1, "welcome");
        AppTestSupport.settle(1500);
        ChatActivity chat = ChatScreens.openSession(main, "Resend club");

        // alice is out of the team for a while: the server refuses her message
        bob.send("team", "remove_team_members", members(team, "alice"));
        // Each team change waits up to 5 s for its reply, then 1 s for alice's app to catch up.
        bob.await("remove_team_members", 5000);
        AppTestSupport.settle(1000);
        // alice sends while she is out of the team.
        ChatScreens.send(chat, "still on for friday?");
        AppTestSupport.settle(1500);
        // A visible message_state on the row marks the refused send.
        View failed = row(chat, "still on for friday?").findViewById(ChatScreens.id(chat, "message_state"));
        assertEquals(View.VISIBLE, failed.getVisibility());

        bob.send("team", "add_team_members", members(team, "alice"));
        bob.await("add_team_members", 5000);
        AppTestSupport.settle(1000);
        // After alice is added back, tapping message_state sends the message again.
        row(chat, "still on for friday?").findViewById(ChatScreens.id(chat, "message_state")).performClick();
        JsonObject got = received(bob, "still on for friday?");
        // bob gets the resent text with alice as sender.
        assertEquals("alice", got.get("fId").getAsString());
        AppTestSupport.settle(1000);
        // A successful resend hides message_state again.
        assertEquals(View.GONE, row(chat, "still on for friday?").findViewById(ChatScreens.id(chat, "message_state")).getVisibility());
    }
}
