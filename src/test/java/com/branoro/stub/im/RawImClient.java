/*
 * Acts as a second IM user over a raw socket. The constructor connects and starts a daemon reader
 * thread that reads frames through ImFrames. That thread answers heartbeat requests, decodes JSON
 * frames with the key, acknowledges any data.tids with a talk/msg packet, and queues each decoded
 * packet. send wraps sid, cid, a running sq and data into an encrypted frame, and login and
 * sendMsg build on it. login, sendMsg, await and awaitMessage all drain the one received queue, so
 * a packet skipped by one wait is gone for later waits.
 */
package com.branoro.stub.im;

import com.branoro.im.sdk.type.TransmissionType;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A second IM user for tests: speaks the wire protocol directly (frames, CRC, AES/GZIP JSON),
 * answers heartbeats and acknowledges the tids of every message it receives.
 */
public class RawImClient {
    private final Socket socket;
    private final OutputStream out;
    private final String key;
    /**
     * The sequence number starts at 1 and rises by one per send. sendMsg uses it to pick out its
     * own echo.
     */
    private final AtomicInteger sq = new AtomicInteger(1);
    /**
     * Filled only by the reader thread and drained by the waiting methods.
     */
    private final LinkedBlockingQueue<JsonObject> received = new LinkedBlockingQueue<>();
    /**
     * Set by login. It is the sender id and name in sendMsg and appears in timeout messages.
     */
    public String account;

    public RawImClient(String host, int port, String key) throws IOException {
        this.key = key;
        socket = new Socket(host, port);
        out = socket.getOutputStream();
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                    ImFrames.Frame frame;
                    // read returns null at end of stream, ending the loop. Any IOException,
                    // including the bad-CRC one, also ends the thread quietly, after which every
                    // wait times out.
                    while ((frame = ImFrames.read(in)) != null) {
                        if (!frame.crcOk()) throw new IOException("bad CRC from server");
                        if (frame.getType() == TransmissionType.HEARTBEAT_REQ) {
                            // The reader thread writes here while callers may be sending, which is
                            // why write is synchronized.
                            write(ImFrames.frame(TransmissionType.HEARTBEAT_RSP, new byte[0], true));
                        } else if (frame.getType() == TransmissionType.JSON_ENCRYPT || frame.getType() == TransmissionType.JSON) {
                            JsonObject packet = new JsonParser().parse(ImFrames.content(frame, RawImClient.this.key)).getAsJsonObject();
                            // An ack goes out only when data is an object with tids, and it echoes
                            // the same array. The ack is sent before the packet is queued.
                            if (packet.has("data") && packet.get("data").isJsonObject() && packet.getAsJsonObject("data").has("tids")) {
                                JsonObject ack = new JsonObject();
                                ack.add("tids", packet.getAsJsonObject("data").getAsJsonArray("tids"));
                                send("talk", "msg", ack);
                            }
                            received.add(packet);
                        }
                    }
                } catch (IOException ignored) {
                }
            }
        }, "raw-im-client");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Synchronized so frames from the reader thread and from callers are never interleaved on the
     * stream.
     */
    private synchronized void write(byte[] frame) throws IOException {
        out.write(frame);
        out.flush();
    }

    public int send(String sid, String cid, JsonObject data) throws IOException {
        JsonObject packet = new JsonObject();
        int n = sq.getAndIncrement();
        packet.addProperty("sid", sid);
        packet.addProperty("cid", cid);
        packet.addProperty("sq", n);
        packet.add("data", data);
        write(ImFrames.encryptedFrame(packet.toString(), key));
        return n;
    }

    /** Logs in and sends syncDone; returns the login reply. */
    public JsonObject login(String account, String password, String os) throws Exception {
        // Uses "testAppKey" as the app key.
        return login(account, password, os, "testAppKey");
    }

    /** Logs in under the given app key (the app's own key: the same domain as the app's user). */
    public JsonObject login(String account, String password, String os, String appKey) throws Exception {
        this.account = account;
        JsonObject login = new JsonObject();
        login.addProperty("account", account);
        login.addProperty("token", password);
        login.addProperty("os", os);
        login.addProperty("appKey", appKey);
        login.addProperty("deviceName", "raw-" + os);
        JsonObject data = new JsonObject();
        data.add("login", login);
        send("auth", "login", data);
        // Waits up to 5000 for the login reply. Other packets that arrive first are dropped by
        // await.
        JsonObject reply = await("login", 5000);
        // syncDone is sent only after a login with no err, with setCacheTimestamp 0.
        if (!reply.has("err")) {
            JsonObject sync = new JsonObject();
            sync.addProperty("setCacheTimestamp", 0);
            send("sync", "syncDone", sync);
        }
        return reply;
    }

    /** Sends a chat or notice message; returns the server's echo (data.msg). */
    public JsonObject sendMsg(String toId, String sId, String scene, int type, int subType, String body) throws Exception {
        JsonObject msg = new JsonObject();
        msg.addProperty("fId", account);
        msg.addProperty("fName", account);
        msg.addProperty("toId", toId);
        msg.addProperty("sId", sId);
        msg.addProperty("scene", scene);
        msg.addProperty("type", type);
        msg.addProperty("subType", subType);
        msg.addProperty("body", body);
        msg.add("atIds", new JsonArray());
        JsonObject data = new JsonObject();
        data.add("msg", msg);
        // Replies to other sends share the cid sendMsg, so each one is checked against this send's
        // sq. Non-matching ones are consumed and lost.
        int n = send("talk", "sendMsg", data);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // With no time left, await throws its own AssertionError, so the final throw is
            // reached only if the deadline passes between the loop check and the call.
            JsonObject p = await("sendMsg", end - System.currentTimeMillis());
            if (p.get("sq").getAsInt() == n) return p.getAsJsonObject("data").getAsJsonObject("msg");
        }
        throw new AssertionError("no sendMsg echo");
    }

    /** The next packet with this cid (earlier packets of other cids are dropped). */
    public JsonObject await(String cid, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            long left = end - System.currentTimeMillis();
            // The poll uses only the time still left. Once the deadline passes, p is null and the
            // wait fails.
            JsonObject p = left > 0 ? received.poll(left, TimeUnit.MILLISECONDS) : null;
            if (p == null) throw new AssertionError("no '" + cid + "' packet for " + account);
            // Packets with other cids are discarded, not kept for later calls.
            if (cid.equals(p.get("cid").getAsString())) return p;
        }
    }

    /** The next delivered message (msg/offMsg) of the given type/subType. */
    public JsonObject awaitMessage(int type, int subType, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            long left = end - System.currentTimeMillis();
            JsonObject p = left > 0 ? received.poll(left, TimeUnit.MILLISECONDS) : null;
            if (p == null) throw new AssertionError("no message " + type + "/" + subType + " for " + account);
            String cid = p.get("cid").getAsString();
            // Only msg and offMsg packets carry delivered messages. A packet whose msgs contain no
            // match is dropped along with all its other messages.
            if (!"msg".equals(cid) && !"offMsg".equals(cid)) continue;
            for (com.google.gson.JsonElement e : p.getAsJsonObject("data").getAsJsonArray("msgs")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("type").getAsInt() == type && m.get("subType").getAsInt() == subType) return m;
            }
        }
    }

    /**
     * Writes an empty heartbeat response every 100 ms straight to the socket's stream. The first
     * write that fails is taken as the server having closed the connection, and false means every
     * write within millis succeeded.
     */
    public boolean isClosedByServer(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                socket.getOutputStream().write(ImFrames.frame(TransmissionType.HEARTBEAT_RSP, new byte[0], true));
            } catch (IOException e) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    public void close() throws IOException {
        // Closing the socket also makes the reader thread's read fail, which ends that thread.
        socket.close();
    }
}
