// Stand-in for the team (task) management server (TeamRestClient, base R.string.team_mng_url):
// POST team/createTeam with the form fields teamJson, membersJson and talkGroupId creates a task
// team for an IM group and answers {"code":200,"msg":"ok","teamId":...}. One task team per group.
package com.branoro.stub.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class TeamMngEndpoints {

    /** A created task team. */
    public static class TaskTeam {
        public final String teamId;
        public final String talkGroupId;
        public final JsonObject team;
        public final JsonArray members;

        TaskTeam(String teamId, String talkGroupId, JsonObject team, JsonArray members) {
            this.teamId = teamId;
            this.talkGroupId = talkGroupId;
            this.team = team;
            this.members = members;
        }
    }

    private final Map<String, TaskTeam> byGroup = new LinkedHashMap<>();
    private int next = 1;

    public synchronized TaskTeam teamOfGroup(String talkGroupId) {
        return byGroup.get(talkGroupId);
    }

    /** path: the part after the base URL, e.g. "team/createTeam". */
    public synchronized String handle(String path, Map<String, String> params) {
        if (!"team/createTeam".equals(path)) {
            return reply(404, "unknown " + path, null);
        }
        String group = params.get("talkGroupId");
        if (group == null || group.isEmpty()) {
            return reply(400, "talkGroupId missing", null);
        }
        TaskTeam existing = byGroup.get(group);
        if (existing != null) {
            return reply(200, "ok", existing.teamId);
        }
        JsonObject team;
        JsonArray members;
        try {
            team = new JsonParser().parse(params.get("teamJson") == null ? "{}" : params.get("teamJson")).getAsJsonObject();
            members = new JsonParser().parse(params.get("membersJson") == null ? "[]" : params.get("membersJson")).getAsJsonArray();
        } catch (RuntimeException e) {
            return reply(400, "bad teamJson or membersJson", null);
        }
        TaskTeam created = new TaskTeam("task" + (next++), group, team, members);
        byGroup.put(group, created);
        return reply(200, "ok", created.teamId);
    }

    private static String reply(int code, String msg, String teamId) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        if (teamId != null) o.addProperty("teamId", teamId);
        return o.toString();
    }
}
