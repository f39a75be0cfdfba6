/*
 * Builds the "team"/"add_team_bulletin" request. The constructor fixes sid and cid and takes a new
 * sequence number, and build attaches an AddTeamBulletin payload naming the team id, the sender,
 * the bulletin and fApp.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;
import com.branoro.im.sdk.model.BulletinInfo;

//添加群公告请求对象
public class AddTeamBulletinReq extends BaseInfo<AddTeamBulletinReq.AddTeamBulletin> {
    public static final String SID = "team";
    public static final String CID = "add_team_bulletin";

    public AddTeamBulletinReq() {
        setCid(CID);
        setSid(SID);
        // Each new request takes its own sq from the SqManager that MIMClient returns, so the
        // number is fixed when the object is created, not when it is sent.
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    /**
     * Stores the payload as given, and a null data is kept without any check.
     */
    public static AddTeamBulletinReq build(AddTeamBulletin data){
        AddTeamBulletinReq req = new AddTeamBulletinReq();
        req.setData(data);
        return req;
    }

    public static class AddTeamBulletin{
        private String id;
        private String from;
        /**
         * The bulletin is a nested BulletinInfo object, not a string, so it carries its own fields
         * inside this payload.
         */
        private BulletinInfo team_bulletin;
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

        public BulletinInfo getTeam_bulletin() {
            return team_bulletin;
        }

        public void setTeam_bulletin(BulletinInfo team_bulletin) {
            this.team_bulletin = team_bulletin;
        }

        public String getfApp() {
            return fApp;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
