/*
 * Request that changes a team's avatar: the constructor fixes sid team and cid update_team_head
 * and takes an sq from SqManager, and Build attaches an UpdateTeamHead payload of team id, from,
 * headinfo and fApp.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;

//修改群头像请求对象
public class UpdateTeamHeadReq extends BaseInfo<UpdateTeamHeadReq.UpdateTeamHead> {
    public static final String SID = "team";
    public static final String CID = "update_team_head";

    public UpdateTeamHeadReq() {
        setCid(CID);
        setSid(SID);
        // Drawing the sq in the constructor means every Build call yields a request with its own
        // generateSq result.
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static UpdateTeamHeadReq Build(UpdateTeamHead data){
        UpdateTeamHeadReq req = new UpdateTeamHeadReq();
        req.setData(data);
        return req;
    }

    public static class UpdateTeamHead{
        private String id;
        private String from;
        /**
         * headinfo is a plain string; this class neither checks nor transforms it.
         */
        private String headinfo;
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

        public String getHeadinfo() {
            return headinfo;
        }

        public void setHeadinfo(String headinfo) {
            this.headinfo = headinfo;
        }

        public String getfApp() {
            return fApp;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
