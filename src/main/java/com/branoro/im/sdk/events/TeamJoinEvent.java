/*
 * Wraps the TeamInfo of a team that was joined. It is passed at construction and can be replaced
 * through the setter.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.TeamInfo;

/**
 * 加入群事件
 */
public class TeamJoinEvent {
    private TeamInfo teamInfo;

    public TeamJoinEvent(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }

    public void setTeamInfo(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }
}
