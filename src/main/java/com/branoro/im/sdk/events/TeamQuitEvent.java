/*
 * Carries the team id, sender and team name of a quit notice as a mutable holder. TeamQuitFilter
 * builds one and posts it on the default EventBus when the current user has left a team.
 */
package com.branoro.im.sdk.events;

public class TeamQuitEvent {
    private String teamId;
    private String from;
    private String teamName;

    public TeamQuitEvent(String teamId, String from, String teamName){
        this.teamId = teamId;
        this.from = from;
        this.teamName = teamName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    /**
     * The getter and setter use team_id in their names but read and write the teamId field.
     */
    public String getTeam_id() {
        return teamId;
    }

    public void setTeam_id(String team_id) {
        teamId = team_id;
    }
}
