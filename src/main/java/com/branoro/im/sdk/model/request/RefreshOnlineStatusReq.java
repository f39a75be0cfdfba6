/*
 * Request on sid user, cid refreshOnlineStatus: the constructor stamps both and an sq from
 * SqManager, and build attaches a payload of two string arrays, users and appkeys.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;

//刷新在线状态请求对象
public class RefreshOnlineStatusReq extends BaseInfo<RefreshOnlineStatusReq.RefreshOnlineStatus> {
    public static final String SID = "user";
    public static final String CID = "refreshOnlineStatus";

    public RefreshOnlineStatusReq() {
        setCid(CID);
        setSid(SID);
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static RefreshOnlineStatusReq build(RefreshOnlineStatus data){
        RefreshOnlineStatusReq req = new RefreshOnlineStatusReq();
        req.setData(data);
        return req;
    }

    public static class RefreshOnlineStatus{
        private String[] users;
        private String[] appkeys;

        public String[] getUsers() {
            return users;
        }

        /**
         * The array is stored by reference, so later writes by the caller into it change what this
         * request carries.
         */
        public void setUsers(String[] users) {
            this.users = users;
        }

        public String[] getAppkeys() {
            return appkeys;
        }

        /**
         * Same for appkeys; nothing here checks its length against users.
         */
        public void setAppkeys(String[] appkeys) {
            this.appkeys = appkeys;
        }
    }
}
