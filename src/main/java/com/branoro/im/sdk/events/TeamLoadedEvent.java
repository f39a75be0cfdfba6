/*
 * Holds the list of loaded teams. It is null until setTeamInfos stores the caller's list.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.TeamInfo;

import java.util.List;

/**
 * 群组加载完成事件
 */
public class TeamLoadedEvent {
    private List<TeamInfo> teamInfos;

    public List<TeamInfo> getTeamInfos() {
        return teamInfos;
    }

    public void setTeamInfos(List<TeamInfo> teamInfos) {
        this.teamInfos = teamInfos;
    }
}
