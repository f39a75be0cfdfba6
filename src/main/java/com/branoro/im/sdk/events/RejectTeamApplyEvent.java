/*
 * Reports a rejected team join request. It holds the result type, team id, requester id and
 * request id, plus an error code and message. One constructor sets them all, and setters can
 * change them.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.type.ResultType;

/**
 * 拒绝加入群事件
 */
public class RejectTeamApplyEvent {
    private ResultType resultType;
    private String teamId;  // 申请加群的群组ID
    private String from;    // 申请人ID
    private String applyId; // 申请命令ID
    private String errCode;  // 错误码
    private String errMsg;  // 错误描述

    /**
     * Parameters come in the order result, team, from, apply id, code, message, while the body
     * assigns applyId last. The order of assignments has no effect, since each writes its own
     * field.
     */
    public RejectTeamApplyEvent(ResultType resultType, String teamId, String from, String applyId, String errCode, String errMsg) {
        this.resultType = resultType;
        this.teamId = teamId;
        this.from = from;
        this.errCode = errCode;
        this.errMsg = errMsg;
        this.applyId = applyId;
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

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }
}
