/*
 * Names the team, the operator and the user ids removed from management, all set through setters.
 * Unlike the add event, it carries no result or error fields.
 */
package com.branoro.im.sdk.events;

/**
 * 移除群管理员事件
 */
public class RemoveTeamManagerEvent {
    private String teamId;  // 群组ID
    private String from;    // 操作人ID
    private String[] uids;

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String[] getUids() {
        return uids;
    }

    public void setUids(String[] uids) {
        this.uids = uids;
    }
}
