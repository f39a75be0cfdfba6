/*
 * Carries the result of fetching a team's bulletins: a result type, an error code and message, the
 * team id, one bulletin and a total count, all set through setters.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.BulletinInfo;
import com.branoro.im.sdk.type.ResultType;

/**
 * 获取群公告事件
 */
public class GetTeamBulletinEvent {

    private String errCode;
    private String errMsg;
    private BulletinInfo bulletinInfo; // 公告信息
    private String teamId;  // 群组ID
    /**
     * Defaults to 0 until setTotalCounts runs. It holds the overall count, while bulletinInfo
     * holds a single bulletin.
     */
    private int totalCounts;  // 公告信息总数
    /**
     * Outcome of the fetch, kept apart from the error code and message, which are plain Strings.
     */
    private ResultType result;

    public ResultType getResult() {
        return result;
    }

    public void setResult(ResultType result) {
        this.result = result;
    }

    public BulletinInfo getBulletinInfo() {
        return bulletinInfo;
    }

    public void setBulletinInfo(BulletinInfo bulletinInfo) {
        this.bulletinInfo = bulletinInfo;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public int getTotalCounts() {
        return totalCounts;
    }

    public void setTotalCounts(int totalCounts) {
        this.totalCounts = totalCounts;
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
