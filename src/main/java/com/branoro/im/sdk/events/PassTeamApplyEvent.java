/*
 * Reports the outcome of approving a team join request. It holds the result type, a from id and an
 * operator id, the team id and name, and an error code and message. A seven-argument constructor
 * fixes them all, and setters can change them.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.type.ResultType;

/**
 * 加群申请通过事件
 */
public class PassTeamApplyEvent {
    private ResultType resultType;  // 申请结果
    /**
     * Kept separate from operator; the class sets and returns the two independently.
     */
    private String from;
    private String operator;
    private String teamId;  // 操作的群组ID
    private String teamName;
    private String errCode;  // 错误码
    private String errMsg;  // 错误描述

    /**
     * After result, the six String arguments follow in the order from, operator, team id, team
     * name, code, message. The compiler cannot catch a swap among them.
     */
    public PassTeamApplyEvent(ResultType resultType, String from, String operator, String teamId, String teamName, String errCode, String errMsg) {
        this.resultType = resultType;
        this.from = from;
        this.operator = operator;
        this.teamId = teamId;
        this.teamName = teamName;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public void setResultType(ResultType resultType) {
        this.resultType = resultType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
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
