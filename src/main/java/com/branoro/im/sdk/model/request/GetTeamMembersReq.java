/*
 * Request for a team's member list: the constructor fixes sid team and cid get_team_members and
 * takes an sq from the SqManager, and Build attaches a GetTeamMember payload as the data.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;

//获取群成员列表请求对象
public class GetTeamMembersReq extends BaseInfo<GetTeamMembersReq.GetTeamMember> {
    public static final String SID = "team";
    public static final String CID = "get_team_members";

    public GetTeamMembersReq() {
        setCid(CID);
        setSid(SID);
        // generateSq runs once per instance, so resending the same object repeats its sq; a null
        // from getManager would throw NullPointerException here.
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static GetTeamMembersReq Build(GetTeamMember data){
        GetTeamMembersReq req = new GetTeamMembersReq();
        req.setData(data);
        return req;
    }

    /**
     * Payload fields id, from, timetag and fApp are all strings and stay null until set.
     */
    public static class GetTeamMember{
        private String id;
        private String from;
        private String timetag;
        private String fApp;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTimeTag() {
            return timetag;
        }

        public void setTimeTag(String timetag) {
            this.timetag = timetag;
        }

        public String getfApp() {
            return fApp;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
