// Stand-in for the product's platform server (the map.sdk REST API), its
// contact server (RxImRestClient) and its organisation package server, run on this machine by the
// tests and by the start command. Two HTTP listeners share one state: the map listener (base URL
// "http://127.0.0.1:<mapPort>/", the IM login's mapServer url) and the contact listener (base URL
// "http://127.0.0.1:<contactPort>", the base_im_contact_url setting: contacts/*, emp/*, group/*,
// roaming/*, phonearea/*, access/*, organization/*); the map listener answers over HTTPS on 443
// under /mam-api/ too (the login screen's base_im_url; key in test resources). Every call but the
// public ones must carry the accessToken header of a live session: sessions come from the IM login
// (onImLogin, the token the IM server issued) or from user/autologin with the secretKey. Result
// codes: 200 success, 30004 no or unknown token, 60004 token expired, 70008 secretKey unknown,
// 40001 bad request.
package com.branoro.stub.platform;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PlatformStubServer {

    public static final String HOST = "127.0.0.1";
    public static final int CODE_OK = 200;
    public static final int CODE_NO_TOKEN = 30004;
    public static final int CODE_TOKEN_EXPIRED = 60004;
    public static final int CODE_SECRET_KEY_EXPIRED = 70008;
    public static final int CODE_BAD_REQUEST = 40001;
    /** The key MapSDK.sign appends to the signed parameters. */
    static final String SIGN_KEY = "SIGN_KEY_PLACEHOLDER";
    static final int COMMENT_PAGE_SIZE = 10;

    final Gson gson = new Gson();
    final Directory directory = new Directory();
    private HttpServer mapServer;
    private HttpServer contactServer;
    private HttpsServer mamServer;
    private long tokenLifeMillis = 2 * 60 * 60 * 1000L;

    static final class Session {
        final String account;
        final String secretKey;
        volatile long expiresAt;

        Session(String account, String secretKey, long expiresAt) {
            this.account = account;
            this.secretKey = secretKey;
            this.expiresAt = expiresAt;
        }
    }

    /** accessToken -> session */
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** secretKey -> account */
    final Map<String, String> secretKeys = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicInteger autoLogins = new java.util.concurrent.atomic.AtomicInteger();

    // ------------------------------------------------------------------ catalogue state

    public static final class Module {
        public final String identifier;
        public String name;
        public String category;
        public String version;
        public String buildNo;
        public String summary = "";
        public String releaseNote = "";
        public String icon = "";
        /** 0 zipped H5 bundle, 1 foreign url, 2 Android app */
        public int modType;
        public String foreignUrl;
        public String androidPackage;
        public String taskCountUrl;
        /** on every workbench and not removable (displayType 1) */
        public boolean fixed;
        public boolean hidden;
        public boolean autoDownload;
        public boolean autoUpdate;
        /** While set, the bundle is not served (404), as when the file server lost it. */
        public volatile boolean bundleWithheld;
        public int seq;
        public String modified = now();
        /** file name -> content of the H5 bundle */
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        final List<String> snapshots = new ArrayList<>();
        byte[] bundle;

        Module(String identifier) {
            this.identifier = identifier;
        }

        String bundlePath() {
            return "download/module/" + identifier + "/" + version + ".zip";
        }
    }

    static final class Category {
        final String name;
        String alias;
        int seq;

        Category(String name) {
            this.name = name;
        }
    }

    static final class Comment {
        String account;
        String userName;
        String content;
        String time;
    }

    final Map<String, Category> categories = Collections.synchronizedMap(new LinkedHashMap<String, Category>());
    final Map<String, Module> modules = Collections.synchronizedMap(new LinkedHashMap<String, Module>());
    /** account -> identifiers the user put on the workbench, in his order */
    final Map<String, List<String>> favorites = new ConcurrentHashMap<>();
    /** identifier -> comments, newest first */
    final Map<String, List<Comment>> comments = new ConcurrentHashMap<>();
    /** identifier -> (account -> score) */
    final Map<String, Map<String, Integer>> scores = new ConcurrentHashMap<>();
    /** feedback received: account, content, time */
    final List<String[]> feedbacks = new CopyOnWriteArrayList<>();
    final List<String> feedbackTemplates = new CopyOnWriteArrayList<>();
    /** published app release: version, buildNo, releaseNote, forceUpdate, apk bytes */
    private String appVersion;
    private int appBuild;
    private String appReleaseNote;
    private boolean appForceUpdate;
    private byte[] appApk;
    private String appModified;
    final JsonObject mailConfig = new JsonObject();
    final JsonArray loginHrefs = new JsonArray();
    final JsonArray findMenus = new JsonArray();
    /** page ("startpage"/"homepage") -> media list {type, url, link} */
    final Map<String, JsonArray> adverts = new ConcurrentHashMap<>();
    /** path -> bytes of other served files (advert pictures) */
    final Map<String, byte[]> downloads = new ConcurrentHashMap<>();
    /** account -> favourites of my/favorite (id, mip, content, sourceName, favoriteTime, type) */
    final Map<String, List<JsonObject>> myFavorites = new ConcurrentHashMap<>();

    final ContactEndpoints contacts = new ContactEndpoints(this);

    public PlatformStubServer() {
        mailConfig.addProperty("emailType", "IMAP");
        mailConfig.addProperty("storeServer", HOST);
        mailConfig.addProperty("storePort", "3143");
        mailConfig.addProperty("storeConnectionSecurity", "NONE");
        mailConfig.addProperty("transportServer", HOST);
        mailConfig.addProperty("transportPort", "3025");
        mailConfig.addProperty("transportConnectionSecurity", "NONE");
    }

    // ------------------------------------------------------------------ set-up (tests, start command)

    public Directory getDirectory() {
        return directory;
    }

    /** Called for each IM login: the platform accepts the token and secretKey the IM server issued. */
    public void onImLogin(String account, String accessToken, String secretKey) {
        sessions.put(accessToken, new Session(account, secretKey, System.currentTimeMillis() + tokenLifeMillis));
        if (secretKey != null && !secretKey.isEmpty()) secretKeys.put(secretKey, account);
    }

    /** Issues a session as a login would and returns its accessToken (secretKey = token reversed). */
    public String login(String account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        onImLogin(account, token, new StringBuilder(token).reverse().toString());
        return token;
    }

    public String secretKeyOf(String accessToken) {
        Session s = sessions.get(accessToken);
        return s == null ? null : s.secretKey;
    }

    /** Makes a token expired at once (the next call with it gets 60004). */
    public void expireToken(String accessToken) {
        Session s = sessions.get(accessToken);
        if (s != null) s.expiresAt = 0;
    }

    /** Checks an account's password for user/pwdlogin (the IM server keeps the passwords). */
    public interface PasswordChecker {
        boolean check(String account, String password);
    }

    private volatile PasswordChecker passwordChecker;

    public void setPasswordChecker(PasswordChecker passwordChecker) {
        this.passwordChecker = passwordChecker;
    }

    /** How many user/autologin calls gave a new token. */
    public int getAutoLoginCount() {
        return autoLogins.get();
    }

    public void setTokenLifeMillis(long millis) {
        this.tokenLifeMillis = millis;
    }

    public void addCategory(String name, String alias, int seq) {
        Category c = new Category(name);
        c.alias = alias;
        c.seq = seq;
        categories.put(name, c);
    }

    /** Publishes (or republishes) an H5 module whose bundle holds the given files. */
    public Module publishModule(String identifier, String name, String category, String version, String buildNo,
                                Map<String, String> files) {
        Module m;
        synchronized (modules) {
            m = modules.get(identifier);
            if (m == null) {
                m = new Module(identifier);
                m.seq = modules.size() + 1;
                modules.put(identifier, m);
            }
        }
        m.name = name;
        m.category = category;
        m.version = version;
        m.buildNo = buildNo;
        m.modified = now();
        m.files.clear();
        if (files != null) {
            for (Map.Entry<String, String> f : files.entrySet()) m.files.put(f.getKey(), f.getValue().getBytes(StandardCharsets.UTF_8));
        }
        m.bundle = null;
        if (!categories.containsKey(category)) addCategory(category, category, categories.size() + 1);
        return m;
    }

    public void addSnapshot(String identifier, String path, byte[] picture) {
        Module m = modules.get(identifier);
        if (m != null) {
            m.snapshots.add(path);
            downloads.put(path, picture);
        }
    }

    public void publishApp(String version, int buildNo, String releaseNote, boolean forceUpdate, byte[] apk) {
        this.appVersion = version;
        this.appBuild = buildNo;
        this.appReleaseNote = releaseNote;
        this.appForceUpdate = forceUpdate;
        this.appApk = apk;
        this.appModified = now();
    }

    public void addFeedbackTemplate(String summary) {
        feedbackTemplates.add(summary);
    }

    /** The feedback received so far: {account, content, time}. */
    public List<String[]> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** The account's my/favorite entries as the server holds them, newest first. */
    public List<JsonObject> getMyFavorites(String account) {
        return new ArrayList<>(myFavoritesOf(account));
    }

    public void setMailConfig(String server, int imapPort, int smtpPort) {
        mailConfig.addProperty("storeServer", server);
        mailConfig.addProperty("storePort", String.valueOf(imapPort));
        mailConfig.addProperty("transportServer", server);
        mailConfig.addProperty("transportPort", String.valueOf(smtpPort));
    }

    public void addLoginHref(String name, String url, int position, int seq) {
        JsonObject o = new JsonObject();
        o.addProperty("hrefName", name);
        o.addProperty("hrefContent", url);
        o.addProperty("position", position);
        o.addProperty("seq", seq);
        loginHrefs.add(o);
    }

    public void addFindMenu(String group, String name, String nameEn, String url, int seq) {
        JsonObject o = new JsonObject();
        o.addProperty("findMenuGroup", group);
        o.addProperty("findMenuName", name);
        o.addProperty("findMenuNameEn", nameEn);
        o.addProperty("hrefContent", url);
        o.addProperty("seq", seq);
        findMenus.add(o);
    }

    /** Removes every discover menu (the discover tab lists nothing). */
    public void clearFindMenus() {
        while (findMenus.size() > 0) {
            findMenus.remove(0);
        }
    }

    /** Adds a picture advert (type 1) to "startpage" or "homepage", served under download/advert/. */
    public void addAdvert(String page, String fileName, byte[] picture, String link) {
        String path = "download/advert/" + fileName;
        downloads.put(path, picture);
        JsonObject media = new JsonObject();
        media.addProperty("type", 1);
        media.addProperty("url", path);
        media.addProperty("link", link);
        JsonArray list = adverts.get(page);
        if (list == null) {
            list = new JsonArray();
            adverts.put(page, list);
        }
        list.add(media);
    }

    /** Takes down the adverts of "startpage" or "homepage". */
    public void removeAdverts(String page) {
        adverts.remove(page);
    }

    /** A phone-number segment (e.g. "138001") and its area, for phonearea/getPhoneInfoByNumbers. */
    public void addPhoneArea(String prefix, String province, String city) {
        contacts.phoneAreas.put(prefix, new String[]{province, city});
    }

    /** An access rule of the user (access/getUserAccessList), e.g. CONTACT_DEPART_EXCLUDE for a dept code. */
    public void addAccessRule(String uid, String code, String deptCode, String value) {
        JsonObject rule = new JsonObject();
        rule.addProperty("code", code);
        rule.addProperty("deptCode", deptCode);
        rule.addProperty("value", value);
        JsonArray list = contacts.accessLists.get(uid);
        if (list == null) {
            list = new JsonArray();
            contacts.accessLists.put(uid, list);
        }
        list.add(rule);
    }

    /** A message of a session's history (roaming/*), as the IM server stored it. */
    public void addRoamingMessage(String sId, JsonObject message) {
        List<JsonObject> list = contacts.roaming.get(sId);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            contacts.roaming.put(sId, list);
        }
        list.add(message);
    }

    // ------------------------------------------------------------------ life cycle

    /** Starts both listeners; port 0 picks a free port (see getMapPort / getContactPort). */
    public void start(int mapPort, int contactPort) throws IOException {
        mapServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), mapPort), 50);
        mapServer.createContext("/", new Handler(false));
        mapServer.setExecutor(Executors.newCachedThreadPool());
        mapServer.start();
        contactServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), contactPort), 50);
        contactServer.createContext("/", new Handler(true));
        contactServer.setExecutor(Executors.newCachedThreadPool());
        contactServer.start();
        log("map server on " + getMapUrl() + ", contact server on " + getContactUrl());
        try { // the login screen asks https://<base_im_url>/mam-api/ (port 443: root, or a namespace's root)
            char[] pass = "platform".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(PlatformStubServer.class.getResourceAsStream("/platform-tls.p12"), pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            mamServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 443), 50);
            mamServer.setHttpsConfigurator(new HttpsConfigurator(tls));
            mamServer.createContext("/mam-api/", new Handler(false));
            mamServer.setExecutor(Executors.newCachedThreadPool());
            mamServer.start();
        } catch (Exception e) {
            mamServer = null;
            log("no map server on https://" + HOST + "/mam-api/: " + e);
        }
    }

    public void stop() {
        if (mapServer != null) mapServer.stop(0);
        if (contactServer != null) contactServer.stop(0);
        if (mamServer != null) mamServer.stop(0);
    }

    public int getMapPort() {
        return mapServer.getAddress().getPort();
    }

    public int getContactPort() {
        return contactServer.getAddress().getPort();
    }

    /** The map server URL the IM login hands out (ends with "/"). */
    public String getMapUrl() {
        return "http://" + HOST + ":" + getMapPort() + "/";
    }

    /** The value of base_im_contact_url: plain, no format specifiers, no trailing "/". */
    public String getContactUrl() {
        return "http://" + HOST + ":" + getContactPort();
    }

    private final class Handler implements HttpHandler {
        private final boolean contact;

        Handler(boolean contact) {
            this.contact = contact;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            HttpCall call = null;
            try {
                call = new HttpCall(exchange);
                if (contact) {
                    contacts.handle(call);
                } else {
                    handleMap(call);
                }
            } catch (Exception e) {
                log("error on " + exchange.getRequestURI() + ": " + e);
                if (call != null) {
                    call.bytes(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
                } else {
                    exchange.sendResponseHeaders(500, -1);
                    exchange.close();
                }
            }
        }
    }

    /**
     * The account of the call's accessToken, or null after answering 30004 / 60004.
     */
    String account(HttpCall call) throws IOException {
        String token = call.header("accessToken");
        Session s = token == null ? null : sessions.get(token);
        if (s == null) {
            call.result(CODE_NO_TOKEN, "not logged in", null);
            return null;
        }
        if (s.expiresAt < System.currentTimeMillis()) {
            call.result(CODE_TOKEN_EXPIRED, "accessToken expired", null);
            return null;
        }
        return s.account;
    }

    // ------------------------------------------------------------------ map endpoints

    private void handleMap(HttpCall call) throws Exception {
        String p = call.path;
        // public: bundle and picture downloads, login links, the catalogue without token
        if (p.startsWith("download/")) {
            download(call);
            return;
        }
        switch (p) {
            case "user/autologin":
                autoLogin(call);
                return;
            case "user/pwdlogin":
                pwdLogin(call);
                return;
            case "app/getLoginHref":
                call.result(CODE_OK, "success", loginHrefs);
                return;
            case "app/appWidgets":
                call.result(CODE_OK, "success", widgets(null));
                return;
            case "app/checkAppUpdate":
                call.result(CODE_OK, "success", checkUpdate());
                return;
            default:
                break;
        }
        String account = account(call);
        if (account == null) return;
        switch (p) {
            case "user/get": {
                JsonObject data = new JsonObject();
                data.add("userInfo", directory.userInfo(account));
                data.add("privileges", privileges(account));
                call.result(CODE_OK, "success", data);
                break;
            }
            case "user/logout":
                sessions.remove(call.header("accessToken"));
                call.result(CODE_OK, "success", null);
                break;
            case "app/widgets":
                call.result(CODE_OK, "success", widgets(account));
                break;
            case "app/widget/snapshot":
                snapshots(call);
                break;
            case "app/checkupdate":
                call.result(CODE_OK, "success", checkUpdate());
                break;
            case "app/advert/startpage":
                startPage(call);
                break;
            case "app/advert/homepage": {
                JsonObject page = new JsonObject();
                page.add("advertisement", advertisement("homepage"));
                call.result(CODE_OK, "success", page);
                break;
            }
            case "app/feedback/add": {
                String content = call.param("content");
                if (content == null || content.trim().isEmpty()) {
                    call.result(CODE_BAD_REQUEST, "content required", null);
                    break;
                }
                feedbacks.add(new String[]{account, content, now()});
                call.result(CODE_OK, "success", null);
                break;
            }
            case "app/feedback/template": {
                JsonArray list = new JsonArray();
                for (int i = 0; i < feedbackTemplates.size(); i++) {
                    JsonObject t = new JsonObject();
                    t.addProperty("id", String.valueOf(i + 1));
                    t.addProperty("summary", feedbackTemplates.get(i));
                    list.add(t);
                }
                call.result(CODE_OK, "success", list);
                break;
            }
            case "widget/comment/list":
                commentList(call);
                break;
            case "widget/comment/getCommentAndScore":
                commentAndScore(call);
                break;
            case "widget/commet/add":
            case "widget/comment/add":
                addComment(call, account);
                break;
            case "widget/score/add":
                addScore(call, account);
                break;
            case "custom/favorite/add":
            case "custom/favorite/remove":
            case "custom/favorite/sort":
                favorite(call, account, p.substring(p.lastIndexOf('/') + 1));
                break;
            case "sysconfig/getEmailConfig":
                call.result(CODE_OK, "success", mailConfig);
                break;
            case "app/getFindSetting": {
                JsonObject o = new JsonObject();
                o.add("findMenuList", findMenus);
                call.result(CODE_OK, "success", o);
                break;
            }
            case "my/favorite/add":
                myFavoriteAdd(call, account);
                break;
            case "my/favorite/list":
                myFavoriteList(call, account);
                break;
            case "my/favorite/del":
                myFavoriteDel(call, account);
                break;
            default:
                call.bytes(404, "text/plain", ("no such endpoint: " + p).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private JsonArray privileges(String account) {
        JsonArray roles = new JsonArray();
        roles.add("user");
        return roles;
    }

    /** user/autologin: a valid sign and a known secretKey give a new accessToken. */
    private void autoLogin(HttpCall call) throws IOException {
        Map<String, String> signed = new TreeMap<>();
        for (String k : call.params.keySet()) {
            if (!"sign".equals(k)) signed.put(k, call.param(k));
        }
        if (!sign(signed).equalsIgnoreCase(call.param("sign", ""))) {
            call.result(CODE_BAD_REQUEST, "bad sign", null);
            return;
        }
        String secretKey = call.param("secretKey");
        String account = secretKey == null ? null : secretKeys.get(secretKey);
        if (account == null) {
            call.result(CODE_SECRET_KEY_EXPIRED, "secretKey expired", null);
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(account, secretKey, System.currentTimeMillis() + tokenLifeMillis));
        autoLogins.incrementAndGet();
        JsonObject data = new JsonObject();
        data.addProperty("secretKey", secretKey);
        data.addProperty("accessToken", token);
        data.add("userInfo", directory.userInfo(account));
        data.add("privileges", privileges(account));
        call.result(CODE_OK, "success", data);
    }

    /** user/pwdlogin: a valid sign, and the password (DES with the appKey, as MapSDK sends it) of a known user. */
    private void pwdLogin(HttpCall call) throws Exception {
        Map<String, String> signed = new TreeMap<>();
        for (String k : call.params.keySet()) {
            if (!"sign".equals(k)) signed.put(k, call.param(k));
        }
        if (!sign(signed).equalsIgnoreCase(call.param("sign", ""))) {
            call.result(CODE_BAD_REQUEST, "bad sign", null);
            return;
        }
        String account = call.param("username", "");
        byte[] key = java.util.Arrays.copyOf(call.param("appKey", "").getBytes(StandardCharsets.UTF_8), 8);
        javax.crypto.Cipher des = javax.crypto.Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "DES"),
                new javax.crypto.spec.IvParameterSpec(key));
        String password = new String(des.doFinal(java.util.Base64.getMimeDecoder().decode(call.param("password", ""))),
                StandardCharsets.UTF_8);
        PasswordChecker checker = passwordChecker;
        if (checker == null || !checker.check(account, password)) {
            call.result(CODE_BAD_REQUEST, "wrong user name or password", null);
            return;
        }
        String token = login(account);
        JsonObject data = new JsonObject();
        data.addProperty("secretKey", secretKeyOf(token));
        data.addProperty("accessToken", token);
        data.add("userInfo", directory.userInfo(account));
        data.add("privileges", privileges(account));
        call.result(CODE_OK, "success", data);
    }

    /** The MD5 of "k=v&...&key=" + SIGN_KEY over the non-empty parameters in key order, as MapSDK.sign. */
    static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null || e.getValue().isEmpty()) continue;
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        sb.append("key=").append(SIGN_KEY);
        return md5(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The catalogue; with no account every module not fixed counts as off the workbench. */
    private JsonObject widgets(String account) {
        List<String> mine = account == null ? new ArrayList<String>() : favoritesOf(account);
        JsonArray cats = new JsonArray();
        synchronized (categories) {
            for (Category c : categories.values()) {
                JsonObject co = new JsonObject();
                co.addProperty("name", c.name);
                co.addProperty("alias", c.alias);
                co.addProperty("seq", c.seq);
                JsonArray mods = new JsonArray();
                synchronized (modules) {
                    for (Module m : modules.values()) {
                        if (!c.name.equals(m.category)) continue;
                        mods.add(module(m, mine));
                    }
                }
                co.add("modules", mods);
                cats.add(co);
            }
        }
        JsonObject o = new JsonObject();
        o.add("categories", cats);
        return o;
    }

    private JsonObject module(Module m, List<String> mine) {
        JsonObject o = new JsonObject();
        o.addProperty("identifier", m.identifier);
        o.addProperty("name", m.name);
        o.addProperty("alias", m.name);
        o.addProperty("bundle", m.modType == 0 ? m.bundlePath() : "");
        o.addProperty("icon", m.icon);
        o.addProperty("version", m.version);
        o.addProperty("buildNo", m.buildNo);
        o.addProperty("summary", m.summary);
        o.addProperty("releaseNote", m.releaseNote);
        o.addProperty("modifiedTime", m.modified);
        o.addProperty("size", m.modType == 0 ? bundle(m).length : 0);
        int index = mine.indexOf(m.identifier);
        // the user's order: the first of his list sorts first (queryForFavorite orders by seq descending)
        o.addProperty("seq", index >= 0 ? mine.size() - index : 0);
        o.addProperty("order", m.seq);
        o.addProperty("displayType", m.fixed ? 1 : index >= 0 ? 2 : 3);
        o.addProperty("modType", m.modType);
        o.addProperty("hidden", m.hidden);
        o.addProperty("autoDownload", m.autoDownload);
        o.addProperty("autoUpdate", m.autoUpdate);
        o.addProperty("platform", 1);
        o.addProperty("foreignUrl", m.foreignUrl);
        o.addProperty("androidPackage", m.androidPackage);
        o.addProperty("taskCountUrl", m.taskCountUrl);
        return o;
    }

    /** The account's workbench modules in its order (a copy). */
    public List<String> favoriteModules(String account) {
        return new ArrayList<>(favoritesOf(account));
    }

    /** Puts the modules on the account's workbench (after those already there). */
    public void addFavorites(String account, String... identifiers) {
        List<String> list = favoritesOf(account);
        for (String id : identifiers) if (!list.contains(id)) list.add(id);
    }

    List<String> favoritesOf(String account) {
        List<String> list = favorites.get(account);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            favorites.put(account, list);
        }
        return list;
    }

    private void favorite(HttpCall call, String account, String action) throws IOException {
        List<String> ids = call.params("modules");
        for (String id : ids) {
            if (!modules.containsKey(id)) {
                call.result(CODE_BAD_REQUEST, "no such module: " + id, null);
                return;
            }
        }
        List<String> list = favoritesOf(account);
        synchronized (list) {
            if ("add".equals(action)) {
                for (String id : ids) if (!list.contains(id)) list.add(id);
            } else if ("remove".equals(action)) {
                list.removeAll(ids);
            } else {
                List<String> sorted = new ArrayList<>(ids);
                for (String id : list) if (!sorted.contains(id)) sorted.add(id);
                list.clear();
                for (String id : sorted) if (!modules.get(id).fixed) list.add(id);
            }
        }
        call.result(CODE_OK, "success", null);
    }

    private void snapshots(HttpCall call) throws IOException {
        Module m = modules.get(call.param("identifier", ""));
        if (m == null) {
            call.result(CODE_BAD_REQUEST, "no such module", null);
            return;
        }
        JsonArray list = new JsonArray();
        for (String path : m.snapshots) {
            JsonObject o = new JsonObject();
            o.addProperty("snapshot", path);
            list.add(o);
        }
        call.result(CODE_OK, "success", list);
    }

    private JsonObject checkUpdate() {
        JsonObject o = new JsonObject();
        if (appVersion != null) {
            JsonObject v = new JsonObject();
            v.addProperty("identifier", "app");
            v.addProperty("version", appVersion);
            v.addProperty("buildNo", appBuild);
            v.addProperty("modifiedTime", appModified);
            v.addProperty("forceUpdate", appForceUpdate);
            v.addProperty("bundle", "download/app/" + appVersion + ".apk");
            v.addProperty("releaseNote", appReleaseNote);
            o.add("latestVersion", v);
        }
        return o;
    }

    private void startPage(HttpCall call) throws IOException {
        JsonObject page = new JsonObject();
        JsonArray medias = adverts.get("startpage");
        if (medias != null && medias.size() > 0) {
            page.add("current", advertisement("startpage"));
            if (medias.size() > 1) {
                JsonObject next = new JsonObject();
                JsonArray rest = new JsonArray();
                for (int i = 1; i < medias.size(); i++) rest.add(medias.get(i));
                next.addProperty("startTime", day(0));
                next.addProperty("endTime", day(30));
                next.add("medias", rest);
                page.add("next", next);
            }
        }
        call.result(CODE_OK, "success", page);
    }

    private JsonObject advertisement(String pageName) {
        JsonObject ad = new JsonObject();
        ad.addProperty("title", "homepage".equals(pageName) ? "Workbench news" : "Welcome");
        ad.addProperty("startTime", day(0));
        ad.addProperty("endTime", day(30));
        JsonArray medias = adverts.get(pageName);
        JsonArray list = new JsonArray();
        if (medias != null) {
            for (int i = 0; i < medias.size() && (i == 0 || "homepage".equals(pageName)); i++) {
                // the picture as a whole URL on this machine, as the app hands it to Glide
                JsonObject media = medias.get(i).getAsJsonObject().deepCopy();
                media.addProperty("url", getMapUrl() + media.get("url").getAsString());
                list.add(media);
            }
        }
        ad.add("medias", list);
        return ad;
    }

    private void download(HttpCall call) throws IOException {
        String p = call.path;
        byte[] body = null;
        String type = "application/octet-stream";
        if (p.startsWith("download/module/")) {
            String[] parts = p.split("/");
            Module m = parts.length == 4 ? modules.get(parts[2]) : null;
            if (m != null && !m.bundleWithheld && (m.version + ".zip").equals(parts[3])) {
                body = bundle(m);
                type = "application/zip";
            }
        } else if (p.startsWith("download/app/") && appApk != null && p.equals("download/app/" + appVersion + ".apk")) {
            body = appApk;
            type = "application/vnd.android.package-archive";
        } else {
            body = downloads.get(p);
        }
        if (body == null) {
            call.bytes(404, "text/plain", ("not found: " + p).getBytes(StandardCharsets.UTF_8), null);
            return;
        }
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Content-MD5", md5(body));
        call.bytes(200, type, body, headers);
    }

    static synchronized byte[] bundle(Module m) {
        if (m.bundle == null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(out);
                for (Map.Entry<String, byte[]> f : m.files.entrySet()) {
                    zip.putNextEntry(new ZipEntry(f.getKey()));
                    zip.write(f.getValue());
                    zip.closeEntry();
                }
                zip.close();
                m.bundle = out.toByteArray();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return m.bundle;
    }

    // ------------------------------------------------------------------ comments and scores

    private void commentList(HttpCall call) throws IOException {
        String id = call.param("identifier", "");
        if (!modules.containsKey(id)) {
            call.result(CODE_BAD_REQUEST, "no such module", null);
            return;
        }
        List<Comment> all = commentsOf(id);
        int pageNum = Math.max(1, call.intParam("pageNum", 1));
        int total = all.size();
        int pages = (total + COMMENT_PAGE_SIZE - 1) / COMMENT_PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = (pageNum - 1) * COMMENT_PAGE_SIZE; i < Math.min(total, pageNum * COMMENT_PAGE_SIZE); i++) {
            Comment c = all.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("comment", c.content);
            o.addProperty("modifiedUser", c.account);
            o.addProperty("modifiedUserName", c.userName);
            o.addProperty("modifiedTime", c.time);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("pages", pages);
        data.addProperty("total", total);
        data.add("list", list);
        call.result(CODE_OK, "success", data);
    }

    private void commentAndScore(HttpCall call) throws IOException {
        String id = call.param("identifier", "");
        if (!modules.containsKey(id)) {
            call.result(CODE_BAD_REQUEST, "no such module", null);
            return;
        }
        Map<String, Integer> s = scoresOf(id);
        int sum = 0;
        for (int v : s.values()) sum += v;
        JsonObject data = new JsonObject();
        data.addProperty("commentNum", commentsOf(id).size());
        data.addProperty("score", s.isEmpty() ? 0 : Math.round((float) sum / s.size()));
        call.result(CODE_OK, "success", data);
    }

    private void addComment(HttpCall call, String account) throws IOException {
        String id = call.param("identifier", "");
        String content = call.param("content");
        if (!modules.containsKey(id) || content == null || content.trim().isEmpty()) {
            call.result(CODE_BAD_REQUEST, "identifier and content required", null);
            return;
        }
        boolean hidden = Boolean.parseBoolean(call.param("hidden_name", "false"));
        Comment c = new Comment();
        c.account = hidden ? "" : account;
        Directory.Emp e = directory.emp(account);
        c.userName = hidden ? "***" : e != null ? e.cn : account;
        c.content = content;
        c.time = now();
        commentsOf(id).add(0, c);
        call.result(CODE_OK, "success", null);
    }

    private void addScore(HttpCall call, String account) throws IOException {
        String id = call.param("identifier", "");
        int score = call.intParam("score", -1);
        if (!modules.containsKey(id) || score < 1 || score > 5) {
            call.result(CODE_BAD_REQUEST, "identifier and a score of 1 to 5 required", null);
            return;
        }
        scoresOf(id).put(account, score);
        call.result(CODE_OK, "success", null);
    }

    private List<Comment> commentsOf(String id) {
        List<Comment> list = comments.get(id);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            comments.put(id, list);
        }
        return list;
    }

    private Map<String, Integer> scoresOf(String id) {
        Map<String, Integer> map = scores.get(id);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            scores.put(id, map);
        }
        return map;
    }

    // ------------------------------------------------------------------ my/favorite

    private List<JsonObject> myFavoritesOf(String account) {
        List<JsonObject> list = myFavorites.get(account);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            myFavorites.put(account, list);
        }
        return list;
    }

    private void myFavoriteAdd(HttpCall call, String account) throws IOException {
        String content = call.param("content");
        if (content == null) {
            call.result(CODE_BAD_REQUEST, "content required", null);
            return;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", UUID.randomUUID().toString());
        o.addProperty("mip", call.param("user_id", account));
        o.addProperty("mid", call.param("mid"));
        o.addProperty("type", call.param("favorite_type"));
        o.addProperty("content", content);
        o.addProperty("sourceName", call.param("source_name"));
        o.addProperty("favoriteTime", now());
        myFavoritesOf(account).add(0, o);
        call.result(CODE_OK, "success", null);
    }

    private void myFavoriteList(HttpCall call, String account) throws IOException {
        String type = call.param("type");
        JsonArray list = new JsonArray();
        for (JsonObject o : myFavoritesOf(account)) {
            if (type == null || type.isEmpty() || o.get("type").getAsString().startsWith(type)) list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        call.result(CODE_OK, "success", data);
    }

    private void myFavoriteDel(HttpCall call, String account) throws IOException {
        String id = call.param("id", "");
        for (JsonObject o : myFavoritesOf(account)) {
            if (id.equals(o.get("id").getAsString())) {
                myFavoritesOf(account).remove(o);
                call.result(CODE_OK, "success", null);
                return;
            }
        }
        call.result(CODE_BAD_REQUEST, "no such favorite", null);
    }

    // ------------------------------------------------------------------ helpers

    static String md5(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String day(int plusDays) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + plusDays * 24L * 3600 * 1000));
    }

    static void log(String s) {
        System.out.println("[platform-stub] " + s);
    }

    /**
     * Runs the stand-in with a small directory and catalogue: args mapPort contactPort (default
     * 8091 and 8092; 8092 is the port of the base_im_contact_url setting).
     */
    public static void main(String[] args) throws Exception {
        PlatformStubServer server = new PlatformStubServer();
        server.seed();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8091, args.length > 1 ? Integer.parseInt(args[1]) : 8092);
    }

    /** A small organisation and catalogue to start from (used by main). */
    public void seed() {
        directory.addDept("1", "Branoro", null, "01");
        directory.addDept("2", "Research", "1", "0101");
        directory.addDept("3", "Sales", "1", "0102");
        Directory.Emp a = directory.addEmp("alice", "Alice", "2");
        a.position = "Engineer";
        a.employeeNumber = "E001";
        a.gender = "女";
        Directory.Emp b = directory.addEmp("bob", "Bob", "3");
        b.position = "Sales Manager";
        b.employeeNumber = "E002";
        b.gender = "男";
        addCategory("office", "Office", 1);
        Map<String, String> files = new LinkedHashMap<>();
        files.put("index.html", "<html><body><h1>Notes</h1></body></html>");
        Module notes = publishModule("com.branoro.notes", "Notes", "office", "1.0.0", "1", files);
        notes.fixed = true;
        notes.summary = "Team notes";
        // the group's team-work page (opened from a group, not from the workbench)
        Map<String, String> tasks = new LinkedHashMap<>();
        tasks.put("index.html", "<html><body><h1>Team tasks</h1></body></html>");
        publishModule("com.branoro.msd.taskManagerNew", "Team tasks", "office", "1.0.0", "1", tasks).hidden = true;
        addFeedbackTemplate("The app is slow");
        addFeedbackTemplate("Something does not work");
        publishApp("1.0.0", 1, "First release", false, new byte[]{'P', 'K'});
    }
}
