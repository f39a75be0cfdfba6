// Stand-in for the service-account (公众号) server, the app's api/mx/* endpoints (ServiceRestClient,
// base R.string.base_mxp). It keeps the accounts, each user's subscriptions (the user is the
// accessToken query parameter the app adds), menus, replies and pushed history, and answers in the
// envelope the app reads: {"code":200,"msg":"ok","data":...}.
package com.branoro.stub.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ServiceNoEndpoints {
    public static final int PAGE_SIZE = 10;
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** An account with its menu, replies and pushes. */
    public static class Account {
        public final int sid;
        public final String title;
        public final String summary;
        public String icon = "";
        public int isBlock;
        public int isDeleted;
        public String welcome;
        public String autoReply;
        public final Map<String, String> keywordReplies = new LinkedHashMap<>();
        /** button_list of the menu, as the app reads it (name, act_list[type,value], sub_button_list). */
        public final JsonArray menu = new JsonArray();
        public final List<JsonObject> pushes = new ArrayList<>();

        Account(int sid, String title, String summary) {
            this.sid = sid;
            this.title = title;
            this.summary = summary;
        }

        JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("sid", sid);
            o.addProperty("title", title);
            o.addProperty("summary", summary);
            o.addProperty("icon", icon);
            o.addProperty("isBlock", isBlock);
            o.addProperty("isDeleted", isDeleted);
            return o;
        }
    }

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> subscriptions = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> imgTexts = new LinkedHashMap<>();
    private int nextPushId = 1;
    private int nextMsgId = 1;

    public synchronized Account addAccount(int sid, String title, String summary) {
        Account a = new Account(sid, title, summary);
        a.welcome = "Welcome to " + title;
        a.autoReply = title + " received your message";
        accounts.put(sid, a);
        return a;
    }

    /** Adds a menu button; type 1 jump (value = url), 2 image-text (value = its id), 3 text. */
    public synchronized void addMenuButton(int sid, String name, int type, String value) {
        JsonObject button = new JsonObject();
        button.addProperty("name", name);
        JsonArray acts = new JsonArray();
        JsonObject act = new JsonObject();
        act.addProperty("type", type);
        act.addProperty("value", value);
        acts.add(act);
        button.add("act_list", acts);
        button.add("sub_button_list", new JsonArray());
        accounts.get(sid).menu.add(button);
    }

    /** Pushes a text to the account's history; returns the push as the app reads it. */
    public synchronized JsonObject pushText(int sid, String text) {
        JsonObject push = newPush("text", text);
        accounts.get(sid).pushes.add(push);
        return push;
    }

    /** Pushes an image-text article; returns its image-text id (for get_imgtext and menus). */
    public synchronized int pushArticle(int sid, String title, String summary, String url) {
        JsonObject msg = new JsonObject();
        int msgId = nextMsgId++;
        msg.addProperty("msgId", msgId);
        msg.addProperty("title", title);
        msg.addProperty("summary", summary);
        msg.addProperty("jumpUrl", url);
        msg.addProperty("imgurlB", "");
        msg.addProperty("imgurlS", "");
        msg.addProperty("seq", 0);
        msg.addProperty("shareRange", 0);
        msg.addProperty("msgType", 1);
        msg.addProperty("sid", sid);
        msg.addProperty("openType", 2);
        msg.addProperty("createTime", now());
        imgTexts.put(msgId, msg);
        JsonObject push = newPush("imgtext", title);
        JsonArray list = new JsonArray();
        list.add(msg);
        push.add("msgList", list);
        accounts.get(sid).pushes.add(push);
        return msgId;
    }

    private JsonObject newPush(String type, String content) {
        JsonObject push = new JsonObject();
        push.addProperty("pushId", nextPushId++);
        push.addProperty("pushType", type);
        push.addProperty("content", content);
        push.addProperty("sourceType", "sno");
        push.addProperty("pushTime", now());
        // every push carries its article list (empty for a text), as the history screen reads it
        push.add("msgList", new JsonArray());
        return push;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** A few accounts to browse, subscribe to and chat with. */
    public ServiceNoEndpoints seed() {
        addAccount(101, "Company News", "News from the company");
        addAccount(102, "IT Helpdesk", "Ask the IT helpdesk");
        addAccount(103, "Canteen", "Today's menu");
        Account it = accounts.get(102);
        it.keywordReplies.put("password", "Reset your password at the self-service portal.");
        it.keywordReplies.put("vpn", "The VPN guide is in the IT handbook.");
        int article = pushArticle(101, "Quarterly results", "The quarter in numbers", "http://127.0.0.1/article/1");
        pushText(101, "Welcome to the new office");
        addMenuButton(101, "Latest", 2, String.valueOf(article));
        addMenuButton(102, "Help", 3, "Type a keyword, e.g. password or vpn");
        return this;
    }

    public synchronized boolean isSubscribed(String user, int sid) {
        Set<Integer> set = subscriptions.get(user);
        return set != null && set.contains(sid);
    }

    /** path: the part after "api/mx/"; params: query and form parameters. Returns the JSON reply. */
    public synchronized String handle(String path, Map<String, String> params) {
        String user = params.get("accessToken") == null ? "" : params.get("accessToken");
        Set<Integer> mine = subscriptions.get(user);
        if (mine == null) {
            mine = new LinkedHashSet<>();
            subscriptions.put(user, mine);
        }
        Account account = accounts.get(intParam(params, "sid", -1));
        switch (path) {
            case "get_un_sub_sno_list": {
                List<Account> open = new ArrayList<>();
                for (Account a : accounts.values()) {
                    if (!mine.contains(a.sid) && a.isDeleted == 0 && a.isBlock == 0) open.add(a);
                }
                int pageNum = Math.max(1, intParam(params, "pageNum", 1));
                int from = Math.min((pageNum - 1) * PAGE_SIZE, open.size());
                int to = Math.min(from + PAGE_SIZE, open.size());
                JsonArray list = new JsonArray();
                for (Account a : open.subList(from, to)) list.add(a.toJson());
                JsonObject page = new JsonObject();
                page.addProperty("pageNum", pageNum);
                page.addProperty("pageSize", PAGE_SIZE);
                page.addProperty("total", open.size());
                page.addProperty("hasNextPage", to < open.size());
                page.add("list", list);
                return ok(page);
            }
            case "get_user_subed_list": {
                JsonArray list = new JsonArray();
                for (Integer sid : mine) list.add(accounts.get(sid).toJson());
                return ok(list);
            }
            case "get_sno_detail_by_sid":
                return account == null ? fail(404, "no such service") : ok(account.toJson());
            case "search_sno_by_keywords": {
                String key = params.get("keywords") == null ? "" : params.get("keywords").toLowerCase(Locale.ROOT);
                JsonArray list = new JsonArray();
                for (Account a : accounts.values()) {
                    if (!key.isEmpty() && a.title.toLowerCase(Locale.ROOT).contains(key)) list.add(a.toJson());
                }
                return ok(list);
            }
            case "get_menus_for_sno": {
                if (account == null) return fail(404, "no such service");
                JsonObject menu = new JsonObject();
                menu.addProperty("releaseType", account.menu.size() > 0 ? "1" : "0");
                menu.add("button_list", account.menu);
                return ok(menu);
            }
            case "sub_sno":
                if (account == null) return fail(404, "no such service");
                mine.add(account.sid);
                return ok(null);
            case "cancel_sub":
                if (account == null || !mine.remove(account.sid)) return fail(400, "not subscribed");
                return ok(null);
            case "get_welcome_or_sys_reply":
                if (account == null) return fail(404, "no such service");
                return ok("1".equals(params.get("replyType")) ? account.welcome : account.autoReply);
            case "get_keywords_reply": {
                if (account == null) return fail(404, "no such service");
                String words = params.get("keywords") == null ? "" : params.get("keywords").toLowerCase(Locale.ROOT);
                for (Map.Entry<String, String> e : account.keywordReplies.entrySet()) {
                    if (words.contains(e.getKey())) {
                        // a reply names its kind in replyType (ServiceChatActivity.onKeyword)
                        JsonObject reply = newPush("text", e.getValue());
                        reply.addProperty("replyType", "text");
                        return ok(reply);
                    }
                }
                return ok(null);
            }
            case "get_sno_pushed_history_by_page": {
                if (account == null) return fail(404, "no such service");
                int pageNum = Math.max(1, intParam(params, "pageNum", 1));
                List<JsonObject> newestFirst = new ArrayList<>(account.pushes);
                java.util.Collections.reverse(newestFirst);
                int from = Math.min((pageNum - 1) * PAGE_SIZE, newestFirst.size());
                int to = Math.min(from + PAGE_SIZE, newestFirst.size());
                JsonArray list = new JsonArray();
                for (JsonObject p : newestFirst.subList(from, to)) list.add(p);
                JsonObject page = new JsonObject();
                page.addProperty("pageNum", pageNum);
                page.addProperty("pageSize", PAGE_SIZE);
                page.addProperty("total", newestFirst.size());
                page.addProperty("isLastPage", to >= newestFirst.size());
                page.add("list", list);
                return ok(page);
            }
            case "get_imgtext": {
                JsonObject msg = imgTexts.get(intParam(params, "id", -1));
                if (msg == null) return fail(404, "no such article");
                JsonArray list = new JsonArray();
                list.add(msg);
                return ok(list);
            }
            case "confirm_has_received":
                return ok(null);
            default:
                return fail(404, "unknown api/mx/" + path);
        }
    }

    private static int intParam(Map<String, String> params, String name, int def) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (Exception e) {
            return def;
        }
    }

    static String ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("msg", "ok");
        o.add("data", GSON.toJsonTree(data));
        return GSON.toJson(o);
    }

    static String fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return GSON.toJson(o);
    }
}
