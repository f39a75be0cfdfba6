/*
 * Builds the "team"/"create_team" request. A CreateTeam payload carries the TeamInfo describing
 * the new team, the initial members other than the creator, their app keys for cross-app
 * membership, and a postscript. Build wraps the payload into a request that already holds a new
 * sequence number.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;
import com.branoro.im.sdk.model.TeamInfo;

//创建团队请求对象
public class CreateTeamReq extends BaseInfo<CreateTeamReq.CreateTeam> {

    public static final String SID = "team";
    public static final String CID = "create_team";

    /**
     * The sequence number is fixed at construction, so a new request is needed for every send.
     */
    public CreateTeamReq() {
        setCid(CID);
        setSid(SID);
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static CreateTeamReq Build(CreateTeam createTeam){
        CreateTeamReq req = new CreateTeamReq();
        req.setData(createTeam);
        return req;
    }

    public static class CreateTeam{
        private String[] accounts;          //除创建者之外的团队成员
        private String ps;
        /**
         * The full TeamInfo object is embedded in the payload, including its database-mapped
         * fields.
         */
        private TeamInfo team;
        /**
         * Parallel to accounts for members from other apps; nothing here checks that the two
         * arrays have the same length.
         */
        private String[] account_appkeys;    //跨应用

        public CreateTeam() {
        }

        public String[] getAccounts() {
            return accounts;
        }

        public void setAccounts(String[] accounts) {
            this.accounts = accounts;
        }

        public String getPs() {
            return ps;
        }

        public void setPs(String ps) {
            this.ps = ps;
        }

        public TeamInfo getTeam() {
            return team;
        }

        public void setTeam(TeamInfo team) {
            this.team = team;
        }

        public String[] getAccount_appkeys() {
            return account_appkeys;
        }

        public void setAccount_appkeys(String[] account_appkeys) {
            this.account_appkeys = account_appkeys;
        }
    }

}
