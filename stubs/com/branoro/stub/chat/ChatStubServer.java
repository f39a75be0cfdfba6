// Stand-in for the chat part's HTTP servers, one listener on this machine for the tests and the
// start command: the service-account server under "mxp/api/mx/" (R.string.base_mxp) and the team
// management server under "teammng/" (R.string.team_mng_url). The same endpoint objects can be
// mounted on another listener through handle(path, params).
package com.branoro.stub.chat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class ChatStubServer {
    public static final String HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 8095;

    public final ServiceNoEndpoints serviceNo = new ServiceNoEndpoints().seed();
    public final TeamMngEndpoints teamMng = new TeamMngEndpoints();
    private final HttpServer server;

    public ChatStubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String path = exchange.getRequestURI().getPath();
                    while (path.startsWith("/")) path = path.substring(1);
                    Map<String, String> params = new LinkedHashMap<>();
                    parse(exchange.getRequestURI().getRawQuery(), params);
                    String type = exchange.getRequestHeaders().getFirst("Content-Type");
                    byte[] body = readAll(exchange.getRequestBody());
                    if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                        parse(new String(body, StandardCharsets.UTF_8), params);
                    }
                    String json = ChatStubServer.this.handle(path, params);
                    reply(exchange, json == null ? 404 : 200, json == null ? "not found" : json);
                } catch (RuntimeException e) {
                    reply(exchange, 500, String.valueOf(e));
                } finally {
                    exchange.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Answers one request; path without a leading slash. Null when the path is not served here. */
    public String handle(String path, Map<String, String> params) {
        if (path.startsWith("mxp/api/mx/")) {
            return serviceNo.handle(path.substring("mxp/api/mx/".length()), params);
        }
        if (path.startsWith("teammng/")) {
            return teamMng.handle(path.substring("teammng/".length()), params);
        }
        return null;
    }

    public ChatStubServer start() {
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
        return "http://" + HOST + ":" + port() + "/" + path;
    }

    private static void parse(String raw, Map<String, String> params) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            params.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) != -1) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json;charset=UTF-8" : "text/plain");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
    }

    /** Runs the servers until killed: java ... ChatStubServer [port] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ChatStubServer s = new ChatStubServer(port).start();
        System.out.println("service-account and team-management servers on " + s.url(""));
        Thread.currentThread().join();
    }
}
