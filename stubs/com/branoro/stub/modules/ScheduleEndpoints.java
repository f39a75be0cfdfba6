// Stand-in for the product's schedule server (schedule ScheduleRestClientNew):
// items and meetings per user with attendees, add / update / delete,
// the per-day list of a time window with repeat rules expanded (FREQ=DAILY / WEEKLY / MONTHLY),
// the full list, and calendar sharing (who I share with, who shares with me). A user sees their
// own items, the meetings they attend and the items of those who share with them. Code 0 is
// success, 1 failure.
package com.branoro.stub.modules;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ScheduleEndpoints {

    private final Gson gson = new Gson();
    private int nextId = 1;
    /** uid -> display name, for attendee cards and share lists */
    final Map<String, String> names = new LinkedHashMap<>();
    final Map<Integer, Item> items = new LinkedHashMap<>();
    /** owner -> users the owner shares the calendar with */
    final Map<String, Set<String>> shares = new LinkedHashMap<>();

    public static final class Item {
        public final int id;
        public final String userid;
        public String subject;
        public String description;
        public String location;
        public String starttime;
        public String endtime;
        public int isalldayevent;
        public String recurringrule;
        public int reminder;
        public List<String> attendees = new ArrayList<>();

        Item(int id, String userid) {
            this.id = id;
            this.userid = userid;
        }

        public int instancetype() {
            return attendees.isEmpty() ? 0 : 1;
        }
    }

    public synchronized void addUser(String uid, String name) {
        names.put(uid, name);
    }

    public synchronized Item item(int id) {
        return items.get(id);
    }

    static String ok(Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "成功");
        if (data != null) o.add("data", new Gson().toJsonTree(data));
        return o.toString();
    }

    static String fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        return o.toString();
    }

    static SimpleDateFormat full() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    static Date parse(String text) throws ParseException {
        return text.length() <= 16 ? new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text) : full().parse(text);
    }

    private void fill(Item item, JsonObject c) throws ParseException {
        item.subject = str(c, "subject");
        item.description = str(c, "description");
        item.location = str(c, "location");
        item.starttime = full().format(parse(str(c, "starttime")));
        item.endtime = full().format(parse(str(c, "endtime")));
        item.isalldayevent = c.has("isalldayevent") ? c.get("isalldayevent").getAsInt() : 0;
        item.recurringrule = str(c, "recurringrule");
        item.reminder = c.has("reminder") ? c.get("reminder").getAsInt() : -1;
        item.attendees = new ArrayList<>();
        if (c.has("attendees") && c.get("attendees").isJsonArray()) {
            for (JsonElement e : c.getAsJsonArray("attendees")) item.attendees.add(e.getAsString());
        }
        if (item.subject == null || item.subject.isEmpty()) throw new ParseException("subject", 0);
        if (parse(item.endtime).before(parse(item.starttime))) throw new ParseException("end before start", 0);
    }

    private static String str(JsonObject c, String k) {
        return c.has(k) && !c.get(k).isJsonNull() ? c.get(k).getAsString() : "";
    }

    /** What user uid sees: own items, meetings attended, items of those sharing with uid. */
    boolean visible(Item item, String uid) {
        if (item.userid.equals(uid) || item.attendees.contains(uid)) return true;
        Set<String> s = shares.get(item.userid);
        return s != null && s.contains(uid);
    }

    /**
     * Start days ("yyyy-MM-dd") on which an item occurs within [from, to): its own day, and for
     * a repeat rule every day / week / month after it.
     */
    public static List<String> occurrences(String starttime, String rule, long from, long to) throws ParseException {
        List<String> days = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTime(parse(starttime));
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int field = rule == null ? -1 : rule.contains("DAILY") ? Calendar.DAY_OF_MONTH
                : rule.contains("WEEKLY") ? Calendar.WEEK_OF_YEAR : rule.contains("MONTHLY") ? Calendar.MONTH : -1;
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        Calendar first = (Calendar) c.clone();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (int n = 0; c.getTimeInMillis() < to; n++) {
            if (c.getTimeInMillis() + 24L * 3600 * 1000 > from) {
                // a monthly item on the 31st skips the months without one
                if (field != Calendar.MONTH || c.get(Calendar.DAY_OF_MONTH) == dayOfMonth) days.add(day.format(c.getTime()));
            }
            if (field < 0) break;
            c = (Calendar) first.clone();
            c.add(field, n + 1);
        }
        return days;
    }

    private Map<String, Object> unit(Item i, String day) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("ucalendarid", i.id);
        u.put("userid", i.userid);
        u.put("subject", i.subject);
        u.put("starttime", day + i.starttime.substring(10));
        u.put("endtime", i.endtime);
        u.put("instancetype", i.instancetype());
        return u;
    }

    synchronized String handle(ModuleRequest r, String op) {
        String uid = r.param("userid");
        try {
            switch (op) {
                case "calendar/getUserCalendarList": {
                    long from = r.longParam("start", 0), to = r.longParam("end", 0);
                    TreeMap<String, List<Map<String, Object>>> byDay = new TreeMap<>();
                    for (Item i : items.values()) {
                        if (!visible(i, uid)) continue;
                        for (String d : occurrences(i.starttime, i.recurringrule, from, to)) {
                            if (!byDay.containsKey(d)) byDay.put(d, new ArrayList<Map<String, Object>>());
                            byDay.get(d).add(unit(i, d));
                        }
                    }
                    List<Map<String, Object>> calendars = new ArrayList<>();
                    for (Map.Entry<String, List<Map<String, Object>>> e : byDay.entrySet()) {
                        Map<String, Object> c = new LinkedHashMap<>();
                        c.put("date", e.getKey());
                        c.put("units", e.getValue());
                        calendars.add(c);
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("calendars", calendars);
                    return ok(data);
                }
                case "calendar/getUserAllCalendars": {
                    List<Map<String, Object>> calendars = new ArrayList<>();
                    for (Item i : items.values()) if (visible(i, uid)) calendars.add(unit(i, i.starttime.substring(0, 10)));
                    int page = Math.max(1, r.intParam("pageNo", 1)), size = Math.max(1, r.intParam("pageSize", 20));
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("calendars", calendars.subList(Math.min((page - 1) * size, calendars.size()), Math.min(calendars.size(), page * size)));
                    return ok(data);
                }
                case "calendar/getUserCalendar": {
                    Item i = items.get(r.intParam("ucalendarid", -1));
                    if (i == null) return fail("日程不存在");
                    Map<String, Object> d = new LinkedHashMap<>();
                    d.put("subject", i.subject);
                    d.put("description", i.description);
                    d.put("location", i.location);
                    d.put("starttime", i.starttime);
                    d.put("endtime", i.endtime);
                    d.put("isalldayevent", i.isalldayevent);
                    d.put("recurringrule", i.recurringrule);
                    d.put("reminder", i.reminder);
                    List<Map<String, Object>> attendees = new ArrayList<>();
                    attendees.add(attendee(i.userid, 1));
                    for (String a : i.attendees) attendees.add(attendee(a, 2));
                    d.put("attendees", attendees);
                    return ok(d);
                }
                case "calendar/deleteUserCalendar":
                    return items.remove(r.intParam("ucalendarid", -1)) != null ? ok(null) : fail("日程不存在");
                case "calendar/addUserCalendar": {
                    if (uid == null) return fail("参数错误");
                    Item i = new Item(nextId, uid);
                    fill(i, new JsonParser().parse(r.param("calendar")).getAsJsonObject());
                    items.put(nextId++, i);
                    return ok(null);
                }
                case "calendar/updateUserCalendar": {
                    Item i = items.get(r.intParam("ucalendarid", -1));
                    if (i == null) return fail("日程不存在");
                    Item changed = new Item(i.id, i.userid);
                    fill(changed, new JsonParser().parse(r.param("calendar")).getAsJsonObject());
                    items.put(i.id, changed);
                    return ok(null);
                }
                case "share/getMyShareUserList":
                case "share/getShareMeUserList": {
                    List<Map<String, Object>> list = new ArrayList<>();
                    if (op.endsWith("MyShareUserList")) {
                        Set<String> s = shares.get(uid);
                        if (s != null) for (String u : s) list.add(shareRow(u));
                    } else {
                        for (Map.Entry<String, Set<String>> e : shares.entrySet()) if (e.getValue().contains(uid)) list.add(shareRow(e.getKey()));
                    }
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("list", list);
                    return ok(data);
                }
                case "share/shareUser":
                case "share/cancelUserShare": {
                    String uids = r.param("uids");
                    if (uid == null || uids == null) return fail("参数错误");
                    if (!shares.containsKey(uid)) shares.put(uid, new LinkedHashSet<String>());
                    for (String u : uids.split(",")) {
                        if (u.isEmpty() || u.equals(uid)) continue;
                        if (op.endsWith("shareUser")) shares.get(uid).add(u); else shares.get(uid).remove(u);
                    }
                    return ok(null);
                }
                default:
                    return fail("unknown " + op);
            }
        } catch (ParseException | RuntimeException e) {
            return fail("参数错误: " + e.getMessage());
        }
    }

    private Map<String, Object> attendee(String uid, int role) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("attendeeid", uid);
        a.put("role", role);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", uid);
        user.put("cn", names.containsKey(uid) ? names.get(uid) : uid);
        a.put("userInfo", user);
        return a;
    }

    private Map<String, Object> shareRow(String uid) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ext", uid);
        m.put("subject", names.containsKey(uid) ? names.get(uid) : uid);
        m.put("label", "");
        return m;
    }
}
