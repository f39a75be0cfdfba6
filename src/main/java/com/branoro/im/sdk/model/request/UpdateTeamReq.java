/*
 * Request that edits a team's details: the constructor fixes sid team and cid update_team with an
 * sq from SqManager, and build attaches an UpdateTeamInfo payload.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;
import com.branoro.im.sdk.model.TeamInfo;

//修改群信息请求对象
public class UpdateTeamReq extends BaseInfo<UpdateTeamReq.UpdateTeamInfo> {
    public static final String SID = "team";
    public static final String CID = "update_team";

    public UpdateTeamReq() {
        setCid(CID);
        setSid(SID);
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static UpdateTeamReq build(UpdateTeamInfo data){
        UpdateTeamReq req = new UpdateTeamReq();
        req.setData(data);
        return req;
    }

    /**
     * Unlike the other team payloads here it has no id field, only from, fApp and a TeamInfo, so
     * no separate team id is sent by this class.
     */
    public static class UpdateTeamInfo{
        private String from;
        private String fApp;
        private TeamInfo teaminfo;

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getfApp() {
            return fApp;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }

        public TeamInfo getTeamInfo() {
            return teaminfo;
        }

        /**
         * Stores the TeamInfo reference as given; a null leaves teaminfo null.
         */
        public void setTeamInfo(TeamInfo teaminfo) {
            this.teaminfo = teaminfo;
        }
    }
}
