package com.branoro.activity;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.branoro.bean.SessionBean;
import com.branoro.database.dao.CallMessageDao;
import com.branoro.model.CallMessage;
import com.branoro.start.AppTestSupport;
import com.branoro.start.StartedApp;
import com.branoro.stub.im.RawImClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The call jobs from the app's start: the dialer (special line), the call records and calling back
 * from them, and picking members of a group for a group call. The call itself is the outside call
 * SDK's screen (com.tang...CallActivity), started with the call's parties.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text is measured as drawn
@Config(application = StartedApp.class)
public class CallJobsTest {
    private static final String CALL_SCREEN = "com.tang.gnettangsdkui.activity.CallActivity";
    private final GroupPaths paths = new GroupPaths();

    @After
    public void tearDown() throws Exception {
        paths.close();
    }

    /** The next start of the call SDK's screen (other starts passed over), or null. */
    private static Intent nextCallScreen() throws Exception {
        Intent next;
        while ((next = AppTestSupport.nextStarted(10000)) != null) {
            if (next.getComponent() != null && CALL_SCREEN.equals(next.getComponent().getClassName())) return next;
        }
        return null;
    }

    private static int color(Activity main, String tab) {
        return ((TextView) AppTestSupport.find(main, tab)).getCurrentTextColor();
    }

    @Test
    public void dialANumberOnTheSpecialLineThenCallBackFromTheRecords() throws Exception {
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        GroupPaths.syncOrganization("alice");
        AppTestSupport.click(main, "session_telephone");
        AppTestSupport.settle(500);
        // the chosen tabs (Calls in the header, Messages below) stand out from the others
        assertNotEquals(color(main, "session_message"), color(main, "session_telephone"));
        assertNotEquals(color(main, "home_tab_message"), color(main, "home_tab_contact"));
        AppTestSupport.click(main, "call_keypad_layout");
        Activity dialer = AppTestSupport.openNext(5000);
        assertTrue(String.valueOf(dialer), dialer instanceof DialerActivity);
        for (char digit : "020123456".toCharArray()) {
            AppTestSupport.click(dialer, "dialNum" + digit);
        }
        AppTestSupport.click(dialer, "iv_call_begin");
        AppTestSupport.settle(500);
        AppTestSupport.tapText(AppTestSupport.root(dialer), dialer.getString(com.branoro.connect.R.string.special_line));
        Intent call = nextCallScreen();
        assertNotNull("call screen started", call);
        assertEquals("020123456", call.getStringExtra("extra_tel"));
        assertTrue(call.getStringExtra("extra"), call.getStringExtra("extra").contains("(86)020123456"));

        // back on the main screen the call is in the records; tapping it calls the number again
        dialer.finish();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        AppTestSupport.settle(1500);
        View state = AppTestSupport.find(main, "call_state"), date = AppTestSupport.find(main, "datetime");
        assertTrue(state.getRight() + " > " + date.getLeft(), state.getRight() <= date.getLeft());
        AppTestSupport.tapText(AppTestSupport.root(main), "020123456");
        AppTestSupport.settle(500);
        AppTestSupport.tapText(AppTestSupport.root(main), main.getString(com.branoro.connect.R.string.number_action_network_call) + ":020123456");
        Intent again = nextCallScreen();
        assertNotNull("called back", again);
        assertEquals("020123456", again.getStringExtra("extra_tel"));
    }

    /** Alice's call with the group, recorded; the call records tab opened and shown again so that it lists it. */
    private static void showGroupCallRecord(MainActivity main, String team) throws Exception {
        AppTestSupport.await(() -> SessionBean.getInstance().getTeamInfo(team));
        CallMessage record = new CallMessage();
        record.setSId(team);
        record.setFId("alice");
        record.setTimestamp(System.currentTimeMillis());
        new CallMessageDao().save(record);
        AppTestSupport.click(main, "session_telephone");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        AppTestSupport.settle(1500);
    }

    /**
     * A group's call record, tapped, offers the call with all its members, one of whom is not in
     * the organisation; the call starts with all of them.
     */
    @Test
    public void groupCallRecordOffersTheGroupCall() throws Exception {
        String team = GroupPaths.createGroup(paths.peer("alice", "pc"), "Call club", null, "bob", "carol");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        GroupPaths.syncOrganization("bob");
        showGroupCallRecord(main, team);
        AppTestSupport.tapText(AppTestSupport.root(main), "Call club");
        AppTestSupport.settle(2000);
        String offer = String.format("%s(%d%s)", main.getString(com.branoro.connect.R.string.mc_create_group_chat), 3,
                main.getString(com.branoro.wrap.R.string.lm_people));
        assertNotNull(AppTestSupport.texts(AppTestSupport.root(main)), AppTestSupport.findText(AppTestSupport.root(main), offer));
        AppTestSupport.clickText(AppTestSupport.root(main), offer);
        Intent call = nextCallScreen();
        assertNotNull("group call started", call);
        assertTrue(call.getStringExtra("extra").contains("\"carol\""));
    }

    /** Collects what the bus's subscribers throw (the bus logs it and goes on). */
    public static class Thrown {
        final List<SubscriberExceptionEvent> events = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(SubscriberExceptionEvent event) {
            events.add(event);
        }
    }

    /** A group's record tapped, then the main screen left before its members come: their coming throws nothing. */
    @Test
    public void groupMembersComingAfterTheRecordsAreLeftAreDropped() throws Exception {
        String team = GroupPaths.createGroup(paths.peer("alice", "pc"), "Call club", null, "bob", "carol");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        showGroupCallRecord(main, team);
        Instrumentation inst = InstrumentationRegistry.getInstrumentation();
        Thrown thrown = new Thrown();
        EventBus bus = EventBus.getDefault();
        bus.register(thrown);
        // the bus's lock held, the members' answer waits until the screen is gone
        synchronized (bus) {
            AppTestSupport.tapText(AppTestSupport.root(main), "Call club");
            main.finish();
            inst.callActivityOnPause(main);
            inst.callActivityOnStop(main);
            inst.callActivityOnDestroy(main);
        }
        AppTestSupport.settle(2000);
        assertTrue(thrown.events.isEmpty() ? "" : String.valueOf(thrown.events.get(0).throwable), thrown.events.isEmpty());
    }

    /** Group chat, + panel, phone: pick members; a group is made for them and the call starts. */
    @Test
    public void pickGroupMembersForAGroupCall() throws Exception {
        RawImClient bob = paths.peer("bob", "android");
        GroupPaths.createGroup(paths.peer("alice", "pc"), "Call club", null, "bob", "carol");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        GroupPaths.syncOrganization("bob");
        Activity pick = GroupPaths.openGroupCallPick(main, "Call club");
        AppTestSupport.tapText(AppTestSupport.root(pick), "Bob");
        AppTestSupport.settle(300);
        AppTestSupport.click(pick, "ok");

        Intent call = nextCallScreen();
        assertNotNull("group call started", call);
        JsonObject group = new JsonParser().parse(call.getStringExtra("extra")).getAsJsonObject().getAsJsonObject("group");
        String callGroup = group.get("groupId").getAsString();
        assertTrue(group.get("participants").toString().contains("\"bob\""));
        // the call's group is made of the picked people, and they are told of the call in it
        assertEquals(Arrays.asList("alice", "bob"), AppTestSupport.servers().im.teamMembers(callGroup));
        JsonObject notice = GroupPaths.awaitMessage(bob, 1, 19, 10000);
        assertEquals(callGroup, notice.get("sId").getAsString());
    }

    /** Out of the group while its chat is open: the member pick says so and does not stay loading. */
    @Test
    public void memberPickOfAGroupLeftDoesNotStayLoading() throws Exception {
        RawImClient bob = paths.peer("bob", "pc");
        String team = GroupPaths.createGroup(bob, "Left club", null, "alice", "carol");
        MainActivity main = AppTestSupport.startToMain("alice", "alice1234");
        GroupPaths.syncOrganization("bob");
        GroupPaths.openGroupCallPick(main, "Left club", () -> {
            JsonObject remove = new JsonObject();
            remove.addProperty("id", team);
            remove.add("accounts", new JsonParser().parse("[\"alice\"]"));
            bob.send("team", "remove_team_members", remove);
            bob.await("remove_team_members", 5000);
            AppTestSupport.settle(1000);
        });
        assertTrue("loading", !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
