/*
 * Request on sid user, cid updateMyInfo that sends the user's own profile: the constructor stamps
 * sid, cid and an sq, and build wraps an UpdateMyInfo holding one UserInfo.
 */
package com.branoro.im.sdk.model.request;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.SqManager;
import com.branoro.im.sdk.model.BaseInfo;
import com.branoro.im.sdk.model.UserInfo;

//更新自己信息请求对象
public class UpdateMyInfoReq extends BaseInfo<UpdateMyInfoReq.UpdateMyInfo> {
    public static final String SID = "user";
    public static final String CID = "updateMyInfo";

    public UpdateMyInfoReq() {
        setCid(CID);
        setSid(SID);
        setSq(MIMClient.getManager(SqManager.class).generateSq());
    }

    public static UpdateMyInfoReq build(UpdateMyInfo data){
        UpdateMyInfoReq req = new UpdateMyInfoReq();
        req.setData(data);
        return req;
    }

    public static class UpdateMyInfo{
        /**
         * The UserInfo is kept by reference; changing it before sending changes what goes out.
         */
        private UserInfo user;

        public UserInfo getUser() {
            return user;
        }

        public void setUser(UserInfo user) {
            this.user = user;
        }
    }
}
