/*
 * Announces that a team was dismissed, naming the operator, the team id and the team name. It is
 * built empty for the setters or in full by the constructor.
 */
package com.branoro.im.sdk.events;

/**
 * 解散群组事件
 */
public class GroupDismissEvent {
    private String from;    // 操作者id
    private String teamId;  // 解散的群组ID
    private String teamName;

    public GroupDismissEvent() {
        super();
    }

    /**
     * The order is operator, team id, team name, all plain Strings.
     */
    public GroupDismissEvent(String from, String teamId, String teamName) {
        super();
        this.from = from;
        this.teamId = teamId;
        this.teamName = teamName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }
}
