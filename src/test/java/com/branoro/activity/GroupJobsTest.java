/*
 * Tests of creating groups and the group screens, run from login through the main activity. Each
 * test gets a fresh GroupPaths whose peers act as other IM clients, and tearDown closes it after
 * every test. Groups are usually made by a peer before the app logs in, then the test drives the
 * UI and checks both the IM server's records and the messages a peer receives. checkRow ticks a
 * list row by walking up from its text to the nearest check box.
 */
package com.branoro.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.chat.TeamMngEndpoints;
import com.branoro.stub.im.RawImClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a group and the group list, from the app's start: alice in the app, bob on the
 * stand-in IM server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class GroupJobsTest {
    /**
     * A new instance per test, because JUnit makes a new object for each test; it is closed in
     * tearDown.
     */
    private final GroupPaths paths = new GroupPaths();

    @After
    public void tearDown() throws Exception {
        paths.close();
    }

    @Test
    public void groupListShowsMyGroups() throws Exception {
        // bob's peer makes the group with alice as a member before alice logs in.
        GroupPaths.createGroup(paths.peer("bob", "android"), "Lunch club", null, "alice");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        Activity groups = GroupPaths.openGroupList(main);
        assertNotNull(AppTestSupport.findText(AppTestSupport.root(groups), "Lunch club"));
    }

    /** The + menu, create group, by department: both departments' people are in the new group. */
    @Test
    public void createGroupFromDepartments() throws Exception {
        // bob connects before the group is made so the creation message can reach him.
        RawImClient bob = paths.peer("bob", "android");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        // The department chooser lists the organisation, so it is synced first.
        GroupPaths.syncOrganization("alice");
        AppTestSupport.click(main, "btn_add");
        AppTestSupport.settle(300);
        // The create-group entry is looked up by resource name in the latest dialog.
        GroupPaths.lastDialog().findViewById(main.getResources().getIdentifier("view_create_group_chat", "id", main.getPackageName())).performClick();
        // nextStarted hands back the intent, which is kept for returnResult and only then opened.
        Intent createIntent = AppTestSupport.nextStarted(3000);
        Activity create = AppTestSupport.open(createIntent);
        AppTestSupport.click(create, "group_by_department");
        Intent chooserIntent = AppTestSupport.nextStarted(3000);
        Activity chooser = AppTestSupport.open(chooserIntent);
        AppTestSupport.settle(2000);
        // The settles between ticks give the chooser time to update its selection before the next
        // tick and the ok.
        checkRow(AppTestSupport.root(chooser), "Research");
        AppTestSupport.settle(1000);
        checkRow(AppTestSupport.root(chooser), "Sales");
        AppTestSupport.settle(1500);
        AppTestSupport.click(chooser, "ok");
        // Results go back in the reverse order of opening: the chooser's to the create screen,
        // then the create screen's to main.
        GroupPaths.returnResult(chooser, create, chooserIntent);
        GroupPaths.returnResult(create, main, createIntent);

        JsonObject team;
        // Messages keep arriving until the one for this group; its name joins the two departments
        // with a comma, and each wait lasts up to 10 seconds.
        do { // the groups of earlier tests that bob was added to reach him at login too
            team = new JsonParser().parse(GroupPaths.awaitMessage(bob, 2, 17, 10000).get("body").getAsString()).getAsJsonObject();
        } while (!"Research,Sales".equals(team.get("name").getAsString()));
        assertEquals("alice", team.get("owner").getAsString());
        // containsAll ignores order and any extra members.
        assertTrue(AppTestSupport.servers().im.teamMembers(team.get("team_id").getAsString()).containsAll(java.util.Arrays.asList("alice", "bob")));
    }

    /** Group settings, announcement: edit, publish; the server keeps it and the group is told. */
    @Test
    public void announcementIsPublishedToTheGroup() throws Exception {
        String teamId = GroupPaths.createGroup(paths.peer("alice", "pc"), "Book club", null, "bob");
        RawImClient bob = paths.peer("bob", "android");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        ChatSettingActivity settings = GroupPaths.openGroupSettings(main, "Book club");
        AppTestSupport.click(settings, "view_group_announcement");
        Activity announcement = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(announcement), announcement instanceof GroupAnnouncementActivity);
        AppTestSupport.settle(1000);
        // Edit is clicked first so the input can be typed in, then publish sends it.
        shadowOf(announcement).clickMenuItem(com.branoro.connect.R.id.action_edit);
        ((EditText) AppTestSupport.find(announcement, "input")).setText("Next meeting on Friday");
        shadowOf(announcement).clickMenuItem(com.branoro.connect.R.id.action_publish);

        // bob gets two messages carrying the text, told apart by their two code pairs; the second
        // must also mention him in atIds.
        JsonObject notice = GroupPaths.awaitMessage(bob, 2, 13, 10000);
        assertTrue(notice.get("body").getAsString().contains("Next meeting on Friday"));
        JsonObject sent = GroupPaths.awaitMessage(bob, 1, 22, 10000);
        assertTrue(sent.get("body").getAsString().contains("Next meeting on Friday"));
        assertTrue(sent.get("atIds").toString().contains("bob"));
        // The server keeps the published text as the group's first bulletin.
        assertEquals("Next meeting on Friday", AppTestSupport.servers().im.teamBulletins(teamId).get(0).get("content").getAsString());
        AppTestSupport.settle(500);
        assertTrue(announcement.isFinishing());
    }

    /** Group settings, team work: the task team is made for the group and its page opens. */
    @Test
    public void openTeamTaskManagement() throws Exception {
        String teamId = GroupPaths.createGroup(paths.peer("alice", "pc"), "Project X", null, "bob");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        // Syncing "bob" lets the task team's member list carry his user name, checked below.
        GroupPaths.syncOrganization("bob");
        ChatSettingActivity settings = GroupPaths.openGroupSettings(main, "Project X");
        AppTestSupport.click(settings, "view_cooperation_circle");
        Activity open = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(open), open instanceof OpenTeamWorkActivity);
        AppTestSupport.settle(1500);
        AppTestSupport.click(open, "ok_btn");
        // The task page is an intent started once the task team is made; the wait lasts up to 10
        // seconds.
        Intent page = AppTestSupport.nextStarted(10000);
        assertNotNull("task page opened", page);
        assertEquals("com.branoro.msd.taskManagerNew", page.getStringExtra("identifier"));

        TeamMngEndpoints.TaskTeam task = AppTestSupport.servers().chat.teamMng.teamOfGroup(teamId);
        assertNotNull(task);
        assertEquals("Project X", task.team.get("teamName").getAsString());
        assertEquals("alice", task.team.get("createUserId").getAsString());
        assertTrue(task.members.toString(), task.members.toString().contains("\"userName\":\"Bob\""));
        // The group's team info links to the task team through taskmng_id.
        assertEquals(task.teamId, AppTestSupport.servers().im.teamInfo(teamId).get("taskmng_id").getAsString());
        assertTrue(open.isFinishing());
    }

    /** Group settings, team work: the platform's task module is fetched and installed, and its page shows. */
    @Test
    public void teamTaskPageShows() throws Exception {
        GroupPaths.createGroup(paths.peer("alice", "pc"), "Project Y", null, "bob");
        // Downloads and the web service are served so the task module can be fetched and
        // installed.
        AppTestSupport.serveDownloads();
        AppTestSupport.serveWebService();
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        GroupPaths.syncOrganization("bob");
        ChatSettingActivity settings = GroupPaths.openGroupSettings(main, "Project Y");
        AppTestSupport.click(settings, "view_cooperation_circle");
        Activity open = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1500);
        AppTestSupport.click(open, "ok_btn");
        com.branoro.web.plugin.H5Page tasks = com.branoro.web.plugin.H5Page.open(main, AppTestSupport.nextStarted(10000));
        // The wait ends once the page has loaded a URL ending in /index.html and returns it.
        String page = AppTestSupport.await(() -> tasks.loadedUrl() != null && tasks.loadedUrl().endsWith("/index.html") ? tasks.loadedUrl() : null);
        assertTrue(page, page.contains("com.branoro.msd.taskManagerNew"));
        // The failure message lists every text on screen; the loading label must no longer be
        // visible.
        assertTrue(AppTestSupport.texts(AppTestSupport.root(tasks.activity)), AppTestSupport.find(tasks.activity, "loading_tv").getVisibility() != View.VISIBLE);
    }

    /** Ticks the check box in the row that shows text. */
    private static void checkRow(View root, String text) {
        View row = AppTestSupport.findText(root, text);
        // The error lists all texts shown under root, to show what was there instead.
        if (row == null) throw new AssertionError("'" + text + "' not shown in\n" + AppTestSupport.texts(root));
        CheckBox box = null;
        // Ancestors are climbed one at a time until one holds a CheckBox; the climb stops when the
        // parent is no longer a ViewGroup.
        while (box == null && row.getParent() instanceof ViewGroup) {
            row = (View) row.getParent();
            box = AppTestSupport.findView(row, CheckBox.class);
        }
        // The box is still null here only when no ancestor held one.
        assertNotNull("no check box by " + text, box);
        box.performClick();
    }
}
