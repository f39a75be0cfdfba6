/*
 * Opens the settings of alice's chat with bob through the chat's title-bar control, then checks
 * them. The checks cover the session id the settings screen receives, stick-to-top and clearing
 * history, and the history browser showing messages from both sides. The setup sends one message
 * each way, waiting until bob has alice's, so the server holds the whole conversation before any
 * test runs. Group chat settings are reached through GroupPaths and carry the group's id.
 */
package com.branoro.activity;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.branoro.bean.SessionBean;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.MessageManager;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.RawImClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings of alice's chat with bob (from the chat's menu) and the chat history browser they
 * open, fed by the server's history of the conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class ChatSettingsTest {
    private RawImClient bob;
    private MainActivity main;
    private ChatActivity chat;
    private Activity settings;

    @Before
    public void openSettings() throws Exception {
        main = AppTestSupport.startToMain("alice", "alice1234");
        bob = ChatScreens.login("bob", "pc");
        // Sent as the app would, with alice in atIds, so it is stored as she would receive it from
        // a real client.
        ChatScreens.textAsTheApp(bob, "alice", "alice_bob", "the report is ready");
        AppTestSupport.settle(1500);
        chat = ChatScreens.openSession(main, "bob");
        ChatScreens.send(chat, "thanks, reading it now");
        // Waits until bob has alice's reply, so both messages are on the server before the history
        // is read.
        bob.awaitMessage(1, 1, 5000);
        // The settings control is found by its visible text, not by id.
        AppTestSupport.tapText(AppTestSupport.root(chat), chat.getString(com.branoro.connect.R.string.mc_chat_tip_setting));
        settings = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1000);
    }

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    /** The settings control in the title bar of a 1:1 chat and of a group chat opens that chat's settings. */
    @Test
    public void titleBarSettingsOpenTheChatsSettings() throws Exception {
        assertTrue(String.valueOf(settings), settings instanceof ChatSettingActivity);
        assertEquals("alice_bob", settings.getIntent().getStringExtra(ChatSettingActivity.SID_EXTRA));
        String team = GroupPaths.createGroup(bob, "Reading group", null, "alice");
        AppTestSupport.settle(1500);
        ChatSettingActivity group = GroupPaths.openGroupSettings(main, "Reading group");
        assertEquals(team, group.getIntent().getStringExtra(ChatSettingActivity.SID_EXTRA));
    }

    @Test
    public void stickToTopThenClearTheHistory() throws Exception {
        ((CheckBox) AppTestSupport.find(settings, "check_stick_top")).setChecked(true);
        AppTestSupport.settle(1000);
        // The session must be marked as on top as soon as the box is checked; no save step is
        // involved.
        assertTrue(SessionBean.getInstance().getSessionBySid("alice_bob").isTop());

        AppTestSupport.click(settings, "view_chat_setting_clear");
        AppTestSupport.settle(500);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(1500);
        // After clearing, the local query of up to 100 messages from offset 0 returns null rather
        // than an empty list.
        assertNull(MIMClient.getManager(MessageManager.class).query("alice_bob", 100, 0));
    }

    @Test
    public void historyBrowserShowsTheConversation() throws Exception {
        AppTestSupport.click(settings, "view_check_chat_record");
        Activity history = AppTestSupport.openNext(5000);
        // A longer settle, because the "all" tab loads the conversation from the server.
        AppTestSupport.settle(2500);
        // the "all" tab: the messages the server keeps for the conversation
        RecyclerView all = (RecyclerView) AppTestSupport.find(history, "recycle_view");
        List<String> shown = AppTestSupport.textList(all);
        assertTrue(shown.toString(), shown.contains("the report is ready") && shown.contains("thanks, reading it now"));
    }
}
