// Stand-in for the push centre (base_im_push): "bind" takes Basic auth
// appKey:secret and a JSON body {alias, tags, android{token, model}}; a token binds the alias to
// this device kind, an empty one unbinds it. Replies {status, msg}, status 0 being success.
package com.branoro.stub.modules;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushEndpoints {

    /** One bind request as the centre took it. */
    public static final class Bind {
        public final String alias;
        public final String token;
        public final String model;
        /** the secret the caller signed with */
        public final String secret;

        Bind(String alias, String token, String model, String secret) {
            this.alias = alias;
            this.token = token;
            this.model = model;
            this.secret = secret;
        }
    }

    private final String appKey;
    private final List<Bind> binds = new CopyOnWriteArrayList<>();
    /** alias -> device kinds ("mi", "hw", "") it is bound on */
    private final Map<String, List<String>> bound = new ConcurrentHashMap<>();

    PushEndpoints(String appKey) {
        this.appKey = appKey;
    }

    /** The bind requests taken so far, oldest first. */
    public List<Bind> binds() {
        return new ArrayList<>(binds);
    }

    /** The device kinds the alias is bound on now. */
    public List<String> boundOn(String alias) {
        List<String> kinds = bound.get(alias);
        return kinds == null ? new ArrayList<String>() : new ArrayList<>(kinds);
    }

    String handle(ModuleRequest r, String op) {
        JsonObject reply = new JsonObject();
        String secret = secret(r.header("Authorization"));
        if (secret == null) {
            reply.addProperty("status", 401);
            reply.addProperty("msg", "unknown app key");
            return reply.toString();
        }
        if (!"bind".equals(op) || !"POST".equals(r.exchange.getRequestMethod())) {
            reply.addProperty("status", 404);
            reply.addProperty("msg", "no such operation");
            return reply.toString();
        }
        JsonObject body = new JsonParser().parse(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
        String alias = text(body, "alias");
        if (alias.isEmpty()) {
            reply.addProperty("status", 1);
            reply.addProperty("msg", "alias required");
            return reply.toString();
        }
        JsonObject android = body.has("android") && body.get("android").isJsonObject() ? body.getAsJsonObject("android") : new JsonObject();
        String token = text(android, "token");
        String model = text(android, "model");
        binds.add(new Bind(alias, token, model, secret));
        synchronized (bound) {
            List<String> kinds = bound.get(alias);
            if (kinds == null) {
                kinds = new CopyOnWriteArrayList<>();
                bound.put(alias, kinds);
            }
            kinds.remove(model);
            if (!token.isEmpty()) {
                kinds.add(model);
            }
        }
        reply.addProperty("status", 0);
        reply.addProperty("msg", "ok");
        return reply.toString();
    }

    /** The secret of a Basic appKey:secret header for this app, else null. */
    private String secret(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        if (colon < 0 || !pair.substring(0, colon).equals(appKey) || colon == pair.length() - 1) {
            return null;
        }
        return pair.substring(colon + 1);
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
