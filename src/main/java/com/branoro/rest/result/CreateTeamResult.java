package com.branoro.rest.result;

/**
 * Reply of the team-management server to team/createTeam: {"code": 200, "msg": "...",
 * "teamId": "..."}; teamId is the new task-management team.
 */
public class CreateTeamResult {

    private int code;
    private String msg;
    private String teamId;

    public boolean isSuccess() {
        return code == BaseImResult.CODE_SUCCESS;
    }

    public String getMsg() {
        return msg;
    }

    public String getTeamId() {
        return teamId;
    }
}
