package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The free-text input dialog, as a group call's member pick (group chat, + panel, phone) opens it
 * for a name filter: the typed text comes back trimmed under "result" when confirmed and narrows
 * the members; a tap outside returns nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class CommonSearchActivityJobTest {

    @Test
    public void typedTextComesBackTrimmed() throws Exception {
        GroupPaths paths = new GroupPaths();
        try {
            GroupPaths.createGroup(paths.peer("alice", "pc"), "Filter club", null, "bob", "carol");
            MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
            assertNotNull(main);
            GroupPaths.syncOrganization("bob");
            // the group's chat, + panel, phone: the member pick of a group call
            Activity call = GroupPaths.openGroupCallPick(main, "Filter club");
            assertTrue(AppTestSupport.texts(AppTestSupport.root(call)), AppTestSupport.texts(AppTestSupport.root(call)).contains("Bob"));
            filterByName(call);
        } finally {
            paths.close();
        }
    }

    private static void filterByName(Activity call) throws Exception {
        AppTestSupport.click(call, "search");
        Intent ask = AppTestSupport.nextStarted(3000);
        Activity input = AppTestSupport.open(ask);
        assertTrue(input instanceof CommonSearchActivity);
        ((EditText) AppTestSupport.find(input, "search")).setText("  Zed  ");
        AppTestSupport.click(input, "cancel");
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("Zed", shadowOf(input).getResultIntent().getStringExtra("result"));
        shadowOf(call).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        AppTestSupport.settle(500);
        // the member list now holds only the names with the text: none
        String shown = AppTestSupport.texts(AppTestSupport.root(call));
        assertTrue(shown, !shown.contains("Bob"));

        // a tap outside the panel closes it with no result
        AppTestSupport.click(call, "search");
        Intent again = AppTestSupport.nextStarted(3000);
        Activity input2 = AppTestSupport.open(again);
        AppTestSupport.click(input2, "other_layout");
        assertTrue(input2.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(input2).getResultCode());
    }
}
