/*
 * Builds the "team"/"apply_team" request with which a user asks to join a team. The ApplyTeam
 * payload is wrapped by Build, and the constructor assigns the cid, the sid and a new sequence
 * number.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;

// 申请加入团队请求对象
public class ApplyTeamReq  extends BaseInfo<ApplyTeamReq.ApplyTeam> {
    public static final String SID = "team";
    public static final String CID = "apply_team";

    /**
     * Each instance draws its own sequence number from SqManager when it is created.
     */
    public ApplyTeamReq() {
        setCid(CID);
        setSid(SID);
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static ApplyTeamReq Build(ApplyTeam data){
        ApplyTeamReq req = new ApplyTeamReq();
        req.setData(data);
        return req;
    }

    public static class ApplyTeam{
        private String id;          //团队id
        private String from;        //申请加入的人
        private String ps;          //附言
        /**
         * The app key that goes with the applicant in from.
         */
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

        public String getPs() {
            return ps;
        }

        public void setPs(String ps) {
            this.ps = ps;
        }

        public String getfApp() {
            return fApp;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
