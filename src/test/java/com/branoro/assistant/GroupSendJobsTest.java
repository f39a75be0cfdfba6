/*
 * Runs the group-send assistant as alice, starting from the messages tab: open the "+" menu, pick
 * the assistant, choose bob through a faked people chooser result, send, then resend the same
 * entry from the assistant's history. bob is a raw IM client logged in separately. Each send is
 * proven by waiting for a type 1/1 frame on his connection that contains the sent text.
 */
package com.branoro.assistant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.activity.MainActivity;
import com.branoro.fragment.MessageFragment;
import com.branoro.start.AppTestSupport;
import com.branoro.start.Screens;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.RawImClient;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group-send assistant from the messages tab's "+" menu: one message to many, its history, resend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class GroupSendJobsTest {
    /**
     * Closed in tearDown, so bob's socket does not outlive the test even when an assertion fails.
     */
    private RawImClient bob;

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    /**
     * Types the text and sends it. The send screen must be finishing right after the click, and
     * the settle gives the message time to go out before the caller waits on bob.
     */
    static void send(Activity sendScreen, String text) throws Exception {
        ((EditText) AppTestSupport.find(sendScreen, "edit_input_text")).setText(text);
        AppTestSupport.click(sendScreen, "action_send");
        assertTrue(sendScreen.isFinishing());
        AppTestSupport.settle(1500);
    }

    @Test
    public void sendToManyThenResendFromHistory() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        assertNotNull(main);
        // The key the raw client needs is loaded from the app's own resource folder.
        bob = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        bob.login("bob", "bob1234", "pc");

        // The messages tab is a child fragment of a home fragment, so both levels are scanned and
        // the last MessageFragment found wins. If none is found, messages stays null and the click
        // below throws.
        Fragment messages = null;
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : home.getChildFragmentManager().getFragments()) {
                if (tab instanceof MessageFragment) messages = tab;
            }
        }
        messages.getView().findViewById(com.branoro.R.id.btn_add).performClick();
        AppTestSupport.settle(500);
        Dialog menu = ShadowDialog.getLatestDialog();
        // the row alice's login grants, tapped as she taps it
        AppTestSupport.tapText(menu.getWindow().getDecorView(), main.getString(com.branoro.R.string.group_send_assistant));
        Activity assistant = AppTestSupport.next();
        assertEquals(com.branoro.assistant.activity.GroupMessageAssistantActivity.class, assistant.getClass());
        AppTestSupport.settle(1000);

        assertEquals(assistant.getString(com.branoro.R.string.create_group_send), ((android.widget.TextView) AppTestSupport.find(assistant, "create_group_message")).getText().toString());
        AppTestSupport.click(assistant, "create_group_message");
        Intent chooser = AppTestSupport.nextStarted(3000);
        // The chooser is started by action, so the test checks that action and answers for it
        // instead of running the chooser.
        assertEquals("com.branoro.ContactChooserActivity", chooser.getAction());
        // the people chooser answers with bob
        shadowOf(assistant).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("uids_identifier_json", "[{\"account\":\"bob\"}]"));
        send(AppTestSupport.next(), "Meeting moved to 3pm");
        JsonObject got = bob.awaitMessage(1, 1, 5000);
        assertTrue(got.toString(), got.toString().contains("Meeting moved to 3pm"));

        // the history lists it; send it again from there
        ListView history = ((com.handmark.pulltorefresh.library.PullToRefreshListView) AppTestSupport.find(assistant, "pull_to_refresh")).getRefreshableView();
        // rowOf gives a negative index when no row shows the text.
        int row = Screens.rowOf(history, "Meeting moved to 3pm");
        assertTrue(row >= 0);
        // The row is built from the adapter rather than taken from the list's children, so it does
        // not depend on what the list has laid out.
        android.view.View rowView = history.getAdapter().getView(row, null, history);
        rowView.findViewById(com.branoro.R.id.tv_send_again).performClick();
        // Resend opens a new send screen, and a new text is typed there, so the frame bob gets
        // must carry the resend's text.
        send(AppTestSupport.next(), "Reminder: 3pm");
        got = bob.awaitMessage(1, 1, 5000);
        assertTrue(got.toString(), got.toString().contains("Reminder: 3pm"));
    }
}
