package com.branoro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            // the group's chat, + panel, phone: the member pick of a group call
            Activity groups = GroupPaths.openGroupList(main);
            GroupPaths.tapText(GroupPaths.root(groups), "Filter club");
            Activity chat = AppTestSupport.openNext(5000);
            AppTestSupport.settle(1000);
            AppTestSupport.click(chat, "btn_add");
            AppTestSupport.settle(500);
            RecyclerView panel = (RecyclerView) AppTestSupport.find(chat, "chat_add_recycler");
            panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            panel.layout(0, 0, 1080, 1000);
            GroupPaths.tapText(panel, chat.getString(com.branoro.connect.R.string.chat_activity_phone));
            AppTestSupport.settle(500);
            Activity call = AppTestSupport.openNext(5000);
            assertTrue(String.valueOf(call), call instanceof GroupCallActivity);
            AppTestSupport.settle(2000);
            assertTrue(AppTestSupport.texts(GroupPaths.root(call)), AppTestSupport.texts(GroupPaths.root(call)).contains("Bob"));
            filterByName(call);
        } finally {
            paths.close();
        }
    }

    private static void filterByName(Activity call) throws Exception {
        AppTestSupport.click(call, "search");
        Intent ask = AppTestSupport.nextStarted(3000);
        Activity input = Robolectric.buildActivity(AppTestSupport.activityClass(ask), ask).setup().get();
        assertTrue(input instanceof CommonSearchActivity);
        ((EditText) AppTestSupport.find(input, "search")).setText("  Zed  ");
        AppTestSupport.click(input, "cancel");
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("Zed", shadowOf(input).getResultIntent().getStringExtra("result"));
        shadowOf(call).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        AppTestSupport.settle(500);
        // the member list now holds only the names with the text: none
        String shown = AppTestSupport.texts(GroupPaths.root(call));
        assertTrue(shown, !shown.contains("Bob"));

        // a tap outside the panel closes it with no result
        AppTestSupport.click(call, "search");
        Intent again = AppTestSupport.nextStarted(3000);
        Activity input2 = Robolectric.buildActivity(AppTestSupport.activityClass(again), again).setup().get();
        AppTestSupport.click(input2, "other_layout");
        assertTrue(input2.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(input2).getResultCode());
    }
}
