/*
 * Builds the "team"/"add_team_managers" request. The constructor fixes sid and cid and draws a
 * fresh sequence number. The static Build attaches an AddTeamManager payload with the team id, the
 * sender, two arrays of accounts and app keys, and fApp.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;

//添加群管理员请求对象
public class AddTeamManagerReq extends BaseInfo<AddTeamManagerReq.AddTeamManager> {
    public static final String SID = "team";
    public static final String CID = "add_team_managers";

    public AddTeamManagerReq() {
        setCid(CID);
        setSid(SID);
        // The sq comes from MIMClient's SqManager at construction, so every request object gets
        // its own number even if it is never sent.
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    /**
     * Build is capitalised here, unlike the lower-case build of several sibling requests, so
     * callers must use this exact name.
     */
    public static AddTeamManagerReq Build(AddTeamManager data){
        AddTeamManagerReq req = new AddTeamManagerReq();
        req.setData(data);
        return req;
    }

    public static class AddTeamManager{
        private String id;
        private String from;
        /**
         * accounts and account_appkeys are two separate arrays, and nothing here checks that their
         * lengths match or copies them.
         */
        private String[] accounts;
        private String[] account_appkeys;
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

        public String[] getAccounts() {
            return accounts;
        }

        public void setAccounts(String[] accounts) {
            this.accounts = accounts;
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
