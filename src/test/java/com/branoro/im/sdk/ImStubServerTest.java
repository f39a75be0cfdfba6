/*
 * Runs the IM SDK end to end as user alice against an ImStubServer on loopback, while bob and
 * other peers speak the protocol through RawImClient. setUp starts the server with one-second
 * heartbeats, registers this object on the default EventBus, connects MIMClient, and returns only
 * after an AuthEvent reports LOGIN_SUCCESS; tearDown undoes these steps. The onEvent handlers only
 * append SDK events to a shared list. await polls that list, idling the Robolectric main looper,
 * until a matching event appears or TIMEOUT passes. Tests then act through the SDK managers or
 * RawImClient and check both the events alice receives and the server's own state: online
 * accounts, pending queue and stored file data.
 */
package com.branoro.im.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.branoro.im.sdk.events.AuthEvent;
import com.branoro.im.sdk.events.FileEvent;
import com.branoro.im.sdk.events.FileTransDoneEvent;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.MessageReadStatusChangeEvent;
import com.branoro.im.sdk.events.MessageRecallEvent;
import com.branoro.im.sdk.events.MessageReceivedEvent;
import com.branoro.im.sdk.events.MessageSentEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.manager.ChatManager;
import com.branoro.im.sdk.manager.FileManager;
import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.manager.SidManager;
import com.branoro.im.sdk.manager.TidManager;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.model.Member;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.im.sdk.type.AuthType;
import com.branoro.im.sdk.type.ResultType;
import com.branoro.stub.im.ImStubServer;
import com.branoro.stub.im.RawImClient;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The IM SDK (MIMClient, user "alice") against the stand-in IM server on loopback; the second
 * user "bob" speaks the protocol directly (RawImClient).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImStubServerTest {

    private static final long TIMEOUT = 30000; // a busy machine (four test JVMs on four cores) is slow to answer

    /**
     * A new server is built in each setUp and stopped in tearDown, so no state carries over
     * between tests.
     */
    private ImStubServer server;
    /**
     * The encryption key shared by the server and every RawImClient. ImProtocolRulesTest shows
     * that this key decodes the SDK's own frames.
     */
    private String key;
    private String delimiter;
    /**
     * The handlers add events from whatever thread posts them (POSTING mode), while await iterates
     * on the test thread. A copy-on-write list lets both run without
     * ConcurrentModificationException. await never removes events, so a later wait can match an
     * earlier event unless the list is cleared first.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    /**
     * If an AuthEvent was posted sticky, registering delivers it at once. That is why setUp clears
     * sticky events before registering: otherwise a state left over from an earlier test could
     * satisfy awaitState.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, sticky = true)
    public void onEvent(AuthEvent e) {
        events.add(e);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MessageReceivedEvent e) {
        events.add(e);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MessageSentEvent e) {
        events.add(e);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MessageReadStatusChangeEvent e) {
        events.add(e);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MessageRecallEvent e) {
        events.add(e);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(TeamCreatedEvent e) {
        events.add(e);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(GetTeamMembersEvent e) {
        events.add(e);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(FileEvent e) {
        events.add(e);
    }

    interface Check<T> {
        boolean test(T t);
    }

    /**
     * Returns the first event, in arrival order, that is an instance of type and passes check.
     * Each round idles the main looper so that SDK work posted to the main thread runs, scans the
     * list, then sleeps 50 ms. After TIMEOUT it fails, listing every event seen, which shows what
     * arrived instead.
     */
    @SuppressWarnings("unchecked")
    private <T> T await(Class<T> type, Check<T> check) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object e : events) {
                if (type.isInstance(e) && check.test((T) e)) return (T) e;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " within " + TIMEOUT + " ms; got " + events);
    }

    /**
     * Returns once any AuthEvent with the given state is in the list, however long ago it was
     * posted.
     */
    private void awaitState(final AuthType state) throws InterruptedException {
        await(AuthEvent.class, new Check<AuthEvent>() {
            @Override
            public boolean test(AuthEvent e) {
                return e.getAuthType() == state;
            }
        });
    }

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same construction as in ImProtocolRulesTest, so the server and the SDK encrypt with
        // one key.
        key = "Q06HU5bm" + context.getString(R.string.e_m_k_h);
        delimiter = context.getString(R.string.sid_delimiter);
        server = new ImStubServer(key);
        // One-second heartbeats let logsInAndStaysConnected see several of them within a few
        // seconds.
        server.setHeartbeatSeconds(1);
        // Both ports are given as 0. The ports actually bound are read back through getPort and
        // getFileServer().getPort().
        server.start(0, 0);
        // Sticky events are cleared and this object registered before connect, so the coming login
        // event is caught and no older one counts.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);

        MIMClient.init(context, "testAppKey", delimiter, true, null);
        MIMSdkOption option = new MIMSdkOption();
        option.server = ImStubServer.HOST;
        // The client is pointed at the loopback host and at the port read back from the running
        // server.
        option.port = server.getPort();
        option.username = "alice";
        option.password = "secret";
        option.accessToken = "";
        MIMClient.connect(option);
        // connect does not wait for login. This call blocks until LOGIN_SUCCESS, so every test
        // starts logged in as alice.
        awaitState(AuthType.LOGIN_SUCCESS);
    }

    @After
    public void tearDown() {
        // Unregistering first keeps events from the disconnect out of the list. The client closes
        // before the server goes away.
        EventBus.getDefault().unregister(this);
        MIMClient.disconnect();
        server.stop();
    }

    private String chatSid(String a, String b) {
        // SidManager's chat sid, which is the same for either argument order.
        return MIMClient.getManager(SidManager.class).getChatSid(a, b);
    }

    /**
     * Builds a plain p2p text (type 1, subtype 1) from alice to the given user. Tests change the
     * subtype, sid or scene for other kinds of message.
     */
    private IMMessage text(String to, String body) {
        IMMessage m = new IMMessage();
        m.setType(1);
        m.setSubType(1);
        m.setFId("alice");
        m.setFName("alice");
        m.setToId(to);
        m.setScene("p2p");
        m.setSId(chatSid("alice", to));
        m.setBody(body);
        return m;
    }

    @Test
    public void logsInAndStaysConnected() throws Exception {
        assertEquals("alice", MIMClient.getUsername());
        assertEquals("alice", MIMClient.getIMUserInfo().getUser().getUsername());
        // The file server port the SDK learned at login must match the one the test server bound.
        assertEquals(server.getFileServer().getPort(), MIMClient.getServerInfo().getFileServer().getPort());
        // several server heartbeats later the connection is still up and answered
        Thread.sleep(3500);
        // About three heartbeats have passed at one per second, yet the socket is still connected
        // and the state unchanged.
        assertTrue(MIMClient.getManager(com.branoro.im.sdk.network.IMSocketClient.class).isConnected());
        assertEquals(AuthType.LOGIN_SUCCESS, MIMClient.getState());
        assertEquals(Arrays.asList("alice"), server.onlineAccounts());
    }

    @Test
    public void kickedByASecondLogin() throws Exception {
        // A second, raw login to alice's own account, from device Android.
        RawImClient second = new RawImClient(ImStubServer.HOST, server.getPort(), key);
        JsonObject reply = second.login("alice", "secret", "Android");
        assertFalse(reply.has("err"));
        AuthEvent kicked = await(AuthEvent.class, new Check<AuthEvent>() {
            @Override
            public boolean test(AuthEvent e) {
                return e.getAuthType() == AuthType.KICKED;
            }
        });
        // The kick event names the other login's device as the server reports it, prefixed with
        // raw-, together with the server's reason text.
        assertEquals("raw-Android", kicked.getKickedFrom());
        assertEquals("same account login", kicked.getKickedReason());
        // the server drops the kicked connection; the new login is the only one left
        long end = System.currentTimeMillis() + TIMEOUT;
        while (MIMClient.getManager(com.branoro.im.sdk.network.IMSocketClient.class).isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertFalse(MIMClient.getManager(com.branoro.im.sdk.network.IMSocketClient.class).isConnected());
        // alice is still listed exactly once, now for the raw client's session.
        assertEquals(Arrays.asList("alice"), server.onlineAccounts());
        // The new login is not closed by the server in turn.
        assertFalse(second.isClosedByServer(300));
        second.close();
    }

    @Test
    public void sendsAndReceivesText() throws Exception {
        RawImClient bob = new RawImClient(ImStubServer.HOST, server.getPort(), key);
        // bob logs in before alice sends, so awaitMessage can see the delivery.
        bob.login("bob", "pw", "Android");

        MIMClient.getManager(ChatManager.class).sendMsg(text("bob", "hello bob"));
        // Matched on the body so that only this send counts among the collected events.
        MessageSentEvent sent = await(MessageSentEvent.class, new Check<MessageSentEvent>() {
            @Override
            public boolean test(MessageSentEvent e) {
                return "hello bob".equals(e.getMessage().getBody());
            }
        });
        // The SDK assigns a mid on send, and bob receives the same mid, so both sides name the
        // message alike.
        assertNotNull(sent.getMessage().getMid());
        JsonObject atBob = bob.awaitMessage(1, 1, TIMEOUT);
        assertEquals("hello bob", atBob.get("body").getAsString());
        assertEquals("alice", atBob.get("fId").getAsString());
        assertEquals(sent.getMessage().getMid(), atBob.get("mid").getAsString());

        // bob addresses alice with the same chat sid she computes, and her received event must
        // carry it back.
        bob.sendMsg("alice", chatSid("alice", "bob"), "p2p", 1, 1, "hi alice");
        MessageReceivedEvent got = await(MessageReceivedEvent.class, new Check<MessageReceivedEvent>() {
            @Override
            public boolean test(MessageReceivedEvent e) {
                return "hi alice".equals(e.getMessage().getBody());
            }
        });
        assertEquals("bob", got.getMessage().getFId());
        assertEquals(chatSid("alice", "bob"), got.getMessage().getSId());

        // alice acknowledges the tid, so nothing stays queued for her
        MIMClient.getManager(TidManager.class).receipt();
        // After TidManager.receipt, the server's queue for alice is polled until it empties,
        // because the acknowledgement travels asynchronously.
        long end = System.currentTimeMillis() + TIMEOUT;
        while (server.pendingCount("alice") > 0 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(0, server.pendingCount("alice"));
        bob.close();
    }

    @Test
    public void readReceiptAndRecall() throws Exception {
        RawImClient bob = new RawImClient(ImStubServer.HOST, server.getPort(), key);
        bob.login("bob", "pw", "Android");
        MIMClient.getManager(ChatManager.class).sendMsg(text("bob", "please read"));
        // The mid is taken from bob's copy. Waiting for alice's MessageSentEvent with that mid
        // means both sides hold the message before bob reports it read.
        final String mid = bob.awaitMessage(1, 1, TIMEOUT).get("mid").getAsString();
        await(MessageSentEvent.class, new Check<MessageSentEvent>() {
            @Override
            public boolean test(MessageSentEvent e) {
                return mid.equals(e.getMessage().getMid());
            }
        });

        // bob reads it: alice's copy records bob as a reader
        bob.sendMsg("alice", chatSid("alice", "bob"), "p2p", 3, 1, "{\"mids\":[\"" + mid + "\"]}");
        // bob's type 3, subtype 1 message, whose body is a JSON list of mids, reports them read.
        // Events without an item, or for other messages, are passed over.
        MessageReadStatusChangeEvent read = await(MessageReadStatusChangeEvent.class, new Check<MessageReadStatusChangeEvent>() {
            @Override
            public boolean test(MessageReadStatusChangeEvent e) {
                return e.getItem() != null && mid.equals(e.getItem().getMid());
            }
        });
        // alice's stored copy now lists bob among its readers.
        assertTrue(read.getItem().getReadIds().contains("bob"));

        // bob sends and recalls a message: alice hears of the recall
        final String recalled = bob.sendMsg("alice", chatSid("alice", "bob"), "p2p", 1, 1, "oops").get("mid").getAsString();
        // A type 3, subtype 2 message with the same mids body recalls bob's own message.
        bob.sendMsg("alice", chatSid("alice", "bob"), "p2p", 3, 2, "{\"mids\":[\"" + recalled + "\"]}");
        await(MessageRecallEvent.class, new Check<MessageRecallEvent>() {
            @Override
            public boolean test(MessageRecallEvent e) {
                // The recall event exposes its raw body, so finding the recalled mid in it is
                // enough.
                return e.body != null && e.body.contains(recalled);
            }
        });
        bob.close();
    }

    @Test
    public void createsAGroupAndListsMembers() throws Exception {
        RawImClient bob = new RawImClient(ImStubServer.HOST, server.getPort(), key);
        bob.login("bob", "pw", "Android");
        List<UserIdentifierInfo> invitees = new ArrayList<>();
        invitees.add(new UserIdentifierInfo("bob", "testAppKey"));
        invitees.add(new UserIdentifierInfo("carol", "testAppKey"));
        // carol never logs in, yet she is still added as a member below.
        MIMClient.getManager(GroupChatManager.class).createGroup(invitees, "", "alice", "Team A");

        // Requiring non-null data separates a real creation from an event that carries no team, as
        // the disconnected test shows.
        TeamCreatedEvent created = await(TeamCreatedEvent.class, new Check<TeamCreatedEvent>() {
            @Override
            public boolean test(TeamCreatedEvent e) {
                return e.getData() != null;
            }
        });
        final String teamId = created.getData().getTeam_id();
        assertEquals("Team A", created.getData().getName());
        assertEquals("alice", created.getData().getOwner());
        // bob is told he joined (2/17, the team itself)
        JsonObject joined = bob.awaitMessage(2, 17, TIMEOUT);
        // The join notice body carries the new team id.
        assertTrue(joined.get("body").getAsString().contains(teamId));

        MIMClient.getManager(GroupChatManager.class).getTeamMembers(teamId, "alice", "");
        GetTeamMembersEvent members = await(GetTeamMembersEvent.class, new Check<GetTeamMembersEvent>() {
            @Override
            public boolean test(GetTeamMembersEvent e) {
                // Both the result and the team id are checked, since a failure or the members of
                // another team would also be an event in the list.
                return e.getResult() == ResultType.SUCCESS && teamId.equals(e.getMemberList().getTeam_id());
            }
        });
        List<String> accounts = new ArrayList<>();
        for (Member m : members.getMemberList().getMemberlist()) accounts.add(m.getAccount());
        // The order is checked too: the owner first, then the invitees as passed.
        assertEquals(Arrays.asList("alice", "bob", "carol"), accounts);

        // a message to the team reaches bob
        IMMessage toTeam = text(teamId, "hello team");
        // For a team, the sid is the team id itself and the scene is team_g; text() had set a p2p
        // sid and scene.
        toTeam.setSId(teamId);
        toTeam.setScene("team_g");
        MIMClient.getManager(ChatManager.class).sendMsg(toTeam);
        // bob receives the team message as an ordinary text (type 1, subtype 1).
        assertEquals("hello team", bob.awaitMessage(1, 1, TIMEOUT).get("body").getAsString());
        bob.close();
    }

    /** A group made while the connection is down is reported as not created: the event carries no team. */
    @Test
    public void createGroupWhileDisconnectedReportsNoTeam() throws Exception {
        // Stopping the server drops the SDK's connection, and the loop waits until the SDK sees
        // it.
        server.stop();
        long end = System.currentTimeMillis() + TIMEOUT;
        while (MIMClient.getManager(com.branoro.im.sdk.network.IMSocketClient.class).isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        List<UserIdentifierInfo> invitees = new ArrayList<>();
        invitees.add(new UserIdentifierInfo("bob", "testAppKey"));
        MIMClient.getManager(GroupChatManager.class).createGroup(invitees, "", "alice", "Team B");
        // Any TeamCreatedEvent is accepted; the assertion after it then requires that it carries
        // no data.
        TeamCreatedEvent created = await(TeamCreatedEvent.class, new Check<TeamCreatedEvent>() {
            @Override
            public boolean test(TeamCreatedEvent e) {
                return true;
            }
        });
        assertEquals(null, created.getData());
    }

    @Test
    public void uploadsAndDownloadsAFileOverTheFileChannel() throws Exception {
        // 120001 bytes filled with i * 7 cut to a byte, so a misplaced or missing piece changes
        // the content.
        byte[] content = new byte[120001];
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 7);
        final File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.bin");
        FileOutputStream out = new FileOutputStream(source);
        out.write(content);
        out.close();

        IMMessage upload = text("bob", "report.bin");
        // The file message uses subtype 7, with the file name as its body.
        upload.setSubType(7);
        // In offline mode the upload ends on the file server, whose stored bytes for the task are
        // compared below.
        MIMClient.getManager(FileManager.class).sendFileReq("bob", source.getAbsolutePath(), IMFile.FileType.FILE_TYPE_OFFLINE, upload);
        FileTransDoneEvent uploaded = await(FileTransDoneEvent.class, new Check<FileTransDoneEvent>() {
            @Override
            public boolean test(FileTransDoneEvent e) {
                // Matched on the local path, because the task id is not known until this event
                // arrives.
                return e.getFileStateInfo() != null && source.getAbsolutePath().equals(e.getFileStateInfo().getFilePath());
            }
        });
        final String taskId = uploaded.getTaskId();
        assertArrayEquals(content, server.getFileServer().getFileData(taskId));

        // with the local copy gone, the same task is fetched back from the file server
        assertTrue(source.delete());
        // Clearing is needed because the upload's FileTransDoneEvent has the same task id and
        // would otherwise satisfy the download wait at once.
        events.clear();
        IMMessage download = text("bob", "report.bin");
        download.setSubType(7);
        MIMClient.getManager(FileManager.class).downloadFile(download, taskId);
        FileTransDoneEvent downloaded = await(FileTransDoneEvent.class, new Check<FileTransDoneEvent>() {
            @Override
            public boolean test(FileTransDoneEvent e) {
                // isOk separates a finished download from a failure report for the same task.
                return taskId.equals(e.getTaskId()) && e.getFileStateInfo().isOk();
            }
        });
        // The download is read from the path the event reports, so it is checked wherever the SDK
        // saved it.
        assertArrayEquals(content, Files.readAllBytes(new File(downloaded.getFileStateInfo().getFilePath()).toPath()));
    }
}
