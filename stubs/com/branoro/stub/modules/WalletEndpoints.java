// Stand-in for the wallet (a billing service; WalletNewClient and WalletNewBean): the sign server
// (base_new_wallet_wss) RSA-signs an MD5 (POST rsa/sign md5 -> {msg}); the wallet
// (base_new_wallet, and base_new_mxwallet alike) gives a login token for signed parameters
// (POST auth/token.htm -> {token} or {result_code, result_msg}), serves the wallet page for that
// token (POST auth/req.htm) and the payment pages (hongbao/payPwd.htm, mxCard/mxCardPay.htm). No
// money moves here: every payment page answers unpaid, through the page's call of the app's
// MideaWalletPlugin payResult (var payResult in the page's script).
package com.branoro.stub.modules;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WalletEndpoints {

    /** What every payment answers: unpaid (the red-packet server's code 31). */
    public static final String UNPAID = "{\"result\":\"31\",\"retinfo\":\"unpaid\"}";

    private final KeyPair keys;
    /** token -> login name */
    final Map<String, String> tokens = new ConcurrentHashMap<>();

    public WalletEndpoints() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** op: the path below the wallet's base URL, e.g. "rsa/sign" or "auth/token.htm". Returns the reply body. */
    String handle(ModuleRequest r, String op) {
        switch (op) {
            case "rsa/sign":
                return json("msg", r.param("md5") == null ? "" : sign(r.param("md5")));
            case "auth/token.htm":
                return token(r);
            case "auth/req.htm":
                return walletPage(r);
            case "hongbao/payPwd.htm":
                return payPage("Red packet", r.param("amount"));
            case "mxCard/mxCardPay.htm":
                return payPage("E-card", r.param("amount"));
            default:
                return null;
        }
    }

    static boolean isPage(String op) {
        return op.endsWith(".htm") && !op.equals("auth/token.htm");
    }

    private String sign(String md5) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initSign(keys.getPrivate());
            s.update(md5.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(s.sign());
        } catch (Exception e) {
            return "";
        }
    }

    private boolean verify(String md5, String signature) {
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(keys.getPublic());
            s.update(md5.getBytes(StandardCharsets.UTF_8));
            return s.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    /** The parameters as the app signs them: "k=v&..." in key order, empty values and sign left out, MD5 in hex. */
    static String md5Of(TreeMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (!e.getKey().equals("sign") && e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String token(ModuleRequest r) {
        String login = r.param("login_name");
        if (login == null || login.isEmpty() || !"wallet_auth_token".equals(r.param("service"))) {
            return "{\"token\":\"\",\"result_code\":\"PARAM_ERROR\",\"result_msg\":\"login_name and service required\"}";
        }
        String sign = r.param("sign");
        if (sign == null || !verify(md5Of(r.params), sign)) {
            return "{\"token\":\"\",\"result_code\":\"SIGN_ERROR\",\"result_msg\":\"bad signature\"}";
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, login);
        return "{\"token\":\"" + token + "\",\"result_code\":\"0000\",\"result_msg\":\"ok\"}";
    }

    private String walletPage(ModuleRequest r) {
        String login = r.param("token") == null ? null : tokens.get(r.param("token"));
        String sign = r.param("sign");
        if (login == null || !login.equals(r.param("login_name")) || sign == null || !verify(md5Of(r.params), sign)) {
            return page("Wallet", "<p>Login failed: open the wallet again.</p>");
        }
        return page("Wallet", "<p>" + escape(login) + "</p><p>Balance: 0.00</p>"
                + "<p>Payments are not available: this wallet answers every payment unpaid.</p>");
    }

    private String payPage(String what, String amountInCents) {
        String amount = "";
        try {
            amount = String.format("%.2f", Integer.parseInt(amountInCents) / 100.0);
        } catch (Exception ignored) {
            // no amount given
        }
        return page(what + " payment", "<p>Amount: " + amount + "</p><p>Unpaid</p>"
                + "<script>var payResult = " + UNPAID + ";\n"
                + "document.addEventListener('deviceready', function () {"
                + " cordova.exec(null, null, 'MideaWalletPlugin', 'payResult', [JSON.stringify(payResult)]); });</script>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String json(String key, String value) {
        return "{\"" + key + "\":\"" + value + "\"}";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
