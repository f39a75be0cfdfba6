/*
 * Carries the result of a request to join a team. The constructor sets the result type, team id,
 * error code and message in one step, and the setters allow later changes.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.type.ResultType;

/**
 * 申请加入群组事件
 */
public class ApplyTeamEvent {
    private ResultType resultType;  // 申请加群的结果
    private String teamId;  // 提交申请的群组ID
    private String errCode;  // 错误码
    private String errMsg;  // 错误描述

    /**
     * Arguments come in the order result, team id, error code, error message. All three trailing
     * ones are Strings, so the compiler cannot catch them being swapped.
     */
    public ApplyTeamEvent(ResultType resultType, String teamId, String errCode, String errMsg) {
        this.resultType = resultType;
        this.teamId = teamId;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public ResultType getResultType() {
        return resultType;
    }

    public void setResultType(ResultType resultType) {
        this.resultType = resultType;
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

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
