/*
 * Builds the "team"/"pass_team_apply" request with which an administrator approves a join
 * application. The PassTeamApply payload names the team, the applicant (from, with fApp) and the
 * approving manager (to, with toApp). Unlike the other team request classes, the factory here is
 * the lower-case build.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;

//通过申请入群请求对象
public class PassTeamApplyReq extends BaseInfo<PassTeamApplyReq.PassTeamApply> {
    public static final String SID = "team";
    public static final String CID = "pass_team_apply";

    /**
     * Sets the routing fields and takes a fresh sequence number from SqManager on every
     * construction.
     */
    public PassTeamApplyReq() {
        setCid(CID);
        setSid(SID);
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    /**
     * Lower-case factory name, so callers cannot use the Build spelling used by the sibling
     * request classes.
     */
    public static PassTeamApplyReq build(PassTeamApply data){
        PassTeamApplyReq req = new PassTeamApplyReq();
        req.setData(data);
        return req;
    }

    public static class PassTeamApply{
        private String id;              //群id
        private String from;            //申请加入的人
        private String to;              //通过的管理者id
        private String ps;              //申请附言or理由
        /**
         * App keys that pair with from and to respectively, for cross-app approvals.
         */
        private String fApp;
        private String toApp;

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

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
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

        public String getToApp() {
            return toApp;
        }

        public void setToApp(String toApp) {
            this.toApp = toApp;
        }
    }
}
