/*
 * Builds the "team"/"get_teams" request for a user's group list. The constructor fixes sid and cid
 * and draws a sequence number. Build attaches a GetTeam payload holding the sender, a timetag and
 * an app key, with no team id.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;

//获取群列表请求对象
public class GetGroupListReq extends BaseInfo<GetGroupListReq.GetTeam> {
    public static final String SID = "team";
    public static final String CID = "get_teams";

    public GetGroupListReq() {
        setCid(CID);
        setSid(SID);
        // Each request object takes its own sq from MIMClient's SqManager at construction time.
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static GetGroupListReq Build(GetTeam data){
        GetGroupListReq req = new GetGroupListReq();
        req.setData(data);
        return req;
    }

    public static class GetTeam{
        private String from;
        /**
         * The timetag is kept as a string and passed through unchanged; nothing here interprets
         * it.
         */
        private String timetag;
        private String app_key;

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTimetag() {
            return timetag;
        }

        public void setTimetag(String timetag) {
            this.timetag = timetag;
        }

        public String getApp_key() {
            return app_key;
        }

        public void setApp_key(String app_key) {
            this.app_key = app_key;
        }
    }
}
