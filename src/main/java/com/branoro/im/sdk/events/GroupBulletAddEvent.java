/*
 * Reports that a team bulletin was added: the sender, the team, the bulletin, the result type, and
 * an error code and message. One constructor fixes them all, and setters can change them.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.type.ResultType;

/**
 * 添加群组公告事件
 */
public class GroupBulletAddEvent {
    private String errCode;
    private String errMsg;
    private ResultType result;
    private String from;
    private String teamId;  // 群组ID
    private BulletinInfo info;  // 公告信息

    /**
     * Arguments run result, sender, team, bulletin, code, message, and the last two land in
     * errCode and errMsg. The explicit super() call is the same as the implicit one.
     */
    public GroupBulletAddEvent(ResultType result, String from, String teamId, BulletinInfo info, String code, String msg) {
        super();
        this.from = from;
        this.teamId = teamId;
        this.info = info;
        this.result = result;
        this.errCode = code;
        this.errMsg = msg;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }


    public BulletinInfo getInfo() {
        return info;
    }

    public void setInfo(BulletinInfo info) {
        this.info = info;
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
