/*
 * Builds the "team"/"add_team_members" request. Callers fill an AddTeamMember payload and wrap it
 * with Build, which creates the request and attaches the payload as data.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;

//添加群成员请求对象
public class AddTeamMembersReq extends BaseInfo<AddTeamMembersReq.AddTeamMember> {
    public static final String SID = "team";
    public static final String CID = "add_team_members";

    /**
     * Each construction takes a fresh sequence number from SqManager, so build a new request for
     * every send instead of reusing one. The call also requires MIMClient's SqManager to be
     * available at construction time.
     */
    public AddTeamMembersReq() {
        setCid(CID);
        setSid(SID);
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static AddTeamMembersReq Build(AddTeamMember data){
        AddTeamMembersReq req = new AddTeamMembersReq();
        req.setData(data);
        return req;
    }

    public static class AddTeamMember{
        private String id;                  //团队id
        /**
         * accounts and account_appkeys are separate arrays; for cross-app invites, callers
         * presumably keep them index-aligned, though nothing here enforces it.
         */
        private String[] accounts;          //被要求加入团队的用户
        private String from;                //操作添加的管理者
        private String ps;                  //附言
        /**
         * Carries the operator's app key alongside from.
         */
        private String fApp;
        private String[] account_appkeys;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String[] getAccounts() {
            return accounts;
        }

        public void setAccounts(String[] accounts) {
            this.accounts = accounts;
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

        public String[] getAccount_appkeys() {
            return account_appkeys;
        }

        public void setAccount_appkeys(String[] account_appkeys) {
            this.account_appkeys = account_appkeys;
        }

        public String getfApp() {
            return fApp;
        }

        public void setfApp(String fApp) {
            this.fApp = fApp;
        }
    }
}
