package com.branoro.stub.im;

import com.branoro.im.sdk.model.IMFile;
import com.branoro.im.sdk.type.FileCmdType;
import com.branoro.im.sdk.type.TransmissionType;
import com.branoro.im.sdk.util.Crc16;
import com.branoro.im.sdk.util.ProtoSerializer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The stand-in IM server and file server on loopback, spoken to directly over the wire (frames,
 * CRC-16/MODBUS, AES/GZIP JSON with the key from the app's e_m_k_h resource, protobuf file
 * channel). The app-side (MIMClient) tests are in com.branoro.im.sdk.
 */
public class ImStubServerProtocolTest {

    private static final long TIMEOUT = 5000;
    private ImStubServer server;
    private String key;
    private final List<RawImClient> clients = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        key = ImFrames.keyFromResources(new File(System.getProperty("im.res", "src/main/res")));
        server = new ImStubServer(key);
        server.setHeartbeatSeconds(1);
        server.start(0, 0);
    }

    @After
    public void tearDown() throws Exception {
        for (RawImClient c : clients) c.close();
        server.stop();
    }

    private RawImClient login(String account, String os) throws Exception {
        RawImClient c = new RawImClient(ImStubServer.HOST, server.getPort(), key);
        clients.add(c);
        JsonObject reply = c.login(account, "pw", os);
        assertFalse(reply.toString(), reply.has("err"));
        return c;
    }

    private static String sid(String a, String b) {
        return a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
    }

    @Test
    public void crcIsModbusHighByteFirst() {
        Crc16 crc = new Crc16();
        crc.reset();
        crc.update(new byte[]{0x2A}, 0, 1);
        assertArrayEquals(new byte[]{(byte) 0x9F, 0x3E}, ImFrames.crc(new byte[]{0x2A}));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF}, ImFrames.crc(new byte[0]));
        assertArrayEquals(new byte[]{0x4B, 0x37}, ImFrames.crc("123456789".getBytes(StandardCharsets.US_ASCII)));
        byte[] frame = ImFrames.frame(TransmissionType.NEGOTIATE_RSP, new byte[]{42}, true);
        assertArrayEquals(new byte[]{TransmissionType.NEGOTIATE_RSP.getByte(), 0, 0, 0, 1, 42, (byte) 0x9F, 0x3E}, frame);
    }

    @Test
    public void cipherRoundTripsWithWholeBlocks() throws Exception {
        String json = "{\"sid\":\"talk\",\"cid\":\"msg\",\"data\":{\"body\":\"héllo\"}}";
        byte[] body = ImFrames.encrypt(json, key);
        assertEquals(0, body.length % 16);
        assertEquals(json, ImFrames.decrypt(body, key));
    }

    @Test
    public void loginNamesTheServersAndTheConnectionStaysUp() throws Exception {
        RawImClient alice = new RawImClient(ImStubServer.HOST, server.getPort(), key);
        clients.add(alice);
        JsonObject reply = alice.login("alice", "pw", "Android");
        JsonObject data = reply.getAsJsonObject("data");
        assertEquals("alice", data.getAsJsonObject("loginRes").getAsJsonObject("user").get("username").getAsString());
        JsonObject servers = data.getAsJsonObject("servers");
        assertEquals(server.getPort(), servers.getAsJsonArray("im_server").get(0).getAsJsonObject().get("port").getAsInt());
        assertEquals(server.getFileServer().getPort(), servers.getAsJsonObject("file_server").get("port").getAsInt());
        alice.await("syncDone", TIMEOUT);
        Thread.sleep(2500); // heartbeats go back and forth
        assertFalse(alice.isClosedByServer(300));
        assertEquals(Arrays.asList("alice"), server.onlineAccounts());
    }

    @Test
    public void secondLoginOnTheSameOsKicksTheFirst() throws Exception {
        RawImClient first = login("alice", "Android");
        RawImClient pc = login("alice", "PC");
        login("alice", "Android");
        JsonObject kicked = first.await("kicked", TIMEOUT);
        assertEquals("raw-Android", kicked.getAsJsonObject("data").get("from").getAsString());
        assertTrue(first.isClosedByServer(TIMEOUT));
        assertFalse(pc.isClosedByServer(300));
    }

    @Test
    public void textGoesToThePeerAndWaitsWhileThePeerIsAway() throws Exception {
        RawImClient alice = login("alice", "Android");
        RawImClient bob = login("bob", "Android");
        JsonObject echo = alice.sendMsg("bob", sid("alice", "bob"), "p2p", 1, 1, "hello bob");
        assertFalse(echo.get("mid").getAsString().isEmpty());
        JsonObject got = bob.awaitMessage(1, 1, TIMEOUT);
        assertEquals("hello bob", got.get("body").getAsString());
        assertEquals("alice", got.get("fId").getAsString());
        assertEquals(echo.get("mid").getAsString(), got.get("mid").getAsString());

        // carol is offline: the message waits and arrives as offMsg after her login
        alice.sendMsg("carol", sid("alice", "carol"), "p2p", 1, 1, "hello carol");
        assertEquals(1, server.pendingCount("carol"));
        RawImClient carol = login("carol", "Android");
        JsonObject off = carol.await("offMsg", TIMEOUT);
        assertEquals("hello carol", off.getAsJsonObject("data").getAsJsonArray("msgs").get(0).getAsJsonObject().get("body").getAsString());
        long end = System.currentTimeMillis() + TIMEOUT;
        while (server.pendingCount("carol") > 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        assertEquals(0, server.pendingCount("carol")); // acknowledged by tids
    }

    @Test
    public void readReceiptAndRecallReachThePeer() throws Exception {
        RawImClient alice = login("alice", "Android");
        RawImClient bob = login("bob", "Android");
        String mid = alice.sendMsg("bob", sid("alice", "bob"), "p2p", 1, 1, "read me").get("mid").getAsString();
        bob.awaitMessage(1, 1, TIMEOUT);
        bob.sendMsg("alice", sid("alice", "bob"), "p2p", 3, 1, "{\"mids\":[\"" + mid + "\"]}");
        JsonObject read = alice.awaitMessage(3, 1, TIMEOUT);
        assertTrue(read.get("body").getAsString().contains(mid));
        assertEquals("bob", read.get("fId").getAsString());

        // a recalled message is withdrawn from a peer who has not fetched it yet
        String gone = alice.sendMsg("carol", sid("alice", "carol"), "p2p", 1, 1, "oops").get("mid").getAsString();
        alice.sendMsg("carol", sid("alice", "carol"), "p2p", 3, 2, "{\"mids\":[\"" + gone + "\"]}");
        RawImClient carol = login("carol", "Android");
        JsonArray msgs = carol.await("offMsg", TIMEOUT).getAsJsonObject("data").getAsJsonArray("msgs");
        assertEquals(1, msgs.size());
        assertEquals(2, msgs.get(0).getAsJsonObject().get("subType").getAsInt());
    }

    @Test
    public void createGroupListMembersAndTalkToIt() throws Exception {
        RawImClient alice = login("alice", "Android");
        RawImClient bob = login("bob", "Android");
        JsonObject data = new JsonObject();
        JsonArray accounts = new JsonArray();
        accounts.add("bob");
        accounts.add("carol");
        data.add("accounts", accounts);
        JsonObject team = new JsonObject();
        team.addProperty("name", "Team A");
        team.addProperty("join_mode", "noVerify");
        data.add("team", team);
        alice.send("team", "create_team", data);
        JsonObject created = alice.await("create_team", TIMEOUT).getAsJsonObject("data").getAsJsonObject("team");
        String teamId = created.get("team_id").getAsString();
        assertEquals("alice", created.get("owner").getAsString());
        assertEquals(3, created.get("member_num").getAsInt());
        assertTrue(bob.awaitMessage(2, 17, TIMEOUT).get("body").getAsString().contains(teamId));

        JsonObject get = new JsonObject();
        get.addProperty("id", teamId);
        get.addProperty("from", "alice");
        alice.send("team", "get_team_members", get);
        JsonObject members = alice.await("get_team_members", TIMEOUT).getAsJsonObject("data");
        List<String> names = new ArrayList<>();
        for (JsonElement m : members.getAsJsonArray("memberlist")) {
            names.add(m.getAsJsonObject().get("account").getAsString());
        }
        assertEquals(Arrays.asList("alice", "bob", "carol"), names);
        assertEquals("1", members.getAsJsonArray("memberlist").get(0).getAsJsonObject().get("role").getAsString());

        JsonObject teams = new JsonObject();
        teams.addProperty("from", "bob");
        bob.send("team", "get_teams", teams);
        assertEquals(teamId, bob.await("get_teams", TIMEOUT).getAsJsonObject("data").getAsJsonArray("teamlist")
                .get(0).getAsJsonObject().get("team_id").getAsString());

        alice.sendMsg(teamId, teamId, "team_g", 1, 1, "hello team");
        assertEquals("hello team", bob.awaitMessage(1, 1, TIMEOUT).get("body").getAsString());
    }

    @Test
    public void setCacheIsKeptAndSyncedToTheUsersDevices() throws Exception {
        RawImClient phone = login("alice", "Android");
        RawImClient pc = login("alice", "PC");
        JsonObject cache = new JsonObject();
        cache.addProperty("push_plain", false);
        cache.addProperty("mute_start", 22);
        cache.addProperty("mute_end", 7);
        cache.addProperty("from", "Android");
        phone.send("user", "setCache", cache);
        JsonObject mine = phone.await("setCache", TIMEOUT).getAsJsonObject("data");
        assertEquals(22, mine.get("mute_start").getAsInt());
        assertTrue(mine.get("timestamp").getAsLong() > 0);
        assertEquals(7, pc.await("setCache", TIMEOUT).getAsJsonObject("data").get("mute_end").getAsInt());
        // a device that syncs with an older cache gets the server's copy
        RawImClient tablet = login("alice", "iOS");
        assertFalse(tablet.await("setCache", TIMEOUT).getAsJsonObject("data").get("push_plain").getAsBoolean());
    }

    // ---------------------------------------------------------------- file channel

    private static final class FileConn {
        final Socket socket;
        final OutputStream out;
        final DataInputStream in;

        FileConn(int port) throws Exception {
            socket = new Socket(ImStubServer.HOST, port);
            out = socket.getOutputStream();
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        }

        void send(int sq, FileCmdType cmd, MessageLite m) throws Exception {
            // as the app sends it: type JSON, check bytes 00 00
            out.write(ImFrames.frame(TransmissionType.JSON, ProtoSerializer.serialize(sq, cmd, m), false));
            out.flush();
        }

        byte[] read(FileCmdType expected) throws Exception {
            ImFrames.Frame f = ImFrames.read(in);
            assertEquals(TransmissionType.PB, f.getType());
            assertEquals(expected, FileCmdType.valueOf(f.body[2]));
            return Arrays.copyOfRange(f.body, 3, f.body.length);
        }
    }

    @Test
    public void uploadsAndDownloadsAFileInChunks() throws Exception {
        byte[] content = new byte[123457];
        for (int i = 0; i < content.length; i++) content[i] = (byte) (i * 31);

        FileConn up = new FileConn(server.getFileServer().getPort());
        up.send(5, FileCmdType.IMSendFileReq, IMFile.IMSendFileReq.newBuilder().setAppKey("k").setFileMd5("m")
                .setToUserId("bob").setFileName("a.bin").setFileSize(content.length)
                .setTransMode(IMFile.FileType.FILE_TYPE_OFFLINE).setFromUserId("alice").setFromUserToken("").build());
        ImFrames.Frame rspFrame = ImFrames.read(up.in);
        assertEquals(5, ((rspFrame.body[0] & 0xff) << 8) | (rspFrame.body[1] & 0xff)); // the request's sq
        String taskId = IMFile.IMSendFileRsp.parseFrom(Arrays.copyOfRange(rspFrame.body, 3, rspFrame.body.length)).getTaskId();
        while (true) {
            ImFrames.Frame f = ImFrames.read(up.in);
            FileCmdType cmd = FileCmdType.valueOf(f.body[2]);
            byte[] pb = Arrays.copyOfRange(f.body, 3, f.body.length);
            if (cmd == FileCmdType.IMFileState) {
                assertEquals(IMFile.ClientFileState.CLIENT_FILE_DONE, IMFile.IMFileState.parseFrom(pb).getState());
                break;
            }
            assertEquals(FileCmdType.IMFilePullDataReq, cmd);
            IMFile.IMFilePullDataReq req = IMFile.IMFilePullDataReq.parseFrom(pb);
            int from = (int) req.getOffset();
            up.send(6, FileCmdType.IMFilePullDataRsp, IMFile.IMFilePullDataRsp.newBuilder().setTaskId(taskId)
                    .setUserId("alice").setOffset(from).setResultCode(0)
                    .setFileData(ByteString.copyFrom(content, from, req.getDataSize())).build());
        }
        assertTrue(server.getFileServer().hasFile(taskId));

        FileConn down = new FileConn(server.getFileServer().getPort());
        down.send(7, FileCmdType.IMReceiveFileReq, IMFile.IMReceiveFileReq.newBuilder().setTaskId(taskId)
                .setRecUserId("bob").setTransMode(IMFile.FileType.FILE_TYPE_OFFLINE).setFileAction(0).build());
        IMFile.IMReceiveFileRsp info = IMFile.IMReceiveFileRsp.parseFrom(down.read(FileCmdType.IMReceiveFileRsp));
        assertEquals(0, info.getResultCode());
        assertEquals("a.bin", info.getFileName());
        assertEquals(content.length, info.getFileSize());
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        while (got.size() < info.getFileSize()) {
            int size = (int) Math.min(50000, info.getFileSize() - got.size());
            down.send(8, FileCmdType.IMFilePullDataReq, IMFile.IMFilePullDataReq.newBuilder().setTaskId(taskId)
                    .setUserId("bob").setTransMode(IMFile.FileType.FILE_TYPE_OFFLINE).setOffset(got.size()).setDataSize(size).build());
            IMFile.IMFilePullDataRsp chunk = IMFile.IMFilePullDataRsp.parseFrom(down.read(FileCmdType.IMFilePullDataRsp));
            assertEquals(0, chunk.getResultCode());
            chunk.getFileData().writeTo(got);
        }
        assertArrayEquals(content, got.toByteArray());
        up.socket.close();
        down.socket.close();
    }
}
