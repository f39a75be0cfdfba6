package com.branoro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.branoro.start.AppTestSupport;
import com.branoro.stub.im.ImFrames;
import com.branoro.stub.im.RawImClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The ways a user goes to the group screens, and the other side of a group (a second login on the
 * stand-in IM server), for the group, call and service-account job tests.
 */
public final class GroupPaths {
    private final List<RawImClient> peers = new ArrayList<>();

    /** A login on the stand-in IM server as another device ("pc") or another user ("android"). */
    public RawImClient peer(String account, String os) throws Exception {
        AppTestSupport.servers();
        RawImClient c = new RawImClient("127.0.0.1", 8090, ImFrames.keyFromResources(new File("src/main/res")));
        peers.add(c);
        c.login(account, account + "1234", os);
        return c;
    }

    public void close() throws Exception {
        for (RawImClient c : peers) c.close();
    }

    /** The owner creates a group with these members and join mode; returns its team_id. */
    public static String createGroup(RawImClient owner, String name, String joinMode, String... members) throws Exception {
        JsonObject team = new JsonObject();
        team.addProperty("name", name);
        if (joinMode != null) team.addProperty("join_mode", joinMode);
        JsonObject data = new JsonObject();
        data.add("team", team);
        JsonArray accounts = new JsonArray();
        for (String m : members) accounts.add(m);
        data.add("accounts", accounts);
        owner.send("team", "create_team", data);
        return owner.await("create_team", 5000).getAsJsonObject("data").getAsJsonObject("team").get("team_id").getAsString();
    }

    /** The peer's next message of type/subType, the app's main looper running meanwhile. */
    public static JsonObject awaitMessage(RawImClient peer, int type, int subType, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            AppTestSupport.settle(100);
            try {
                return peer.awaitMessage(type, subType, 100);
            } catch (AssertionError e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /** The dialog shown last (alert, menu), its window's views. */
    public static View lastDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) throw new AssertionError("no dialog shown");
        return dialog.getWindow().getDecorView();
    }

    /** Runs the organisation sync the main screen started, as Android would, until uid is known. */
    public static void syncOrganization(String uid) throws Exception {
        AppTestSupport.serveDownloads();
        for (int i = 0; i < 100; i++) {
            AppTestSupport.runStartedServices(com.branoro.service.ConnectService.class);
            if (com.branoro.database.dao.OrganizationUserDao.getInstance().queryForId(uid) != null) {
                AppTestSupport.settle(500);
                return;
            }
            AppTestSupport.settle(200);
        }
        throw new AssertionError("organisation not synced");
    }

    /** Contacts tab, my groups. */
    public static Activity openGroupList(MainActivity main) throws Exception {
        AppTestSupport.click(main, "home_tab_contact");
        AppTestSupport.settle(500);
        AppTestSupport.click(main, "group_layout");
        Activity groups = AppTestSupport.openNext(5000);
        if (!(groups instanceof GroupAndDiscussionActivity)) throw new AssertionError("group list not opened: " + groups);
        AppTestSupport.settle(2000);
        return groups;
    }

    /** My groups, the group's chat, its settings (the chat's settings menu). */
    public static ChatSettingActivity openGroupSettings(MainActivity main, String groupName) throws Exception {
        Activity groups = openGroupList(main);
        AppTestSupport.tapText(AppTestSupport.root(groups), groupName);
        Activity chat = AppTestSupport.openNext(5000);
        if (!(chat instanceof ChatActivity)) throw new AssertionError("chat not opened: " + chat);
        AppTestSupport.settle(1000);
        AppTestSupport.tapText(AppTestSupport.root(chat), chat.getString(com.branoro.connect.R.string.mc_chat_tip_setting));
        Activity settings = AppTestSupport.openNext(5000);
        if (!(settings instanceof ChatSettingActivity)) throw new AssertionError("settings not opened: " + settings);
        // the role-bound rows act once the member list the IM server sends has come
        AppTestSupport.await(() -> org.robolectric.util.ReflectionHelpers.getField(settings, "currentMember"));
        AppTestSupport.settle(500);
        return (ChatSettingActivity) settings;
    }

    /** My groups, the group's chat, + panel, phone (call permission granted): the member pick of a group call. */
    public static Activity openGroupCallPick(MainActivity main, String groupName) throws Exception {
        return openGroupCallPick(main, groupName, () -> { });
    }

    /** The same, with a step taken while the group's chat is open, before the + panel. */
    public static Activity openGroupCallPick(MainActivity main, String groupName, org.junit.function.ThrowingRunnable inChat) throws Exception {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        Activity groups = openGroupList(main);
        AppTestSupport.tapText(AppTestSupport.root(groups), groupName);
        Activity chat = AppTestSupport.openNext(5000);
        AppTestSupport.settle(1000);
        try {
            inChat.run();
        } catch (Throwable t) {
            throw new Exception(t);
        }
        AppTestSupport.click(chat, "btn_add");
        AppTestSupport.settle(500);
        View panel = AppTestSupport.find(chat, "chat_add_recycler");
        panel.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 1080, 1000);
        AppTestSupport.tapText(panel, chat.getString(com.branoro.connect.R.string.chat_activity_phone));
        AppTestSupport.settle(500);
        Activity pick = AppTestSupport.openNext(5000);
        if (!(pick instanceof GroupCallActivity)) throw new AssertionError("member pick not opened: " + pick);
        AppTestSupport.settle(2000);
        return pick;
    }

    /** Finishes child with its result delivered to the parent that started it with startIntent. */
    public static void returnResult(Activity child, Activity parent, Intent startIntent) {
        if (!child.isFinishing()) throw new AssertionError(child.getClass().getSimpleName() + " did not finish");
        shadowOf(parent).receiveResult(startIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }
}
