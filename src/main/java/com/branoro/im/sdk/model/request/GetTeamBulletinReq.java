/*
 * Builds the "team"/"get_team_bulletin_list" request for one page of a group's bulletins. The
 * constructor fixes sid and cid and draws a sequence number. build attaches a GetTeamBulletin
 * payload with the team id, the sender, page number, page size and fApp.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;

//获取群公告列表请求对象
public class GetTeamBulletinReq extends BaseInfo<GetTeamBulletinReq.GetTeamBulletin> {
    public static final String SID = "team";
    public static final String CID = "get_team_bulletin_list";

    public GetTeamBulletinReq() {
        setCid(CID);
        setSid(SID);
        // The sq is taken from MIMClient's SqManager once, when the object is created.
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static GetTeamBulletinReq build(GetTeamBulletin data){
        GetTeamBulletinReq req = new GetTeamBulletinReq();
        req.setData(data);
        return req;
    }

    public static class GetTeamBulletin{
        private String id;
        private String from;
        /**
         * pageno and pagesize are primitive ints, so a payload whose setters were never called
         * holds 0 for both rather than null. Nothing here checks that they are positive.
         */
        private int pageno;
        private int pagesize;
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

        public int getPageno() {
            return pageno;
        }

        public void setPageno(int pageno) {
            this.pageno = pageno;
        }

        public int getPagesize() {
            return pagesize;
        }

        public void setPagesize(int pagesize) {
            this.pagesize = pagesize;
        }

        public String getfApp() {
            return fApp;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
