// Stand-in for the product's contact server (RxImRestClient) and its
// organisation package server, served by PlatformStubServer's contact listener: starred contacts
// and their groups, employees' head photo and signature, group head photos, access lists, the
// phone-number area table, roaming messages, and the organisation packages built from the
// Directory. Replies are BaseImResult {code, msg, data}; the packages are zips with Content-MD5.
package com.branoro.stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class ContactEndpoints {
    private final PlatformStubServer server;
    private final AtomicInteger ids = new AtomicInteger(1);

    static final class Group {
        final int id;
        final String owner;
        String name;
        /** 0 normal, 1 default, 2 blacklist */
        final int kind;
        final List<JsonObject> contacts = new CopyOnWriteArrayList<>();

        Group(int id, String owner, String name, int kind) {
            this.id = id;
            this.owner = owner;
            this.name = name;
            this.kind = kind;
        }
    }

    /** group id -> group */
    final Map<Integer, Group> groups = new ConcurrentHashMap<>();
    /** uid -> {headPhoto, sign} */
    final Map<String, JsonObject> empExt = new ConcurrentHashMap<>();
    /** teamId -> headPhoto path */
    final Map<String, String> groupPhotos = new ConcurrentHashMap<>();
    /** number prefix -> {province, city} */
    final Map<String, String[]> phoneAreas = new ConcurrentHashMap<>();
    /** uid -> access rules {code, deptCode, value} */
    final Map<String, JsonArray> accessLists = new ConcurrentHashMap<>();
    /** sId -> roaming messages, oldest first */
    final Map<String, List<JsonObject>> roaming = new ConcurrentHashMap<>();

    ContactEndpoints(PlatformStubServer server) {
        this.server = server;
    }

    void handle(HttpCall call) throws Exception {
        String p = call.path;
        if (p.startsWith("download/")) {
            byte[] body = server.downloads.get(p);
            if (body == null) call.bytes(404, "text/plain", new byte[0], null);
            else call.bytes(200, "image/jpeg", body, null);
            return;
        }
        if (p.equals("phonearea/getPhoneInfoByNumbers")) {
            phoneInfo(call);
            return;
        }
        if (p.startsWith("organization/")) {
            orgPackage(call, p.substring("organization/".length()));
            return;
        }
        String account = server.account(call);
        if (account == null) return;
        switch (p) {
            case "contacts/listContactsGroupByUid": {
                JsonArray list = new JsonArray();
                defaultGroup(uid(call, account));
                for (Group g : groupsOf(uid(call, account))) {
                    if (g.kind != 2) list.add(group(g));
                }
                ok(call, list);
                break;
            }
            case "contacts/getDefaultContactsGroupById":
                ok(call, group(defaultGroup(uid(call, account))));
                break;
            case "contacts/getBlackContactsGroupByUid":
                ok(call, group(blackGroup(uid(call, account))));
                break;
            case "contacts/getContactsGroupById": {
                Group g = groups.get(call.intParam("gId", -1));
                if (g == null) fail(call, "no such group");
                else ok(call, group(g));
                break;
            }
            case "contacts/addGroup": {
                String name = call.param("groupName");
                if (name == null || name.isEmpty()) {
                    fail(call, "groupName required");
                    break;
                }
                Group g = new Group(ids.getAndIncrement(), uid(call, account), name, 0);
                groups.put(g.id, g);
                ok(call, group(g));
                break;
            }
            case "contacts/removeGroup":
            case "contacts/renameGroup": {
                Group g = groups.get(call.intParam("gId", -1));
                if (g == null || g.kind != 0 || !g.owner.equals(account)) {
                    fail(call, "no such group");
                } else if (p.endsWith("removeGroup")) {
                    groups.remove(g.id);
                    ok(call, null);
                } else {
                    g.name = call.param("newGroupName", g.name);
                    ok(call, group(g));
                }
                break;
            }
            case "contacts/add": {
                String fUid = call.param("fUid");
                if (fUid == null || server.directory.emp(fUid) == null) {
                    fail(call, "no such user");
                    break;
                }
                int gId = call.intParam("gId", 0);
                Group g = gId > 0 ? groups.get(gId) : null;
                if (g == null) g = defaultGroup(uid(call, account));
                removeContact(uid(call, account), fUid);
                g.contacts.add(contact(g, call, fUid));
                ok(call, null);
                break;
            }
            case "contacts/remove":
                if (removeContact(uid(call, account), call.param("fUid", ""))) ok(call, null);
                else fail(call, "not a contact");
                break;
            case "apiv2/contacts/black": {
                String fUid = call.param("fUid", "");
                removeContact(uid(call, account), fUid);
                Group g = blackGroup(uid(call, account));
                g.contacts.add(contact(g, call, fUid));
                ok(call, null);
                break;
            }
            case "emp/getExtInfoV2":
                ok(call, ext(call.param("uidToGet", account)));
                break;
            case "emp/updateSign": {
                if (!uid(call, account).equals(account)) {
                    fail(call, "only your own signature");
                    break;
                }
                ext(account).addProperty("sign", call.param("sign", ""));
                ok(call, new com.google.gson.JsonPrimitive(call.param("sign", "")));
                break;
            }
            case "emp/uploadPhoto": {
                byte[] file = call.files.get("file");
                if (file == null) {
                    fail(call, "file required");
                    break;
                }
                String path = "download/photo/" + account + "-" + ids.getAndIncrement() + ".jpg";
                server.downloads.put(path, file);
                // a whole URL on this machine: the app hands it to Glide and OkHttp as it is
                ext(account).addProperty("headPhoto", server.getContactUrl() + "/" + path);
                JsonObject o = new JsonObject();
                o.addProperty("attachment", server.getContactUrl() + "/" + path);
                ok(call, o);
                break;
            }
            case "emp/checkUserDetailAccess":
                detailAccess(call, account);
                break;
            case "group/getExtInfo": {
                JsonObject o = new JsonObject();
                o.addProperty("headPhoto", groupPhotos.get(call.param("teamId", "")));
                ok(call, o);
                break;
            }
            case "group/uploadPhoto": {
                byte[] file = call.files.get("file");
                String teamId = call.param("teamId");
                if (file == null || teamId == null) {
                    fail(call, "teamId and file required");
                    break;
                }
                String path = "download/photo/team-" + teamId + "-" + ids.getAndIncrement() + ".jpg";
                server.downloads.put(path, file);
                groupPhotos.put(teamId, server.getContactUrl() + "/" + path);
                JsonObject o = new JsonObject();
                o.addProperty("headPhoto", server.getContactUrl() + "/" + path);
                ok(call, o);
                break;
            }
            case "access/getUserAccessList": {
                JsonArray rules = accessLists.get(call.param("uid", account));
                ok(call, rules == null ? new JsonArray() : rules);
                break;
            }
            case "access/getUserAppAccess": {
                JsonArray rules = accessLists.get(call.param("uid", account));
                ok(call, new com.google.gson.JsonPrimitive(rules == null ? "[]" : rules.toString()));
                break;
            }
            case "roaming/queryRoamingMessagesWithUid":
            case "roaming/queryRoamingMessageCountWithUid":
                roaming(call, p.endsWith("CountWithUid"));
                break;
            default:
                call.bytes(404, "text/plain", ("no such endpoint: " + p).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private static String uid(HttpCall call, String account) {
        return call.param("uid", account);
    }

    private void ok(HttpCall call, JsonElement data) throws IOException {
        call.result(PlatformStubServer.CODE_OK, "success", data);
    }

    private void fail(HttpCall call, String msg) throws IOException {
        call.result(PlatformStubServer.CODE_BAD_REQUEST, msg, null);
    }

    private List<Group> groupsOf(String uid) {
        List<Group> list = new ArrayList<>();
        for (Group g : groups.values()) if (g.owner.equals(uid)) list.add(g);
        return list;
    }

    private synchronized Group defaultGroup(String uid) {
        for (Group g : groupsOf(uid)) if (g.kind == 1) return g;
        Group g = new Group(ids.getAndIncrement(), uid, "常用联系人", 1);
        groups.put(g.id, g);
        return g;
    }

    private synchronized Group blackGroup(String uid) {
        for (Group g : groupsOf(uid)) if (g.kind == 2) return g;
        Group g = new Group(ids.getAndIncrement(), uid, "黑名单", 2);
        groups.put(g.id, g);
        return g;
    }

    private boolean removeContact(String uid, String fUid) {
        boolean removed = false;
        for (Group g : groupsOf(uid)) {
            for (JsonObject c : g.contacts) {
                if (fUid.equals(c.get("fUid").getAsString())) {
                    g.contacts.remove(c);
                    removed = true;
                }
            }
        }
        return removed;
    }

    private JsonObject contact(Group g, HttpCall call, String fUid) {
        JsonObject c = new JsonObject();
        c.addProperty("id", ids.getAndIncrement());
        c.addProperty("appKey", call.param("fAppKey", call.param("appKey", "")));
        c.addProperty("uid", g.owner);
        c.addProperty("fUid", fUid);
        c.addProperty("groupId", g.id);
        c.addProperty("status", 1);
        c.addProperty("createTime", PlatformStubServer.now());
        c.addProperty("updateTime", PlatformStubServer.now());
        return c;
    }

    private JsonObject group(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        JsonArray list = new JsonArray();
        for (JsonObject c : g.contacts) {
            JsonObject copy = c.deepCopy();
            Directory.Emp e = server.directory.emp(c.get("fUid").getAsString());
            if (e != null) {
                copy.addProperty("cn", e.cn);
                copy.addProperty("positionName", e.position);
            }
            list.add(copy);
        }
        o.add("contactsesList", list);
        return o;
    }

    private JsonObject ext(String uid) {
        JsonObject o = empExt.get(uid);
        if (o == null) {
            o = new JsonObject();
            o.addProperty("headPhoto", "");
            o.addProperty("sign", "");
            empExt.put(uid, o);
        }
        return o;
    }

    private void detailAccess(HttpCall call, String account) throws IOException {
        String target = call.param("uid", "");
        Directory.Emp e = server.directory.emp(target);
        if (e == null) {
            fail(call, "no such user");
            return;
        }
        // colleagues in the same department see the mobile and the account, others do not
        Directory.Emp me = server.directory.emp(account);
        int allowed = account.equals(target) || (me != null && me.deptNumber != null && me.deptNumber.equals(e.deptNumber)) ? 1 : 0;
        JsonObject access = new JsonObject();
        access.addProperty("FD_Mobile", allowed);
        access.addProperty("FD_Account", allowed);
        JsonObject o = new JsonObject();
        o.add("fieldAccess", access);
        o.addProperty("accessUid", account);
        o.add("phoneArea", area(e.mobile));
        o.addProperty("vitaeUrl", "");
        o.addProperty("vitaeAccess", 0);
        ok(call, o);
    }

    private void phoneInfo(HttpCall call) throws IOException {
        JsonArray list = new JsonArray();
        for (String n : call.param("number", "").split(",")) {
            if (!n.trim().isEmpty()) list.add(area(n.trim()));
        }
        ok(call, list);
    }

    /** The area of the longest matching number prefix; empty province and city when none. */
    private JsonObject area(String number) {
        JsonObject o = new JsonObject();
        o.addProperty("number", number);
        String[] best = null;
        int bestLen = 0;
        if (number != null) {
            String digits = number.replaceAll("[^0-9]", "");
            if (digits.startsWith("86") && digits.length() == 13) digits = digits.substring(2);
            for (Map.Entry<String, String[]> e : phoneAreas.entrySet()) {
                if (digits.startsWith(e.getKey()) && e.getKey().length() > bestLen) {
                    best = e.getValue();
                    bestLen = e.getKey().length();
                }
            }
        }
        o.addProperty("province", best == null ? "" : best[0]);
        o.addProperty("city", best == null ? "" : best[1]);
        return o;
    }

    private void roaming(HttpCall call, boolean countOnly) throws IOException {
        List<JsonObject> list = roaming.get(call.param("sId", ""));
        List<JsonObject> page = new ArrayList<>();
        if (list != null) {
            long beginId = Long.parseLong(call.param("beginId", "0").isEmpty() ? "0" : call.param("beginId", "0"));
            int max = call.intParam("max", Integer.MAX_VALUE);
            // newest first, older than beginId when one is given
            for (int i = list.size() - 1; i >= 0 && page.size() < max; i--) {
                JsonObject m = list.get(i);
                long id = m.has("id") ? m.get("id").getAsLong() : i + 1;
                if (countOnly || beginId <= 0 || id < beginId) page.add(m);
            }
        }
        if (countOnly) {
            JsonObject o = new JsonObject();
            o.addProperty("count", page.size());
            ok(call, o);
        } else {
            JsonArray arr = new JsonArray();
            for (JsonObject m : page) arr.add(m);
            ok(call, arr);
        }
    }

    private void orgPackage(HttpCall call, String which) throws IOException {
        String token = call.header("accessToken");
        PlatformStubServer.Session s = token == null ? null : server.sessions.get(token);
        if (s == null || s.expiresAt < System.currentTimeMillis()) {
            call.bytes(401, "text/plain", "accessToken required".getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        byte[] zip;
        if ("orgs".equals(which)) {
            zip = server.directory.deptPackage();
        } else if ("emps".equals(which)) {
            zip = server.directory.empPackage(call.param("appKey"));
        } else {
            call.bytes(404, "text/plain", new byte[0], null);
            return;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-MD5", PlatformStubServer.md5(zip));
        call.bytes(200, "application/zip", zip, headers);
    }
}
