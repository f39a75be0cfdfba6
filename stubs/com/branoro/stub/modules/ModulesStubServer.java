// Stand-in for the servers of the feature modules, one HTTP listener on
// this machine for the tests and the start command. Paths (the app's settings point here):
//   red packets  base_lm_url        = http://127.0.0.1:<port>/luckymoney/ -> luckymoney/redEnvelope/<op>
//   news         base_url           = http://127.0.0.1:<port>            -> /pre.do, the pictures /img/*
//                news_file_trans_url= http://127.0.0.1:<port>            -> /mas-api/proxy, its pages /mas-api/page
//   schedule     schedule_url       = http://127.0.0.1:<port>/schedule/  -> schedule/calendar/*, schedule/share/*
//   analytics    countly_url        = http://127.0.0.1:<port>/countly    -> countly/actions/sendmsg
//   push centre  base_im_push       = http://127.0.0.1:<port>/push/      -> push/bind
//   wallet       base_new_wallet_wss= http://127.0.0.1:<port>/wallet/ws/ -> wallet/ws/rsa/sign
//                base_new_wallet    = http://127.0.0.1:<port>/wallet/    -> wallet/auth/*, wallet/hongbao/*, wallet/mxCard/*
//                base_new_mxwallet  = http://127.0.0.1:<port>/mxwallet/  -> the same wallet
// State is kept in the endpoint objects for the life of the server.
package com.branoro.stub.modules;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class ModulesStubServer {

    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 8093;
    public static final String DEFAULT_APP_KEY = "branoroconnect01";

    public final LuckyMoneyEndpoints luckyMoney;
    public final NewsEndpoints news;
    public final ScheduleEndpoints schedule = new ScheduleEndpoints();
    public final CountlyEndpoints countly = new CountlyEndpoints();
    public final PushEndpoints push = new PushEndpoints(DEFAULT_APP_KEY);
    public final WalletEndpoints wallet = new WalletEndpoints();
    private final HttpServer server;

    public ModulesStubServer(int port, String lmAppKey) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        luckyMoney = new LuckyMoneyEndpoints(lmAppKey);
        news = new NewsEndpoints("http://" + HOST + ":" + server.getAddress().getPort());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(new ModuleRequest(exchange));
                } catch (RuntimeException e) {
                    byte[] b = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(500, b.length);
                    exchange.getResponseBody().write(b);
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public ModulesStubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://" + HOST + ":" + port() + path;
    }

    void dispatch(ModuleRequest r) throws IOException {
        String p = r.path;
        if (p.startsWith("luckymoney/redEnvelope/")) {
            r.json(luckyMoney.handle(r, p.substring("luckymoney/redEnvelope/".length())));
        } else if (p.equals("pre.do")) {
            r.json(news.pre(r));
        } else if (p.startsWith("img/") || p.equals("mas-api/page")) {
            boolean page = p.equals("mas-api/page");
            byte[] body = page ? news.pagePdf(r.param("fdId"), r.intParam("page", 0)) : news.picture("/" + p);
            if (body == null) {
                r.reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                r.reply(200, page ? "application/pdf" : "image/png", body);
            }
        } else if (p.startsWith("wallet/") || p.startsWith("mxwallet/")) {
            String op = p.substring(p.startsWith("wallet/ws/") ? "wallet/ws/".length() : p.indexOf('/') + 1);
            String body = wallet.handle(r, op);
            if (body == null) {
                r.reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                r.reply(200, WalletEndpoints.isPage(op) ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
                        body.getBytes(StandardCharsets.UTF_8));
            }
        } else if (p.equals("mas-api/proxy")) {
            Object body = news.proxy(r);
            if (body instanceof byte[]) {
                r.reply(200, "application/octet-stream", (byte[]) body);
            } else {
                r.json((String) body);
            }
        } else if (p.startsWith("schedule/")) {
            r.json(schedule.handle(r, p.substring("schedule/".length())));
        } else if (p.equals("countly/actions/sendmsg")) {
            r.json(countly.handle(r));
        } else if (p.startsWith("push/")) {
            r.json(push.handle(r, p.substring("push/".length())));
        } else {
            r.reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs the servers until killed: java ... ModulesStubServer [port] [lmAppKey] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String key = args.length > 1 ? args[1] : DEFAULT_APP_KEY;
        ModulesStubServer s = new ModulesStubServer(port, key).start();
        System.out.println("module servers on " + s.url("/"));
    }
}
