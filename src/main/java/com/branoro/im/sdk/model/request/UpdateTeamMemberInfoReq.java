/*
 * Plain bean pairing a team id with a Member record; it has no sid, cid or sq of its own, and both
 * fields stay null until set.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.model.Member;

//修改群成员信息 (team/updatememberinfo 的 data)
public class UpdateTeamMemberInfoReq {
    private String id;          //群id
    private Member memberinfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Member getMemberinfo() {
        return memberinfo;
    }

    public void setMemberinfo(Member memberinfo) {
        this.memberinfo = memberinfo;
    }
}
