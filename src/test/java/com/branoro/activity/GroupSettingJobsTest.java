package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.branoro.bean.SyncImBean;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.utils.GroupUtil;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.ImStubServer;
import com.branoro.stub.im.RawImClient;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.branoro.start.AppTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group jobs on the group's settings screen (ChatSettingActivity, as the chat screen opens it):
 * rename, add members, quit, dismiss; alice uses the app, bob speaks the protocol.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedApp.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the group's picture decodes as on the phone
public class GroupSettingJobsTest {

    /**
     * Set by tests that need bob online and left null by the others; tearDown closes it.
     */
    private RawImClient bob;

    @After
    public void tearDown() throws Exception {
        if (bob != null) bob.close();
    }

    static ImStubServer im() throws Exception {
        return AppTestSupport.servers().im;
    }

    static RawImClient login(String account) throws Exception {
        // The key is read from src/main/res relative to the working directory, so tests must run
        // from the module root.
        RawImClient client = new RawImClient(ImStubServer.HOST, im().getPort(), ImFrames.keyFromResources(new File("src/main/res")));
        // The password follows the pattern account + "1234", so "bob" logs in with "bob1234", as
        // alice does with "alice1234".
        client.login(account, account + "1234", "Android");
        return client;
    }

    /** Creates a group through the app (SyncImBean, as CallBean and the web AIDL do). */
    static TeamInfo createGroup(String name, String... invitees) throws Exception {
        List<UserIdentifierInfo> list = new ArrayList<>();
        // Each invitee is identified by account plus the fixed app key "testAppKey".
        for (String uid : invitees) list.add(new UserIdentifierInfo(uid, "testAppKey"));
        // The reference is shared between the SDK's callback and the polling below. It stays null
        // until the group has been made.
        final AtomicReference<TeamInfo> created = new AtomicReference<>();
        SyncImBean.createGroup(list, GroupUtil.randomHeadPic(), MapSDK.getUid(), name, new SyncImBean.Callback<TeamInfo>() {
            @Override
            public void call(TeamInfo result) {
                created.set(result);
            }
        });
        // Returns the team the callback delivered, once it is no longer null.
        return await(new Callable<TeamInfo>() {
            @Override
            public TeamInfo call() {
                return created.get();
            }
        });
    }

    /** Another user's group (created over the protocol), with these members. */
    static TeamInfo createGroupAs(RawImClient owner, String name, String... members) throws Exception {
        // The request has the form {"accounts":[...],"team":{"name":...}}. No join mode is set,
        // unlike GroupPaths.createGroup.
        JsonObject create = new JsonObject();
        com.google.gson.JsonArray accounts = new com.google.gson.JsonArray();
        for (String m : members) accounts.add(m);
        create.add("accounts", accounts);
        JsonObject info = new JsonObject();
        info.addProperty("name", name);
        create.add("team", info);
        owner.send("team", "create_team", create);
        TeamInfo team = new TeamInfo();
        // Waits up to ten seconds for the create_team reply and reads data.team.team_id. Only the
        // id and name are filled in, which is all openSettings reads.
        team.setTeam_id(owner.await("create_team", 10000).getAsJsonObject("data").getAsJsonObject("team").get("team_id").getAsString());
        team.setName(name);
        return team;
    }

    /** The settings screen as ChatActivity.toChatSetting opens it for a group (uid = sid = team id). */
    static ChatSettingActivity openSettings(TeamInfo team) throws Exception {
        return openSettings(team, true);
    }

    /** As above; withMembers: also wait until the members are shown (the controls depend on my role). */
    static ChatSettingActivity openSettings(TeamInfo team, final boolean withMembers) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ChatSettingActivity.class);
        // For a group, the session id and the user id extras are both the team id.
        intent.putExtra(ChatSettingActivity.SID_EXTRA, team.getTeam_id());
        intent.putExtra(ChatSettingActivity.UID_EXTRA, team.getTeam_id());
        intent.putExtra(ChatSettingActivity.NAME_EXTRA, team.getName());
        final ChatSettingActivity settings = Robolectric.buildActivity(ChatSettingActivity.class, intent).setup().get();
        // as the user sees it: the group's join rule and its member count are shown once loaded
        final String none = settings.getString(com.branoro.connect.R.string.chat_setting_person, 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty join rule text means the team info has loaded. The member count is
                // checked only when withMembers is true.
                return settings.text_chat_setting_permissions.getText().length() > 0
                        && (!withMembers || !none.equals(settings.text_chat_setting_member.getText().toString()));
            }
        });
        return settings;
    }

    /** The next group notice of this subtype about the team (earlier tests' notices are passed over). */
    static JsonObject notice(RawImClient client, int subType, String teamId) throws Exception {
        // One ten-second deadline covers the whole loop, and each wait gets only the time left.
        // Notices for other teams are read and skipped. If awaitMessage itself gives up, its error
        // is thrown instead of the one below.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            JsonObject m = client.awaitMessage(2, subType, end - System.currentTimeMillis());
            // The notice belongs to this team when its sId equals the team id.
            if (teamId.equals(m.get("sId").getAsString())) return m;
        }
        throw new AssertionError("no notice 2/" + subType + " for " + teamId);
    }

    static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        // A latest dialog that is not an AlertDialog ends the test with a ClassCastException.
        return (AlertDialog) dialog;
    }

    @Test
    public void renameGroup() throws Exception {
        AppTestSupport.startToMain("alice", "alice1234");
        final TeamInfo team = createGroup("Team A", "bob");
        bob = login("bob");
        final ChatSettingActivity settings = openSettings(team);

        // The rename dialog's text field comes from the wrap module's content id.
        AppTestSupport.click(settings, "view_chat_setting_name");
        AlertDialog dialog = latestDialog();
        EditText input = (EditText) dialog.findViewById(com.branoro.wrap.R.id.content);
        input.setText("L");
        // A one-letter name keeps the OK button disabled, so nothing is sent until the text is
        // longer.
        assertFalse("one letter is too short", dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        input.setText("Launch crew");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The server's team record must carry the new name before the notice and the
                // screen are checked.
                return "Launch crew".equals(im().teamInfo(team.getTeam_id()).get("name").getAsString());
            }
        });
        // bob is told (2/9) and the screen shows the new name
        JsonObject notice = notice(bob, 9, team.getTeam_id());
        assertTrue(notice.get("body").getAsString().contains("Launch crew"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The settings screen must show the new name on its own, without being rebuilt.
                return "Launch crew".equals(settings.text_chat_setting_name.getText().toString());
            }
        });
    }

    @Test
    public void addMembersFromTheChooser() throws Exception {
        AppTestSupport.startToMain("alice", "alice1234");
        final TeamInfo team = createGroup("Team B", "bob");
        // carol logs in before she is added, so she is online to receive the team notice.
        RawImClient carol = login("carol");
        try {
            ChatSettingActivity settings = openSettings(team);
            AppTestSupport.click(settings, "chat_add");
            // The chooser is only recorded. Its intent is kept so that a result can be delivered
            // against it.
            Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
            assertEquals(ContactChooserActivity.class.getName(), chooser.getComponent().getClassName());

            // The picked list also names bob, who is already a member.
            Intent picked = new Intent().putExtra("uids_identifier_json",
                    "[{\"account\":\"carol\",\"appKey\":\"testAppKey\"},{\"account\":\"bob\",\"appKey\":\"testAppKey\"}]");
            shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, picked);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return im().teamMembers(team.getTeam_id()).contains("carol");
                }
            });
            // The exact list shows bob is not added twice. For example, a duplicate would give
            // alice, bob, bob, carol.
            assertEquals(Arrays.asList("alice", "bob", "carol"), im().teamMembers(team.getTeam_id()));
            // carol gets the team itself (2/17)
            assertTrue(notice(carol, 17, team.getTeam_id()).get("body").getAsString().contains(team.getTeam_id()));
        } finally {
            carol.close();
        }
    }

    @Test
    public void quitGroup() throws Exception {
        bob = login("bob");
        AppTestSupport.startToMain("alice", "alice1234");
        // bob's group, alice a plain member
        TeamInfo team = createGroupAs(bob, "Bob's team", "alice");
        final String teamId = team.getTeam_id();
        ChatSettingActivity settings = openSettings(team);

        AppTestSupport.click(settings, "group_quit");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !im().teamMembers(teamId).contains("alice");
            }
        });
        // The notice body is itself a JSON string. It is parsed, and its "from" must be alice.
        assertEquals("alice", new com.google.gson.JsonParser().parse(notice(bob, 18, teamId).get("body").getAsString())
                .getAsJsonObject().get("from").getAsString());
        // the screen closes once the quit comes back
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The screen must finish by itself once the server confirms the quit.
                return settings.isFinishing();
            }
        });
    }

    @Test
    public void dismissGroup() throws Exception {
        AppTestSupport.startToMain("alice", "alice1234");
        final TeamInfo team = createGroup("Team D", "bob");
        bob = login("bob");
        final ChatSettingActivity settings = openSettings(team);

        AppTestSupport.click(settings, "group_destroy");
        // The group is dismissed only after the confirm dialog's positive button.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // A null team record on the server marks the group as gone.
                return im().teamInfo(team.getTeam_id()) == null;
            }
        });
        // bob's subtype 11 notice must carry the dismissed team's id.
        assertTrue(notice(bob, 11, team.getTeam_id()).get("body").getAsString().contains(team.getTeam_id()));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        // Dismissing the group must not disconnect anyone from the IM server.
        assertFalse(im().onlineAccounts().isEmpty());
        // alice no longer has any role in the dismissed team.
        assertNull(im().memberRole(team.getTeam_id(), "alice"));
    }

    /** Mute switch of a group: kept in the user's settings on the IM server (setCache group_id). */
    @Test
    public void muteGroupIsSyncedToTheServer() throws Exception {
        AppTestSupport.startToMain("alice", "alice1234");
        final TeamInfo team = createGroup("Quiet room", "bob");
        final ChatSettingActivity settings = openSettings(team);

        // Turning mute on writes alice's user settings on the IM server under group_id, keyed by
        // team id.
        settings.switch_chat_setting_no_disturb.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // alice's settings may not exist yet, so the wait also checks for null and for the
                // group_id key.
                JsonObject cache = im().cacheOf("alice");
                return cache != null && cache.has("group_id") && cache.getAsJsonObject("group_id").has(team.getTeam_id());
            }
        });
        // The value stored for this team must be "m".
        assertEquals("m", im().cacheOf("alice").getAsJsonObject("group_id").get(team.getTeam_id()).getAsString());
        // the server's copy comes back: the screen shows the mute mode
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.view_chat_setting_no_rec_mode.getVisibility() == android.view.View.VISIBLE;
            }
        });

        // Turning mute off removes the team's key rather than storing another value.
        settings.switch_chat_setting_no_disturb.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !im().cacheOf("alice").getAsJsonObject("group_id").has(team.getTeam_id());
            }
        });
    }

    /** The group's picture (one of the group_head drawables the app picks) shows at the top of its settings. */
    @Test
    public void groupPictureShows() throws Exception {
        AppTestSupport.startToMain("alice", "alice1234");
        final ChatSettingActivity settings = openSettings(createGroup("Picture room", "bob"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.graphics.drawable.Drawable head = settings.img_group_head.getDrawable();
                if (head == null) return false;
                // The bitmap takes the drawable's intrinsic size, which must be positive for
                // createBitmap.
                android.graphics.Bitmap seen = android.graphics.Bitmap.createBitmap(head.getIntrinsicWidth(), head.getIntrinsicHeight(), android.graphics.Bitmap.Config.ARGB_8888);
                head.setBounds(0, 0, seen.getWidth(), seen.getHeight());
                head.draw(new android.graphics.Canvas(seen));
                // A fully opaque centre pixel shows the picture was actually drawn. An empty or
                // transparent drawable keeps the wait going.
                return android.graphics.Color.alpha(seen.getPixel(seen.getWidth() / 2, seen.getHeight() / 2)) == 255;
            }
        });
    }
}
