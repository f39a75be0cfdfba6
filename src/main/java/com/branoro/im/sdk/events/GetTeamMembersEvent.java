/*
 * Holds the outcome of fetching a team's members: a result type, the member list, and a code and
 * message pair, all set through setters.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.MemberList;
import com.branoro.im.sdk.type.ResultType;

/**
 * 获取群成员事件
 */
public class GetTeamMembersEvent {
    private ResultType result;
    private MemberList memberList;
    /**
     * Unlike the sibling events, the error pair here is named code and msg rather than errCode and
     * errMsg.
     */
    private String code;
    private String msg;

    public ResultType getResult() {
        return result;
    }

    public void setResult(ResultType result) {
        this.result = result;
    }

    public MemberList getMemberList() {
        return memberList;
    }

    public void setMemberList(MemberList memberList) {
        this.memberList = memberList;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
