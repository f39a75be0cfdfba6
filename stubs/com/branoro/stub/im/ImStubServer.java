// Stand-in for the product's IM server (TCP), run on this machine by tests and
// by the start command. It speaks the app's framing (ImFrames), answers login with loginRes and
// servers (pointing at its own FileStubServer), drives the heartbeat, echoes sendMsg and fans the
// message out to the peer or the team as "msg" with tids (queued as "offMsg" while the peer is
// away, until the tids are acknowledged), keeps each user's setCache, handles the team commands
// with their group notices, read and recall notices, and kicks an earlier login of the same account
// on the same OS. Users, teams, messages and files live in memory and come only from what the
// clients send.
package com.branoro.stub.im;

import com.branoro.im.sdk.type.TransmissionType;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ImStubServer {

    public static final String HOST = "127.0.0.1";
    /** A plain member's role, the one the app promotes to manager ("2") and demotes back to. */
    static final String MEMBER = "3";

    private final String key;
    private final FileStubServer fileServer;
    private final Gson gson = new Gson();
    private ServerSocket serverSocket;
    private ScheduledExecutorService heartbeat;
    private int heartbeatSeconds = 30;
    // the platform stand-in's defaults (PlatformStubServer: map 8091, contact 8092)
    private String mapServerUrl = "http://" + HOST + ":8091/";
    private String userServerIp = HOST;
    private int userServerPort = 8092;
    private volatile boolean running;

    /** account -> user record */
    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** live sessions (logged in) */
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    /** team_id -> team */
    private final Map<String, Team> teams = new ConcurrentHashMap<>();
    /** mid -> message as sent out */
    private final Map<String, JsonObject> messages = new ConcurrentHashMap<>();
    private final AtomicInteger teamIds = new AtomicInteger(100000);
    private final AtomicInteger tids = new AtomicInteger(1);

    static final class User {
        final String account;
        String password;
        String nick;
        String avatar;
        JsonObject cache;
        /** tid -> message not yet acknowledged by this user */
        final Map<String, JsonObject> pending = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());

        User(String account) {
            this.account = account;
            this.nick = account;
        }
    }

    static final class Team {
        JsonObject info;
        /** account -> member object (account, accountApp, team_id, role, nick_in_team, ...) */
        final Map<String, JsonObject> members = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
        final List<JsonObject> bulletins = new CopyOnWriteArrayList<>();

        String id() {
            return info.get("team_id").getAsString();
        }

        String name() {
            return info.has("name") && !info.get("name").isJsonNull() ? info.get("name").getAsString() : "";
        }
    }

    final class Session implements Runnable {
        final Socket socket;
        final OutputStream out;
        String account;
        String appKey;
        String os = "";
        String deviceName = "";

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void write(byte[] frame) {
            try {
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void send(JsonObject packet) {
            try {
                write(ImFrames.encryptedFrame(packet.toString(), key));
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            sessions.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            DataInputStream in = null;
            try {
                in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                ImFrames.Frame frame;
                while ((frame = ImFrames.read(in)) != null) {
                    switch (frame.getType()) {
                        case JSON:
                        case JSON_ENCRYPT:
                            if (!frame.crcOk()) {
                                log("drop frame with bad CRC");
                                continue;
                            }
                            handle(this, new JsonParser().parse(ImFrames.content(frame, key)).getAsJsonObject());
                            break;
                        case HEARTBEAT_REQ:
                            write(ImFrames.frame(TransmissionType.HEARTBEAT_RSP, new byte[0], true));
                            break;
                        case NEGOTIATE_REQ:
                            write(ImFrames.frame(TransmissionType.NEGOTIATE_RSP, new byte[]{42}, true));
                            break;
                        default:
                            // HEARTBEAT_RSP / NEGOTIATE_RSP: the client is alive
                            break;
                    }
                }
            } catch (Exception e) {
                if (running && !socket.isClosed()) log("session " + account + " ended: " + e);
            } finally {
                ImFrames.closeQuietly(in);
                close();
            }
        }
    }

    public ImStubServer(String key) {
        this.key = key;
        this.fileServer = new FileStubServer();
    }

    /** Seconds between the server's HEARTBEAT_REQ frames (below the client's 100 s idle close). */
    public void setHeartbeatSeconds(int seconds) {
        this.heartbeatSeconds = seconds;
    }

    /** The platform (map) server and the contact server the login reply names. */
    public void setPlatformServers(String mapServerUrl, String userServerIp, int userServerPort) {
        this.mapServerUrl = mapServerUrl;
        this.userServerIp = userServerIp;
        this.userServerPort = userServerPort;
    }

    /** Told of the tokens each login issues (the platform stand-in accepts them). */
    public interface LoginListener {
        void onLogin(String account, String accessToken, String secretKey);
    }

    private volatile LoginListener loginListener;

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /** Told of every chat message (type 1) the server relays: the history store (roaming/*). */
    public interface HistoryListener {
        void onChatMessage(String sId, JsonObject msg);
    }

    private volatile HistoryListener historyListener;

    public void setHistoryListener(HistoryListener historyListener) {
        this.historyListener = historyListener;
    }

    /** Registers an account with a password; unregistered accounts are created at first login. */
    public void addUser(String account, String password, String nick) {
        User user = user(account);
        user.password = password;
        user.nick = nick;
    }

    /** Whether a known account takes this password, as the IM login does (no password registered: any). */
    public boolean checkPassword(String account, String password) {
        User user = users.get(account);
        return user != null && (user.password == null || user.password.equals(password));
    }

    public FileStubServer getFileServer() {
        return fileServer;
    }

    /** Starts both servers; port 0 picks a free port (see getPort). */
    public void start(int port, int filePort) throws IOException {
        fileServer.start(filePort);
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(HOST));
        running = true;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        Socket socket = serverSocket.accept();
                        socket.setTcpNoDelay(true);
                        Thread t = new Thread(new Session(socket), "im-stub-session");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        if (running) log("accept failed: " + e);
                    }
                }
            }
        }, "im-stub-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        heartbeat = Executors.newSingleThreadScheduledExecutor();
        heartbeat.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                for (Session s : sessions) {
                    s.write(ImFrames.frame(TransmissionType.HEARTBEAT_REQ, new byte[0], true));
                }
            }
        }, heartbeatSeconds, heartbeatSeconds, TimeUnit.SECONDS);
        log("IM server on " + HOST + ":" + getPort() + ", file server on " + HOST + ":" + fileServer.getPort());
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        if (heartbeat != null) heartbeat.shutdownNow();
        for (Session s : sessions) s.close();
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        fileServer.stop();
    }

    /** Accounts with a live login. */
    public List<String> onlineAccounts() {
        List<String> list = new ArrayList<>();
        for (Session s : sessions) list.add(s.account);
        return list;
    }

    /** Closes every live connection of the account, as a lost network would. */
    public void dropConnections(String account) {
        for (Session s : sessionsOf(account)) s.close();
    }

    /** How many messages the account has not acknowledged (tids) yet. */
    public int pendingCount(String account) {
        User user = users.get(account);
        return user == null ? 0 : user.pending.size();
    }

    /** The account's notification settings (user/setCache) as the server holds them (a copy; null if none). */
    public JsonObject cacheOf(String account) {
        User user = users.get(account);
        return user == null || user.cache == null ? null : user.cache.deepCopy();
    }

    /** Members of a team as the server holds them (null if no such team). */
    public List<String> teamMembers(String teamId) {
        Team team = teams.get(teamId);
        return team == null ? null : new ArrayList<>(team.members.keySet());
    }

    /** A team's info as the server holds it (a copy; null if no such team). */
    public JsonObject teamInfo(String teamId) {
        Team team = teams.get(teamId);
        return team == null ? null : team.info.deepCopy();
    }

    /** A member's role in a team ("1" owner, "2" manager, "3" member; null if not a member). */
    public String memberRole(String teamId, String account) {
        Team team = teams.get(teamId);
        JsonObject m = team == null ? null : team.members.get(account);
        return m == null ? null : str(m, "role");
    }

    /** A team's bulletins, oldest first (null if no such team). */
    public List<JsonObject> teamBulletins(String teamId) {
        Team team = teams.get(teamId);
        return team == null ? null : new ArrayList<>(team.bulletins);
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(Session session, JsonObject packet) {
        String sid = str(packet, "sid");
        String cid = str(packet, "cid");
        int sq = packet.has("sq") ? packet.get("sq").getAsInt() : 0;
        JsonObject data = packet.has("data") && packet.get("data").isJsonObject() ? packet.getAsJsonObject("data") : new JsonObject();
        if (!"login".equals(cid) && session.account == null) {
            session.send(error(sid, cid, sq, 401, "not logged in"));
            return;
        }
        try {
            switch (sid + "/" + cid) {
                case "auth/login":
                    login(session, sq, data);
                    break;
                case "sync/syncDone":
                    syncDone(session, sq, data);
                    break;
                case "talk/sendMsg":
                    sendMsg(session, sq, data);
                    break;
                case "talk/msg":
                    ack(session, data);
                    break;
                case "user/setCache":
                    setCache(session, sq, data);
                    break;
                case "user/refreshOnlineStatus":
                    refreshOnlineStatus(session, sq, data);
                    break;
                case "user/updateMyInfo":
                    updateMyInfo(session, sq, data);
                    break;
                default:
                    if ("team".equals(sid)) {
                        team(session, cid, sq, data);
                    } else {
                        log("no handler for " + sid + "/" + cid);
                    }
            }
        } catch (RuntimeException e) {
            log("error in " + sid + "/" + cid + ": " + e);
            session.send(error(sid, cid, sq, 500, String.valueOf(e.getMessage())));
        }
    }

    // ------------------------------------------------------------------ auth, sync, cache

    private void login(Session session, int sq, JsonObject data) {
        JsonObject login = data.has("login") ? data.getAsJsonObject("login") : new JsonObject();
        String account = str(login, "account");
        if (account.isEmpty()) {
            session.send(error("auth", "login", sq, 40001, "account required"));
            return;
        }
        User user = user(account);
        if (user.password != null && !user.password.equals(str(login, "token"))) {
            session.send(error("auth", "login", sq, 40001, "wrong account or password"));
            return;
        }
        session.account = account;
        session.appKey = str(login, "appKey");
        session.os = str(login, "os");
        session.deviceName = str(login, "deviceName");
        // a second login of the same account on the same OS kicks the earlier one
        for (Session other : sessions) {
            if (other != session && account.equals(other.account) && session.os.equals(other.os)) {
                JsonObject kicked = packet("auth", "kicked", 0);
                JsonObject kickData = new JsonObject();
                kickData.addProperty("from", session.deviceName);
                kickData.addProperty("reason", "same account login");
                kicked.add("data", kickData);
                other.send(kicked);
                other.close();
            }
        }
        sessions.add(session);

        JsonObject loginRes = new JsonObject();
        JsonObject u = new JsonObject();
        u.addProperty("username", account);
        u.addProperty("account", account);
        u.addProperty("nick", user.nick);
        u.addProperty("avatar", user.avatar);
        loginRes.add("user", u);
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        String secretKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        loginRes.addProperty("accessToken", accessToken);
        loginRes.addProperty("secretKey", secretKey);
        if (loginListener != null) {
            loginListener.onLogin(account, accessToken, secretKey);
        }
        JsonObject privileges = new JsonObject();
        // the organisation rules of this login (ContactAccess list): none, the whole directory
        privileges.add("contact_access", new JsonArray());
        // the app rules (AppAccessBean flags; one missing keeps the app's default): the group-send assistant
        JsonObject appAccess = new JsonObject();
        appAccess.addProperty("GROUP_ASSIST", "1");
        privileges.add("app_access", appAccess);
        loginRes.add("privileges", privileges);

        JsonObject servers = new JsonObject();
        JsonArray im = new JsonArray();
        im.add(endpoint(HOST, getPort()));
        servers.add("im_server", im);
        servers.add("file_server", endpoint(HOST, fileServer.getPort()));
        servers.add("user_server", endpoint(userServerIp, userServerPort));
        JsonObject map = new JsonObject();
        map.addProperty("url", mapServerUrl);
        servers.add("map_server", map);

        JsonObject reply = packet("auth", "login", sq);
        JsonObject replyData = new JsonObject();
        replyData.add("loginRes", loginRes);
        replyData.add("servers", servers);
        reply.add("data", replyData);
        session.send(reply);
    }

    private void syncDone(Session session, int sq, JsonObject data) {
        User user = user(session.account);
        session.send(packet("sync", "syncDone", sq));
        long clientTimestamp = data.has("setCacheTimestamp") ? data.get("setCacheTimestamp").getAsLong() : 0;
        if (user.cache != null && user.cache.get("timestamp").getAsLong() > clientTimestamp) {
            JsonObject cache = packet("user", "setCache", 0);
            cache.add("data", user.cache);
            session.send(cache);
        }
        // everything this user has not acknowledged yet
        JsonArray msgs = new JsonArray();
        JsonArray tidArray = new JsonArray();
        synchronized (user.pending) {
            for (Map.Entry<String, JsonObject> e : user.pending.entrySet()) {
                tidArray.add(e.getKey());
                msgs.add(e.getValue());
            }
        }
        if (msgs.size() > 0) {
            JsonObject off = packet("talk", "offMsg", 0);
            JsonObject offData = new JsonObject();
            offData.add("msgs", msgs);
            offData.add("tids", tidArray);
            off.add("data", offData);
            session.send(off);
        }
    }

    private void setCache(Session session, int sq, JsonObject data) {
        User user = user(session.account);
        JsonObject cache = data.deepCopy();
        cache.addProperty("timestamp", System.currentTimeMillis() / 1000);
        user.cache = cache;
        for (Session s : sessionsOf(session.account)) {
            JsonObject reply = packet("user", "setCache", s == session ? sq : 0);
            reply.add("data", cache);
            s.send(reply);
        }
    }

    private void refreshOnlineStatus(Session session, int sq, JsonObject data) {
        JsonArray result = new JsonArray();
        for (String account : strings(data, "users")) {
            int mobile = 0;
            int pc = 0;
            for (Session s : sessionsOf(account)) {
                if ("Android".equalsIgnoreCase(s.os) || "iOS".equalsIgnoreCase(s.os)) mobile = 1;
                else pc = 1;
            }
            JsonObject o = new JsonObject();
            o.addProperty("user_id", account);
            o.addProperty("mobile_online_status", mobile);
            o.addProperty("pc_online_status", pc);
            result.add(o);
        }
        JsonObject reply = packet("user", "refreshOnlineStatus", sq);
        JsonObject replyData = new JsonObject();
        replyData.add("users", result);
        reply.add("data", replyData);
        session.send(reply);
    }

    private void updateMyInfo(Session session, int sq, JsonObject data) {
        User user = user(session.account);
        JsonObject u = data.has("user") ? data.getAsJsonObject("user") : new JsonObject();
        if (!str(u, "nick").isEmpty()) user.nick = str(u, "nick");
        if (!str(u, "avatar").isEmpty()) user.avatar = str(u, "avatar");
        JsonObject reply = packet("user", "updateMyInfo", sq);
        reply.add("data", u);
        session.send(reply);
    }

    // ------------------------------------------------------------------ messages

    private void sendMsg(Session session, int sq, JsonObject data) {
        JsonObject msg = data.has("msg") ? data.getAsJsonObject("msg").deepCopy() : new JsonObject();
        long now = System.currentTimeMillis();
        msg.addProperty("fId", session.account);
        if (str(msg, "mid").isEmpty()) {
            msg.addProperty("mid", UUID.randomUUID().toString().replace("-", ""));
        }
        msg.addProperty("timestamp", now / 1000);
        msg.addProperty("timestamp_u", String.format(Locale.ROOT, "%06d", (now % 1000) * 1000));
        if (str(msg, "fApp").isEmpty() && session.appKey != null) msg.addProperty("fApp", session.appKey);
        int type = msg.has("type") ? msg.get("type").getAsInt() : 0;
        int subType = msg.has("subType") ? msg.get("subType").getAsInt() : 0;

        String sId = str(msg, "sId");
        String toId = str(msg, "toId");
        Team team = teams.get(sId);
        if (team == null) team = teams.get(toId);
        if (team != null && !team.members.containsKey(session.account)) {
            session.send(error("talk", "sendMsg", sq, 403, "not a member of the team"));
            return;
        }

        if (type == 3 && (subType == 1 || subType == 2)) {
            applyNotice(session.account, subType, str(msg, "body"));
        }
        if (type != 3 || subType != 103) {
            messages.put(str(msg, "mid"), msg);
        }
        if (type == 1 && historyListener != null) {
            historyListener.onChatMessage(sId, msg);
        }

        List<String> recipients = new ArrayList<>();
        if (team != null) {
            recipients.addAll(team.members.keySet());
        } else {
            if (!toId.isEmpty()) recipients.add(toId);
            if (!recipients.contains(session.account)) recipients.add(session.account);
        }
        boolean offline = !(type == 3 && subType == 103); // typing notices are not kept
        deliver(recipients, msg, session, offline);

        JsonObject echo = packet("talk", "sendMsg", sq);
        JsonObject echoData = new JsonObject();
        echoData.add("msg", msg);
        echo.add("data", echoData);
        session.send(echo);
    }

    /** Read (3/1) adds the reader to readIds; recall (3/2) withdraws undelivered copies. */
    private void applyNotice(String account, int subType, String body) {
        JsonArray mids;
        try {
            JsonObject o = new JsonParser().parse(body).getAsJsonObject();
            JsonElement e = o.get("mids");
            mids = e == null ? new JsonArray() : e.isJsonArray() ? e.getAsJsonArray() : new JsonParser().parse(e.getAsString()).getAsJsonArray();
        } catch (RuntimeException e) {
            return;
        }
        for (JsonElement element : mids) {
            String mid = element.getAsString();
            JsonObject original = messages.get(mid);
            if (original == null) continue;
            if (subType == 1) {
                JsonArray readIds = parseArray(original.get("readIds"));
                boolean seen = false;
                for (JsonElement r : readIds) seen |= r.getAsString().equals(account);
                if (!seen) readIds.add(account);
                original.add("readIds", readIds);
            } else if (account.equals(str(original, "fId"))) {
                for (User u : users.values()) {
                    synchronized (u.pending) {
                        u.pending.values().removeIf(m -> mid.equals(str(m, "mid")));
                    }
                }
            }
        }
    }

    /** Sends msg to every session of the recipients except the sender's own. */
    private void deliver(List<String> recipients, JsonObject msg, Session except, boolean keepUntilAck) {
        for (String account : recipients) {
            User user = user(account);
            String tid = String.valueOf(tids.getAndIncrement());
            if (keepUntilAck && (except == null || !account.equals(except.account))) {
                user.pending.put(tid, msg);
            }
            for (Session s : sessionsOf(account)) {
                if (s == except) continue;
                JsonObject packet = packet("talk", "msg", 0);
                JsonObject d = new JsonObject();
                JsonArray msgs = new JsonArray();
                msgs.add(msg);
                JsonArray t = new JsonArray();
                t.add(tid);
                d.add("msgs", msgs);
                d.add("tids", t);
                packet.add("data", d);
                s.send(packet);
            }
        }
    }

    private void ack(Session session, JsonObject data) {
        User user = user(session.account);
        for (String tid : strings(data, "tids")) {
            user.pending.remove(tid);
        }
    }

    // ------------------------------------------------------------------ teams

    private void team(Session session, String cid, int sq, JsonObject data) {
        String me = session.account;
        if ("create_team".equals(cid)) {
            createTeam(session, sq, data);
            return;
        }
        if ("get_teams".equals(cid)) {
            JsonArray list = new JsonArray();
            for (Team t : teams.values()) {
                if (t.members.containsKey(me)) list.add(t.info);
            }
            JsonObject d = new JsonObject();
            d.add("teamlist", list);
            reply(session, "team", cid, sq, d);
            return;
        }
        if ("check_team_sharefile_exist".equals(cid)) {
            JsonObject d = new JsonObject();
            d.addProperty("result", fileServer.hasFile(str(data, "file_id")) || fileServer.hasFile(str(data, "timestamp")));
            reply(session, "team", cid, sq, d);
            return;
        }
        String teamId = str(data, "id");
        if (teamId.isEmpty() && data.has("teaminfo")) {
            // update_team names the team inside the team info it sends
            teamId = str(data.getAsJsonObject("teaminfo"), "team_id");
        }
        Team team = teams.get(teamId);
        if (team == null) {
            session.send(error("team", cid, sq, 404, "team not found"));
            return;
        }
        boolean member = team.members.containsKey(me);
        boolean manager = member && !MEMBER.equals(str(team.members.get(me), "role"));
        // a scanned group's join screen shows the team to a non-member, who then applies
        if (!member && !"apply_team".equals(cid) && !"get_team".equals(cid)) {
            session.send(error("team", cid, sq, 403, "not a member of the team"));
            return;
        }
        switch (cid) {
            case "get_team_members": {
                JsonObject d = new JsonObject();
                d.addProperty("team_id", teamId);
                d.addProperty("timetag", String.valueOf(System.currentTimeMillis() / 1000));
                d.add("memberlist", memberList(team));
                reply(session, "team", cid, sq, d);
                break;
            }
            case "get_team":
                reply(session, "team", cid, sq, team.info);
                break;
            case "get_team_memberinfo":
                reply(session, "team", cid, sq, team.members.get(me));
                break;
            case "updatememberinfo": {
                JsonObject info = data.has("memberinfo") ? data.getAsJsonObject("memberinfo") : new JsonObject();
                String account = str(info, "account").isEmpty() ? me : str(info, "account");
                JsonObject m = team.members.get(account);
                if (m == null || (!account.equals(me) && !manager)) {
                    session.send(error("team", cid, sq, 403, "not allowed"));
                    return;
                }
                if (info.has("nick_in_team")) m.add("nick_in_team", info.get("nick_in_team"));
                m.addProperty("updated_at", String.valueOf(System.currentTimeMillis() / 1000));
                reply(session, "team", cid, sq, m);
                notice(team, me, 10, m, null);
                break;
            }
            case "add_team_members": {
                List<String> added = addMembers(team, strings(data, "accounts"), strings(data, "account_appkeys"), MEMBER);
                JsonObject d = new JsonObject();
                d.addProperty("id", teamId);
                d.add("accounts", toArray(added));
                reply(session, "team", cid, sq, d);
                joined(team, me, added);
                break;
            }
            case "leave_team": {
                JsonObject body = teamBody(team, me);
                body.addProperty("reason", 0);
                List<String> before = new ArrayList<>(team.members.keySet());
                team.members.remove(me);
                updateCount(team);
                reply(session, "team", cid, sq, body);
                notice(team, me, 18, body, before);
                break;
            }
            case "remove_team_members": {
                if (!manager) {
                    session.send(error("team", cid, sq, 403, "not a manager"));
                    return;
                }
                List<String> before = new ArrayList<>(team.members.keySet());
                List<String> targets = strings(data, "accounts");
                for (String t : targets) team.members.remove(t);
                updateCount(team);
                JsonObject body = teamBody(team, me);
                body.add("targets", toArray(targets));
                reply(session, "team", cid, sq, body);
                notice(team, me, 5, body, before);
                break;
            }
            case "dismiss_team": {
                if (!me.equals(str(team.info, "owner"))) {
                    session.send(error("team", cid, sq, 403, "only the owner can dismiss the team"));
                    return;
                }
                JsonObject body = teamBody(team, me);
                List<String> before = new ArrayList<>(team.members.keySet());
                teams.remove(teamId);
                reply(session, "team", cid, sq, body);
                notice(team, me, 11, body, before);
                break;
            }
            case "update_team":
            case "update_team_head": {
                if (!manager && !team.info.get("enable_member_invite").getAsBoolean()) {
                    session.send(error("team", cid, sq, 403, "not a manager"));
                    return;
                }
                JsonObject change = "update_team".equals(cid) && data.has("teaminfo") ? data.getAsJsonObject("teaminfo") : data;
                for (String field : new String[]{"name", "intro", "announcement", "headinfo", "join_mode", "custom"}) {
                    if (change.has(field) && !change.get(field).isJsonNull()) team.info.add(field, change.get(field));
                }
                team.info.addProperty("updated_at", System.currentTimeMillis() / 1000);
                JsonObject body = teamBody(team, me);
                body.add("teaminfo", team.info);
                reply(session, "team", cid, sq, team.info);
                notice(team, me, 9, body, null);
                break;
            }
            case "add_team_managers":
            case "remove_team_managers": {
                if (!me.equals(str(team.info, "owner"))) {
                    session.send(error("team", cid, sq, 403, "only the owner can change managers"));
                    return;
                }
                boolean add = "add_team_managers".equals(cid);
                List<String> accounts = strings(data, "accounts");
                for (String a : accounts) {
                    JsonObject m = team.members.get(a);
                    if (m != null && !a.equals(me)) m.addProperty("role", add ? "2" : MEMBER);
                }
                JsonObject body = teamBody(team, me);
                body.add("accounts", toArray(accounts));
                reply(session, "team", cid, sq, body);
                notice(team, me, add ? 7 : 8, body, null);
                break;
            }
            case "transfer_team": {
                String to = str(data, "to");
                if (!me.equals(str(team.info, "owner")) || !team.members.containsKey(to)) {
                    session.send(error("team", cid, sq, 403, "not allowed"));
                    return;
                }
                team.info.addProperty("owner", to);
                team.members.get(to).addProperty("role", "1");
                team.members.get(me).addProperty("role", MEMBER);
                List<String> before = new ArrayList<>(team.members.keySet());
                if (data.has("leave") && data.get("leave").getAsBoolean()) {
                    team.members.remove(me);
                    updateCount(team);
                }
                JsonObject body = teamBody(team, me);
                body.addProperty("to", to);
                reply(session, "team", cid, sq, body);
                notice(team, me, 6, body, before);
                break;
            }
            case "apply_team": {
                if ("rejectAll".equals(str(team.info, "join_mode"))) {
                    session.send(error("team", cid, sq, 403, "the team accepts no applications"));
                    return;
                }
                JsonObject d = new JsonObject();
                d.addProperty("team_id", teamId);
                reply(session, "team", cid, sq, d);
                if ("noVerify".equals(str(team.info, "join_mode"))) {
                    List<String> added = addMembers(team, Collections.singletonList(me), Collections.singletonList(session.appKey), MEMBER);
                    joined(team, me, added);
                } else {
                    JsonObject body = teamBody(team, me);
                    body.addProperty("ps", str(data, "ps"));
                    List<String> managers = new ArrayList<>();
                    for (JsonObject m : team.members.values()) {
                        if (!MEMBER.equals(str(m, "role"))) managers.add(str(m, "account"));
                    }
                    notice(team, me, 2, body, managers);
                }
                break;
            }
            case "pass_team_apply":
            case "reject_team_apply": {
                if (!manager) {
                    session.send(error("team", cid, sq, 403, "not a manager"));
                    return;
                }
                // the applicant is named in "to" (the app fills it with the applicant id)
                String applicant = str(data, "to").isEmpty() ? str(data, "from") : str(data, "to");
                JsonObject body = teamBody(team, applicant);
                body.addProperty("operator", me);
                reply(session, "team", cid, sq, body);
                if ("pass_team_apply".equals(cid)) {
                    List<String> added = addMembers(team, Collections.singletonList(applicant), Collections.singletonList(str(data, "toApp")), MEMBER);
                    joined(team, me, added);
                    // the applicant and the team's managers, whose request rows the app marks handled
                    List<String> informed = new ArrayList<>(Collections.singletonList(applicant));
                    for (JsonObject m : team.members.values()) {
                        if (!MEMBER.equals(str(m, "role"))) informed.add(str(m, "account"));
                    }
                    notice(team, me, 19, body, informed);
                } else {
                    JsonObject rejectBody = teamBody(team, me);
                    // sent in the applicant's name (fId), whose request row the app marks denied;
                    // the body's "from" is the one who declined
                    notice(team, applicant, 3, rejectBody, java.util.Arrays.asList(applicant, me));
                }
                break;
            }
            case "get_team_bulletin_list": {
                int pageNo = Math.max(1, data.has("pageno") ? data.get("pageno").getAsInt() : 1);
                int pageSize = Math.max(1, data.has("pagesize") ? data.get("pagesize").getAsInt() : 10);
                List<JsonObject> newestFirst = new ArrayList<>(team.bulletins);
                Collections.reverse(newestFirst);
                JsonArray page = new JsonArray();
                for (int i = (pageNo - 1) * pageSize; i < newestFirst.size() && i < pageNo * pageSize; i++) {
                    page.add(newestFirst.get(i));
                }
                JsonObject d = new JsonObject();
                d.addProperty("team_id", teamId);
                d.addProperty("totalcounts", newestFirst.size());
                if (page.size() > 0) d.add("bulletinlist", page);
                reply(session, "team", cid, sq, d);
                break;
            }
            case "add_team_bulletin": {
                JsonObject bulletin = data.has("team_bulletin") ? data.getAsJsonObject("team_bulletin").deepCopy() : new JsonObject();
                bulletin.addProperty("account", me);
                bulletin.addProperty("team_id", teamId);
                bulletin.addProperty("updated_at", System.currentTimeMillis() / 1000);
                team.bulletins.add(bulletin);
                team.info.add("announcement", bulletin.get("content"));
                reply(session, "team", cid, sq, bulletin);
                notice(team, me, 13, bulletin, null);
                break;
            }
            case "update_team_taskmng": {
                team.info.addProperty("taskmng_id", str(data, "taskmng_id"));
                JsonObject d = new JsonObject();
                d.addProperty("id", teamId);
                d.addProperty("taskmng_id", str(data, "taskmng_id"));
                d.addProperty("from", me);
                reply(session, "team", cid, sq, d);
                break;
            }
            default:
                log("no handler for team/" + cid);
        }
    }

    private void createTeam(Session session, int sq, JsonObject data) {
        String me = session.account;
        JsonObject info = data.has("team") ? data.getAsJsonObject("team").deepCopy() : new JsonObject();
        String teamId = String.valueOf(teamIds.getAndIncrement());
        long now = System.currentTimeMillis() / 1000;
        info.addProperty("team_id", teamId);
        info.addProperty("owner", me);
        info.addProperty("created_at", now);
        info.addProperty("updated_at", now);
        info.addProperty("member_updated_at", now);
        info.addProperty("valid", true);
        if (!info.has("type")) info.addProperty("type", "group");
        if (!info.has("join_mode")) info.addProperty("join_mode", "noVerify");
        if (!info.has("enable_member_invite")) info.addProperty("enable_member_invite", true);
        if (str(info, "app_key").isEmpty() && session.appKey != null) info.addProperty("app_key", session.appKey);
        Team team = new Team();
        team.info = info;
        teams.put(teamId, team);
        addMembers(team, Collections.singletonList(me), Collections.singletonList(session.appKey), "1");
        List<String> added = addMembers(team, strings(data, "accounts"), strings(data, "account_appkeys"), MEMBER);
        JsonObject d = new JsonObject();
        d.add("team", info);
        reply(session, "team", "create_team", sq, d);
        added.remove(me);
        joined(team, me, added);
    }

    /** New members get the team (2/17, stored by their client); the others a member-added notice (2/4). */
    private void joined(Team team, String operator, List<String> added) {
        if (added.isEmpty()) return;
        List<String> others = new ArrayList<>(team.members.keySet());
        others.removeAll(added);
        notice(team, operator, 17, team.info, added);
        JsonObject body = teamBody(team, operator);
        body.add("accounts", toArray(added));
        notice(team, operator, 4, body, others);
    }

    private List<String> addMembers(Team team, List<String> accounts, List<String> appKeys, String role) {
        List<String> added = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < accounts.size(); i++) {
            String account = accounts.get(i);
            if (account == null || account.isEmpty() || team.members.containsKey(account)) continue;
            JsonObject m = new JsonObject();
            m.addProperty("account", account);
            m.addProperty("accountApp", i < appKeys.size() ? appKeys.get(i) : null);
            m.addProperty("team_id", team.id());
            m.addProperty("role", role);
            m.addProperty("nick_in_team", user(account).nick);
            m.addProperty("joined_at", String.valueOf(now));
            m.addProperty("status", "1");
            m.addProperty("updated_at", String.valueOf(now));
            team.members.put(account, m);
            added.add(account);
        }
        updateCount(team);
        return added;
    }

    private void updateCount(Team team) {
        team.info.addProperty("member_num", team.members.size());
        team.info.addProperty("member_updated_at", System.currentTimeMillis() / 1000);
    }

    /** A group notice (type 2) in the team's session, to the given accounts (all members if null). */
    private void notice(Team team, String from, int subType, JsonObject body, List<String> to) {
        JsonObject msg = new JsonObject();
        long now = System.currentTimeMillis();
        msg.addProperty("type", 2);
        msg.addProperty("subType", subType);
        msg.addProperty("sId", team.id());
        msg.addProperty("scene", "team_g");
        msg.addProperty("fId", from);
        msg.addProperty("fName", user(from).nick);
        msg.addProperty("toId", team.id());
        msg.addProperty("body", body.toString());
        msg.addProperty("mid", UUID.randomUUID().toString().replace("-", ""));
        msg.addProperty("timestamp", now / 1000);
        msg.addProperty("timestamp_u", String.format(Locale.ROOT, "%06d", (now % 1000) * 1000));
        msg.addProperty("fApp", str(team.info, "app_key"));
        if (subType == 2 || subType == 3) {
            // a request to join and its refusal are personal: each recipient's group-notice
            // session, "team" + the app's sid_delimiter ("_") + account (SidManager GROUP_NOTICE)
            for (String account : to) {
                JsonObject own = msg.deepCopy();
                own.addProperty("sId", "team_" + account);
                own.addProperty("toId", account);
                own.addProperty("scene", "p2p");
                deliver(Collections.singletonList(account), own, null, true);
            }
            return;
        }
        deliver(to != null ? to : new ArrayList<>(team.members.keySet()), msg, null, true);
    }

    private JsonObject teamBody(Team team, String from) {
        JsonObject body = new JsonObject();
        body.addProperty("from", from);
        body.addProperty("team_id", team.id());
        body.addProperty("teamname", team.name());
        return body;
    }

    private JsonArray memberList(Team team) {
        JsonArray list = new JsonArray();
        synchronized (team.members) {
            for (JsonObject m : team.members.values()) list.add(m);
        }
        return list;
    }

    // ------------------------------------------------------------------ helpers

    private User user(String account) {
        User user = users.get(account);
        if (user == null) {
            users.putIfAbsent(account, new User(account));
            user = users.get(account);
        }
        return user;
    }

    private List<Session> sessionsOf(String account) {
        List<Session> list = new ArrayList<>();
        for (Session s : sessions) {
            if (account.equals(s.account)) list.add(s);
        }
        return list;
    }

    private void reply(Session session, String sid, String cid, int sq, JsonElement data) {
        JsonObject reply = packet(sid, cid, sq);
        reply.add("data", data);
        session.send(reply);
    }

    private static JsonObject packet(String sid, String cid, int sq) {
        JsonObject o = new JsonObject();
        o.addProperty("sid", sid);
        o.addProperty("cid", cid);
        o.addProperty("sq", sq);
        return o;
    }

    private static JsonObject error(String sid, String cid, int sq, int code, String msg) {
        JsonObject o = packet(sid, cid, sq);
        JsonObject err = new JsonObject();
        err.addProperty("code", code);
        err.addProperty("msg", msg);
        o.add("err", err);
        return o;
    }

    private static JsonObject endpoint(String ip, int port) {
        JsonObject o = new JsonObject();
        o.addProperty("ip", ip);
        o.addProperty("port", port);
        return o;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A string array field; the app sometimes sends it as a JSON text ("[a,b]"). */
    private static List<String> strings(JsonObject o, String name) {
        List<String> list = new ArrayList<>();
        for (JsonElement e : parseArray(o.get(name))) {
            if (!e.isJsonNull()) list.add(e.getAsString());
        }
        return list;
    }

    private static JsonArray parseArray(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (e.isJsonArray()) return e.getAsJsonArray();
        try {
            String text = e.getAsString().trim();
            if (text.isEmpty()) return new JsonArray();
            if (!text.startsWith("[")) {
                JsonArray one = new JsonArray();
                one.add(text);
                return one;
            }
            com.google.gson.stream.JsonReader reader = new com.google.gson.stream.JsonReader(new java.io.StringReader(text));
            reader.setLenient(true);
            return new JsonParser().parse(reader).getAsJsonArray();
        } catch (RuntimeException ex) {
            return new JsonArray();
        }
    }

    private static JsonArray toArray(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) a.add(s);
        return a;
    }

    static void log(String text) {
        System.out.println("[im-stub] " + text);
    }

    /**
     * Runs the IM server and its file server until killed. Args: [resDir [imPort [filePort]]];
     * by default the key (e_m_k_h) and the port (base_im_port, the one the app dials) are read
     * from src/main/res, and the file server listens on 8094 (8091-8093 are the platform and
     * modules stand-ins). The login reply names the platform stand-in's map server (8091) and its
     * contact server (the host and port of base_im_contact_url).
     */
    public static void main(String[] args) throws Exception {
        File res = new File(args.length > 0 ? args[0] : "src/main/res");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.parseInt(ImFrames.stringResource(res, "base_im_port").trim());
        int filePort = args.length > 2 ? Integer.parseInt(args[2]) : 8094;
        ImStubServer server = new ImStubServer(ImFrames.keyFromResources(res));
        java.net.URI contact = java.net.URI.create(ImFrames.stringResource(res, "base_im_contact_url").trim());
        if (contact.getHost() != null && contact.getPort() > 0) {
            server.setPlatformServers("http://" + HOST + ":8091/", contact.getHost(), contact.getPort());
        }
        server.start(port, filePort);
        Thread.currentThread().join();
    }
}
