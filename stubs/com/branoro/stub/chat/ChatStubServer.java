// Stand-in for the chat part's HTTP servers, one listener on this machine for the tests and the
// start command: the service-account server under "mxp/api/mx/" (R.string.base_mxp) and the team
// management server under "teammng/" (R.string.team_mng_url). The same endpoint objects can be
// mounted on another listener through handle(path, params).
package com.branoro.stub.chat;

import com.branoro.stub.modules.ModuleRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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
                    ModuleRequest r = new ModuleRequest(exchange);
                    String json = ChatStubServer.this.handle(r.path, r.params);
                    if (json == null) {
                        r.reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        r.json(json);
                    }
                } catch (RuntimeException e) {
                    byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(500, body.length);
                    exchange.getResponseBody().write(body);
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

    /** Runs the servers until killed: java ... ChatStubServer [port] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ChatStubServer s = new ChatStubServer(port).start();
        System.out.println("service-account and team-management servers on " + s.url(""));
        Thread.currentThread().join();
    }
}
