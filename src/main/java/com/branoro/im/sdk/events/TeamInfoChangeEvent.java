/*
 * Wraps the updated TeamInfo of a team. It is passed at construction and can be replaced through
 * the setter.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.TeamInfo;

/**
 * 群组信息变更事件
 */
public class TeamInfoChangeEvent {
    private TeamInfo teamInfo;

    public TeamInfoChangeEvent(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }

    public void setTeamInfo(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }
}
