/*
 * Builds the "team"/"dismiss_team" request. The constructor fixes sid and cid and takes a new
 * sequence number from SqManager through MIMClient. build attaches a DismissTeam payload that
 * holds only the team id, the sender and fApp.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;

//解散群请求对象
public class DismissTeamReq extends BaseInfo<DismissTeamReq.DismissTeam> {
    public static final String SID = "team";
    public static final String CID = "dismiss_team";

    public DismissTeamReq() {
        setCid(CID);
        setSid(SID);
        // The sq is drawn once per constructed object, so building a request and then discarding
        // it still uses up a number.
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static DismissTeamReq build(DismissTeam data){
        DismissTeamReq req = new DismissTeamReq();
        req.setData(data);
        return req;
    }

    /**
     * The payload has three string fields and no checks, so an unset id or sender stays null.
     */
    public static class DismissTeam{
        private String id;
        private String from;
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

        public String getfApp() {
            return fApp;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
