package com.branoro.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.database.dao.OrganizationUserDao;
import com.branoro.model.GroupMemberSortModel;
import com.branoro.service.ConnectService;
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

import java.util.concurrent.Callable;

import static com.branoro.start.AppTestSupport.await;
import static com.branoro.activity.GroupSettingJobsTest.createGroup;
import static com.branoro.activity.GroupSettingJobsTest.im;
import static com.branoro.activity.GroupSettingJobsTest.latestDialog;
import static com.branoro.activity.GroupSettingJobsTest.login;
import static com.branoro.activity.GroupSettingJobsTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group jobs on the member list (GroupMemberActivity, opened from the group's settings): make and
 * unmake a manager, remove a member.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
public class GroupMemberJobsTest {

    private RawImClient bob;

    @After
    public void tearDown() throws Exception {
        // Only tests that log bob in set the field; the others leave it null, and the check keeps
        // tearDown from failing for them.
        if (bob != null) bob.close();
    }

    /** Runs the organisation sync the main screen started (the list shows colleagues it knows). */
    static void syncOrganization() throws Exception {
        // Downloads are served once before polling. After that, each poll runs the started
        // ConnectService again, and the wait ends only when the organisation table holds a row for
        // bob.
        AppTestSupport.serveDownloads();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AppTestSupport.runStartedServices(ConnectService.class);
                return OrganizationUserDao.getInstance().queryForId("bob") != null;
            }
        });
    }

    /** The member list as the settings screen opens it, once it shows the given account. */
    private static GroupMemberActivity openMembers(TeamInfo team, final String account) throws Exception {
        // The one-argument form waits for the member count as well as the join rule, so the member
        // row already acts when clicked.
        ChatSettingActivity settings = openSettings(team);
        AppTestSupport.click(settings, "chat_setting_member");
        // Under Robolectric the click only records the intent. The activity is built from that
        // intent, so it gets the extras the settings screen sent.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        final GroupMemberActivity members = Robolectric.buildActivity(GroupMemberActivity.class, intent).setup().get();
        // The adapter fills after setup. Waiting for the account's row lets callers pass row()'s
        // index straight to the adapter.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(members, account) >= 0;
            }
        });
        return members;
    }

    /**
     * Linear scan that returns the first index whose member account matches, or -1. Rows without a
     * member are passed over.
     */
    private static int row(GroupMemberActivity members, String account) {
        for (int i = 0; i < members.adapter.getCount(); i++) {
            GroupMemberSortModel model = members.adapter.getItem(i);
            if (model.getMember() != null && account.equals(model.getMember().getAccount())) return i;
        }
        return -1;
    }

    /** The row the list shows for the account, and its view with the given id. */
    private static View rowView(GroupMemberActivity members, String account, String idName) {
        // Builds a fresh row with no recycled view and a FrameLayout parent. The caller must have
        // waited for the row, because an index of -1 is otherwise passed to getView.
        View row = members.adapter.getView(row(members, account), null, new FrameLayout(members));
        // The id is looked up by name at runtime, so this is null when the row layout has no view
        // with that id.
        return row.findViewById(members.getResources().getIdentifier(idName, "id", members.getPackageName()));
    }

    @Test
    public void makeAndUnmakeAManager() throws Exception {
        AppTestSupport.startToMain("alice", "alice1234");
        syncOrganization();
        // alice makes the group through the app, so she is its owner and bob's row offers the
        // manager button.
        final TeamInfo team = createGroup("Managers", "bob");
        // bob logs in before anything changes, so his client receives the notices read below.
        bob = login("bob");
        GroupMemberActivity members = openMembers(team, "bob");

        View setAdmin = rowView(members, "bob", "set_admin");
        assertEquals(View.VISIBLE, setAdmin.getVisibility());
        setAdmin.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The test checks the IM server's own record of the role, not the screen.
                return "2".equals(im().memberRole(team.getTeam_id(), "bob"));
            }
        });
        // notice fails with an AssertionError if bob gets no subtype 7 notice for this team within
        // ten seconds.
        GroupSettingJobsTest.notice(bob, 7, team.getTeam_id());

        // reopened, bob is shown as a manager; the same button takes the right back
        members = openMembers(team, "bob");
        // The freshly built list must read bob's role back as "2" from the reloaded member data.
        assertEquals("2", members.adapter.getItem(row(members, "bob")).getMember().getRole());
        rowView(members, "bob", "set_admin").performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Any role other than "2" counts as taken back; no particular role is required.
                return !"2".equals(im().memberRole(team.getTeam_id(), "bob"));
            }
        });
        GroupSettingJobsTest.notice(bob, 8, team.getTeam_id());
    }

    @Test
    public void removeAMember() throws Exception {
        AppTestSupport.startToMain("alice", "alice1234");
        syncOrganization();
        // carol is added so that, after bob is removed, the group still has her and is not empty.
        final TeamInfo team = createGroup("Removals", "bob", "carol");
        bob = login("bob");
        GroupMemberActivity members = openMembers(team, "bob");

        rowView(members, "bob", "delete_member").performClick();
        // Removal waits behind a confirm dialog; its positive button sends the request.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !im().teamMembers(team.getTeam_id()).contains("bob");
            }
        });
        assertTrue(im().teamMembers(team.getTeam_id()).contains("carol"));
        // The subtype 5 notice bob receives must name him in its body.
        assertTrue(GroupSettingJobsTest.notice(bob, 5, team.getTeam_id()).get("body").getAsString().contains("bob"));
        assertFalse(im().teamMembers(team.getTeam_id()).isEmpty());
    }

    /** The owner dismisses the group while alice (a plain member) has its settings open. */
    @Test
    public void theOwnerDismissesWhileAMemberLooks() throws Exception {
        // bob must be online first, because he creates the group over the protocol. carol's client
        // is local to this test, so the finally block closes it.
        bob = login("bob");
        RawImClient carol = login("carol");
        try {
            AppTestSupport.startToMain("alice", "alice1234");
            TeamInfo team = GroupSettingJobsTest.createGroupAs(bob, "Bob's crew", "alice", "carol");
            String teamId = team.getTeam_id();
            // Passing false waits only for the join rule. As a plain member, alice's member count
            // is not required before the dismiss is sent.
            final ChatSettingActivity settings = openSettings(team, false);

            JsonObject dismiss = new JsonObject();
            dismiss.addProperty("id", teamId);
            // The dismiss is sent over the protocol with the team id. The app learns of it only
            // from the server and must close the open screen.
            bob.send("team", "dismiss_team", dismiss);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return settings.isFinishing();
                }
            });
            // Besides closing the screen, the app must drop the group from its local team store.
            assertNull(MIMClient.getManager(GroupChatManager.class).getTeamInfoLocal(teamId));
        } finally {
            carol.close();
        }
    }

    /** Searching "ca", then one key back to "c": the shorter keyword finds again whom "ca" left out. */
    @Test
    public void aShorterKeywordWidensTheSearchAgain() throws Exception {
        // The directory entry is added before the app starts, so the organisation sync stores
        // carol.
        AppTestSupport.servers().platform.getDirectory().addEmp("carol", "Carol", "3");
        AppTestSupport.startToMain("alice", "alice1234");
        syncOrganization();
        TeamInfo team = createGroup("Finders", "bob", "carol");
        final GroupMemberActivity members = openMembers(team, "carol");
        EditText search = (EditText) AppTestSupport.find(members, "search_tv");
        search.setText("ca");
        // With "ca", alice's row must be gone while carol's stays. The account "alice" holds a "c"
        // but no "ca".
        await(() -> row(members, "alice") < 0 && row(members, "carol") >= 0);
        search.setText("c");
        // Going back to "c" must bring alice's row back. This fails if the filter only narrows the
        // previous result.
        await(() -> row(members, "alice") >= 0 && row(members, "carol") >= 0);
    }
}
