// Stand-in for the product's red-packet server (luckymoney LMRxRestClient):
// nonces, signed form requests, packing with the amount and count limits, grabbing and
// opening (random split for Lucky, equal for Common and Direct), details, thank-you notes, send
// records, and per-year history and totals. Codes as the app's SignedRestManager lists them:
// 1 ok, 2 failed, 4 bad parameter, 10/13 all taken, 11 grabbed, 12 grabbed before, 14 opened,
// 15 opened before, 16 not for you, 17 expired, 20 amount format, 21 count, 22 too little money,
// 23 too much money, 31 unpaid. Payment is the wallet's, and the wallet's stand-in answers every
// payment unpaid: a packet never paid is not opened, listed among the sent ones nor counted.
package com.branoro.stub.modules;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class LuckyMoneyEndpoints {

    public static final long NONCE_TTL = 60 * 60 * 1000L;
    public static final long PACKET_TTL = 24 * 60 * 60 * 1000L;

    final String appKey;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /** nonce -> issue time */
    final Map<String, Long> nonces = new LinkedHashMap<>();
    final Map<Integer, Packet> packets = new LinkedHashMap<>();
    private int nextRid = 1;
    private int nextSendRecord = 1;

    public static final class Open {
        public final String jid;
        public final BigDecimal amount;
        public final long time;
        public String message;

        Open(String jid, BigDecimal amount, long time) {
            this.jid = jid;
            this.amount = amount;
            this.time = time;
        }
    }

    public static final class Packet {
        public final int rid;
        public final String jid;
        public final int type;
        public final String message;
        public final int quantity;
        public final BigDecimal total;
        public final String receivedId;
        public final String receivedIds;
        public final long created;
        public volatile boolean paid;
        final List<BigDecimal> shares = new ArrayList<>();
        public final List<String> grabbed = new ArrayList<>();
        public final List<Open> opens = new ArrayList<>();

        Packet(int rid, String jid, int type, String message, int quantity, BigDecimal total, String receivedId, String receivedIds, long created) {
            this.rid = rid;
            this.jid = jid;
            this.type = type;
            this.message = message;
            this.quantity = quantity;
            this.total = total;
            this.receivedId = receivedId;
            this.receivedIds = receivedIds;
            this.created = created;
        }
    }

    public LuckyMoneyEndpoints(String appKey) {
        this.appKey = appKey;
    }

    public synchronized Packet packet(int rid) {
        return packets.get(rid);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signature SignedRestManager makes: MD5 of "k=v&..." (non-empty values, key order) + "appKey=..&nonce=..", upper case. */
    public static String sign(TreeMap<String, String> params, String appKey, String nonce) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("appKey=").append(appKey).append("&nonce=").append(nonce);
        return md5(sb.toString()).toUpperCase();
    }

    private String reply(int code, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", code == 1 || code == 11 || code == 14 ? "成功" : "失败");
        if (data != null) o.add("data", gson.toJsonTree(data));
        return o.toString();
    }

    synchronized String handle(ModuleRequest r, String op) {
        long now = System.currentTimeMillis();
        if (op.equals("getNonce")) {
            String nonce = UUID.randomUUID().toString().replace("-", "");
            nonces.put(nonce, now);
            return reply(1, nonce);
        }
        String nonce = r.header("nonce");
        Long issued = nonce == null ? null : nonces.get(nonce);
        if (!appKey.equals(r.header("appKey")) || issued == null || now - issued > NONCE_TTL
                || !sign(r.params, appKey, nonce).equals(r.header("sign"))) {
            return reply(4, null);
        }
        switch (op) {
            case "packRedEnvelope": return pack(r, now);
            case "robRedEnvelope": return rob(r, now);
            case "splitRedEnvelope": return split(r, now);
            case "getRedEnvelope": return detail(r);
            case "sendRedEnvelope": return send(r);
            case "saveMessage": return saveMessage(r);
            case "getRedEnvelopeByJid": return sentList(r);
            case "getRedEnvelopeByReceivedId": return receivedList(r);
            case "getRedEnvelopeStatisticalByJid": return sentTotals(r);
            case "getRedEnvelopeStatisticalByReceivedId": return receivedTotals(r);
            default: return reply(2, null);
        }
    }

    /**
     * The create screen's limits: amounts in yuan with at most two decimals; 1 to 1000 shares;
     * Lucky: the total, each share 0.01 to 200 on average; Common: per share at most 200; Direct:
     * per share at most 1000; the whole packet at most 10000.
     */
    public static int checkLimits(int type, int quantity, BigDecimal total) {
        if (total == null || total.scale() > 2 && total.stripTrailingZeros().scale() > 2) return 20;
        if (quantity < 1 || quantity > 1000) return 21;
        BigDecimal avg = total.divide(new BigDecimal(quantity), 10, RoundingMode.HALF_UP);
        if (avg.compareTo(new BigDecimal("0.01")) < 0) return 22;
        BigDecimal perShareMax = new BigDecimal(type == 3 ? 1000 : 200);
        if (avg.compareTo(perShareMax) > 0) return 23;
        if (total.compareTo(new BigDecimal(10000)) > 0) return 23;
        return 1;
    }

    private String pack(ModuleRequest r, long now) {
        int type = r.intParam("type", 0);
        int quantity = r.intParam("quantity", 0);
        BigDecimal total;
        try {
            total = new BigDecimal(r.param("total_amount"));
        } catch (Exception e) {
            return reply(20, null);
        }
        if (type < 1 || type > 3 || r.param("jid") == null) return reply(4, null);
        String receivedIds = r.param("received_ids");
        if (type == 3 && (receivedIds == null || receivedIds.split(",").length != quantity)) return reply(21, null);
        int code = checkLimits(type, quantity, total);
        if (code != 1) return reply(code, null);
        Packet p = new Packet(nextRid++, r.param("jid"), type, r.param("message"), quantity, total,
                r.param("received_id"), receivedIds, now);
        p.shares.addAll(type == 1 ? randomShares(total, quantity) : equalShares(total, quantity));
        packets.put(p.rid, p);
        return reply(1, item(p, null, 0, 0));
    }

    /** Lucky split: every share at least 0.01, the shares add up to the total. */
    List<BigDecimal> randomShares(BigDecimal total, int quantity) {
        List<BigDecimal> shares = new ArrayList<>();
        long cents = total.movePointRight(2).longValue();
        long left = cents;
        for (int i = quantity; i > 1; i--) {
            long max = (left - i) * 2 / i;
            long share = 1 + (max > 0 ? (long) (random.nextDouble() * max) : 0);
            share = Math.min(share, left - (i - 1));
            shares.add(new BigDecimal(share).movePointLeft(2));
            left -= share;
        }
        shares.add(new BigDecimal(left).movePointLeft(2));
        return shares;
    }

    static List<BigDecimal> equalShares(BigDecimal total, int quantity) {
        List<BigDecimal> shares = new ArrayList<>();
        BigDecimal each = total.divide(new BigDecimal(quantity), 2, RoundingMode.DOWN);
        for (int i = 0; i < quantity; i++) shares.add(each);
        return shares;
    }

    private boolean expired(Packet p, long now) {
        return now - p.created > PACKET_TTL;
    }

    private boolean allowed(Packet p, String jid) {
        if (p.type != 3) return true;
        for (String id : p.receivedIds.split(",")) if (id.trim().equals(jid)) return true;
        return false;
    }

    private String rob(ModuleRequest r, long now) {
        Packet p = packets.get(r.intParam("rid", -1));
        String jid = r.param("jid");
        if (p == null || jid == null) return reply(4, null);
        if (!p.paid) return reply(31, null);
        if (expired(p, now)) return reply(17, null);
        if (!allowed(p, jid)) return reply(16, null);
        if (p.grabbed.contains(jid)) return reply(12, null);
        if (p.grabbed.size() >= p.quantity) return reply(10, null);
        p.grabbed.add(jid);
        return reply(11, null);
    }

    private String split(ModuleRequest r, long now) {
        Packet p = packets.get(r.intParam("rid", -1));
        String jid = r.param("jid");
        if (p == null || jid == null) return reply(4, null);
        for (Open o : p.opens) if (o.jid.equals(jid)) return reply(15, null);
        if (!p.grabbed.contains(jid)) return reply(p.opens.size() >= p.quantity ? 13 : 12, null);
        if (expired(p, now)) return reply(17, null);
        if (p.opens.size() >= p.quantity) return reply(13, null);
        Open o = new Open(jid, p.shares.get(p.opens.size()), now);
        p.opens.add(o);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("jid", p.jid);
        data.put("amount", o.amount);
        return reply(14, data);
    }

    private Open best(Packet p) {
        Open best = null;
        if (p.opens.size() == p.quantity) {
            for (Open o : p.opens) if (best == null || o.amount.compareTo(best.amount) > 0) best = o;
        }
        return best;
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    private BigDecimal opened(Packet p) {
        BigDecimal s = BigDecimal.ZERO;
        for (Open o : p.opens) s = s.add(o.amount);
        return s;
    }

    /** A ReceivedItem; with page set, the page of openings; viewer's own share in mySplitAmount. */
    Map<String, Object> item(Packet p, String viewer, int pageIndex, int pageSize) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("rid", p.rid);
        m.put("jid", p.jid);
        m.put("type", p.type);
        m.put("message", p.message);
        m.put("quantity", p.quantity);
        m.put("receivedCount", p.opens.size());
        m.put("totalAmount", p.total);
        m.put("unitAmount", p.type == 1 ? p.total : p.shares.get(0));
        m.put("splitAmount", opened(p));
        m.put("splitOver", p.opens.size() >= p.quantity);
        m.put("createTime", time(p.created));
        m.put("expiredTime", time(p.created + PACKET_TTL));
        m.put("sendee", p.receivedIds == null ? "" : p.receivedIds);
        m.put("receivedId", p.receivedId);
        long duration = 0;
        BigDecimal mine = BigDecimal.ZERO;
        for (Open o : p.opens) {
            duration = Math.max(duration, o.time - p.created);
            if (o.jid.equals(viewer)) mine = o.amount;
        }
        m.put("duration", duration / 1000);
        m.put("mySplitAmount", mine);
        if (pageSize > 0) {
            Open best = best(p);
            List<Map<String, Object>> list = new ArrayList<>();
            int from = (pageIndex - 1) * pageSize;
            for (int i = from; i < Math.min(p.opens.size(), from + pageSize); i++) {
                Open o = p.opens.get(i);
                Map<String, Object> rec = new LinkedHashMap<>();
                rec.put("jid", o.jid);
                rec.put("amount", o.amount);
                rec.put("openTime", time(o.time));
                rec.put("message", o.message);
                rec.put("bestLuck", o == best);
                list.add(rec);
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("hasNextPage", from + pageSize < p.opens.size());
            page.put("list", list);
            m.put("redEnvelopeDtls", page);
        }
        return m;
    }

    private String detail(ModuleRequest r) {
        Packet p = packets.get(r.intParam("rid", -1));
        if (p == null) return reply(4, null);
        return reply(1, item(p, r.param("jid"), Math.max(1, r.intParam("dtlPageIndex", 1)), Math.max(1, r.intParam("dtlPageSize", 10))));
    }

    private String send(ModuleRequest r) {
        Packet p = packets.get(r.intParam("rid", -1));
        if (p == null) return reply(4, null);
        if (p.opens.size() >= p.quantity) return reply(40001, null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("sendRecordId", nextSendRecord++);
        return reply(1, data);
    }

    private String saveMessage(ModuleRequest r) {
        Packet p = packets.get(r.intParam("rid", -1));
        String msg = r.param("msg");
        if (p == null || msg == null || msg.length() > 30) return reply(4, null);
        for (Open o : p.opens) {
            if (o.jid.equals(r.param("jid"))) {
                o.message = msg;
                return reply(1, null);
            }
        }
        return reply(2, null);
    }

    private static boolean inYear(long t, String year) {
        return year == null || year.isEmpty() || new SimpleDateFormat("yyyy").format(new Date(t)).equals(year);
    }

    private String page(List<Map<String, Object>> all, ModuleRequest r) {
        int index = Math.max(1, r.intParam("pageIndex", 1));
        int size = Math.max(1, r.intParam("pageSize", 10));
        int from = (index - 1) * size;
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("hasNextPage", from + size < all.size());
        page.put("list", all.subList(Math.min(from, all.size()), Math.min(all.size(), from + size)));
        return reply(1, page);
    }

    private String sentList(ModuleRequest r) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Packet p : packets.values()) {
            if (p.jid.equals(r.param("jid")) && p.paid && inYear(p.created, r.param("year"))) all.add(0, item(p, null, 0, 0));
        }
        return page(all, r);
    }

    private String receivedList(ModuleRequest r) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Packet p : packets.values()) {
            for (Open o : p.opens) {
                if (o.jid.equals(r.param("jid")) && inYear(o.time, r.param("year"))) {
                    Map<String, Object> m = item(p, o.jid, 0, 0);
                    m.put("unitAmount", o.amount);
                    m.put("createTime", time(o.time));
                    all.add(0, m);
                }
            }
        }
        return page(all, r);
    }

    private String sentTotals(ModuleRequest r) {
        int count = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (Packet p : packets.values()) {
            if (p.jid.equals(r.param("jid")) && p.paid && inYear(p.created, r.param("year"))) {
                count++;
                sum = sum.add(p.total);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("quantity", count);
        data.put("totalAmount", sum);
        return reply(1, data);
    }

    private String receivedTotals(ModuleRequest r) {
        int count = 0;
        int best = 0;
        BigDecimal sum = BigDecimal.ZERO;
        for (Packet p : packets.values()) {
            Open b = best(p);
            for (Open o : p.opens) {
                if (o.jid.equals(r.param("jid")) && inYear(o.time, r.param("year"))) {
                    count++;
                    sum = sum.add(o.amount);
                    if (o == b && p.type == 1) best++;
                }
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("quantity", count);
        data.put("bestLuckQuantity", best);
        data.put("totalAmount", sum);
        return reply(1, data);
    }
}
