package com.branoro.activity;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.RawImClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What the group's owner may do and a plain member may not, from the app's start: hand the group
 * over; open team work (managers only); join a group that takes no one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class GroupOwnerJobsTest {
    private final GroupPaths paths = new GroupPaths();

    @After
    public void tearDown() throws Exception {
        paths.close();
    }

    /** Group settings, transfer: pick bob, confirm; bob owns the group, alice is a member. */
    @Test
    public void transferTheGroupToAMember() throws Exception {
        String teamId = GroupPaths.createGroup(paths.peer("alice", "pc"), "Garden", null, "bob");
        RawImClient bob = paths.peer("bob", "android");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        GroupPaths.syncOrganization("bob");
        ChatSettingActivity settings = GroupPaths.openGroupSettings(main, "Garden");
        AppTestSupport.click(settings, "view_transfer_management");
        Activity members = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(members), members instanceof GroupMemberActivity);
        AppTestSupport.settle(1500);
        AppTestSupport.tapText(AppTestSupport.root(members), "Bob");
        AppTestSupport.settle(300);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("transfer confirmed first", confirm != null && confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        JsonObject notice = GroupPaths.awaitMessage(bob, 2, 6, 10000);
        assertEquals("bob", new JsonParser().parse(notice.get("body").getAsString()).getAsJsonObject().get("to").getAsString());
        assertEquals("bob", AppTestSupport.servers().im.teamInfo(teamId).get("owner").getAsString());
        assertEquals("1", AppTestSupport.servers().im.memberRole(teamId, "bob"));
        assertEquals("3", AppTestSupport.servers().im.memberRole(teamId, "alice"));
    }

    /** A plain member's team-work screen offers nothing to open; no task team is made. */
    @Test
    public void onlyManagersOpenTeamWork() throws Exception {
        String teamId = GroupPaths.createGroup(paths.peer("bob", "android"), "Bob's team", null, "alice");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        ChatSettingActivity settings = GroupPaths.openGroupSettings(main, "Bob's team");
        AppTestSupport.click(settings, "view_cooperation_circle");
        Activity open = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(open), open instanceof OpenTeamWorkActivity);
        // the button follows the member list the IM server sends back
        for (int i = 0; i < 100 && AppTestSupport.find(open, "ok_btn").isEnabled(); i++) {
            AppTestSupport.settle(100);
        }
        assertFalse(AppTestSupport.find(open, "ok_btn").isEnabled());
        assertEquals(open.getString(com.branoro.connect.R.string.label_open_team_work_role),
                ((android.widget.TextView) AppTestSupport.find(open, "ok_btn")).getText().toString());
        assertEquals(null, AppTestSupport.servers().chat.teamMng.teamOfGroup(teamId));
    }
}
