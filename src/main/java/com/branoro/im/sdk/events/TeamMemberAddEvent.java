/*
 * Carries a from id, a team id and name, and an app value for a member-add notice, all set through
 * setters.
 */
package com.branoro.im.sdk.events;

/**
 * 群组成员加入事件
 */
public class TeamMemberAddEvent {
    private String from;
    private String teamId;
    private String teamName;
    private String app;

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
    public String getfApp() {
        return app;
    }

    /**
     * The argument is stored in app, and the from field is left unchanged.
     */
    public void setfApp(String from) {
        this.app = from;
    }


}
