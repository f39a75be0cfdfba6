/*
 * Holds the outcome of fetching a team's details: the result type, an error code and message, and
 * the TeamInfo, each set through setters after default construction.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.ResultType;

/**
 * 获取群组信息事件
 */
public class GetTeamInfoEvent {
    private String errCode;
    private String errMsg;
    private TeamInfo teamInfo;  // 群组信息
    /**
     * Result of the fetch. The error strings next to it stay null unless they are set.
     */
    private ResultType result;

    public TeamInfo getTeamInfo() {
        return teamInfo;
    }

    public void setTeamInfo(TeamInfo teamInfo) {
        this.teamInfo = teamInfo;
    }

    public ResultType getResult() {
        return result;
    }

    public void setResult(ResultType result) {
        this.result = result;
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
