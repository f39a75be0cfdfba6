/*
 * Holder for the team list a get_teams reply carries; teamlist stays null when not filled, not an
 * empty list.
 */
package com.branoro.im.sdk.model.resp;

import com.branoro.im.sdk.model.TeamInfo;

import java.util.List;

/**
 * get_teams 的 data: {"teamlist":[...]}
 */
public class TeamResp {
    private List<TeamInfo> teamlist;

    public List<TeamInfo> getTeamlist() {
        return teamlist;
    }

    public void setTeamlist(List<TeamInfo> teamlist) {
        this.teamlist = teamlist;
    }
}
