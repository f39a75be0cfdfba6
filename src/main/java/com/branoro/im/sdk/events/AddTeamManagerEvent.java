/*
 * Mutable holder for the outcome of adding team managers: the result type, an error code and
 * message, the team, the operator and the affected user ids, all filled through setters after
 * default construction.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.type.ResultType;

/**
 * 添加管理员事件
 */

public class AddTeamManagerEvent {
    private String errCode;  // 错误码
    private String errMsg;  // 错误描述
    private ResultType resultType;
    private String teamId;  // 群组ID
    private String from;  // 操作人ID
    /**
     * User ids the operation applies to. The setter stores the caller's array itself, so later
     * changes to that array show through getUids.
     */
    private String[] uids;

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

    public ResultType getResultType() {
        return resultType;
    }

    public void setResultType(ResultType resultType) {
        this.resultType = resultType;
    }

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
