/*
 * Request rejecting an application to join a team: the constructor fixes sid team and cid
 * reject_team_apply and takes an sq from SqManager, and build attaches a RejectTeamApply payload
 * as the data.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;

//拒绝入群申请请求对象
public class RejectTeamApplyReq extends BaseInfo<RejectTeamApplyReq.RejectTeamApply> {
    public static final String SID = "team";
    public static final String CID = "reject_team_apply";

    public RejectTeamApplyReq() {
        setCid(CID);
        setSid(SID);
        // An sq is drawn on every construction, so each call to build produces a request with its
        // own generateSq result.
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static RejectTeamApplyReq build(RejectTeamApply data){
        RejectTeamApplyReq req = new RejectTeamApplyReq();
        req.setData(data);
        return req;
    }

    /**
     * All six fields are strings with no validation or default, so any field left unset stays null
     * in the payload.
     */
    public static class RejectTeamApply{
        private String id;
        private String from;
        private String to;
        private String ps;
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
