// Stand-in helper for the feature-module and chat servers (ModulesStubServer, ChatStubServer): one HTTP request with
// its query and form parameters and headers, and the JSON reply.
package com.branoro.stub.modules;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;

public final class ModuleRequest {
    final HttpExchange exchange;
    /** path without leading slash, e.g. "lm/redEnvelope/getNonce" */
    public final String path;
    /** query and form parameters, key-sorted (the order the red-packet signature uses) */
    public final TreeMap<String, String> params = new TreeMap<>();
    /** the request body as sent */
    final byte[] body;

    public ModuleRequest(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        String p = exchange.getRequestURI().getPath();
        while (p.startsWith("/")) p = p.substring(1);
        path = p;
        parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void parse(String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            params.put(k, v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) != -1) out.write(b, 0, n);
        return out.toByteArray();
    }

    String param(String name) {
        return params.get(name);
    }

    int intParam(String name, int def) {
        try {
            return Integer.parseInt(params.get(name));
        } catch (Exception e) {
            return def;
        }
    }

    long longParam(String name, long def) {
        try {
            return Long.parseLong(params.get(name));
        } catch (Exception e) {
            return def;
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public void reply(int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public void json(String json) throws IOException {
        reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
