/*
 * Creates IM group chats and looks up team info for Binder callers. createGroup turns each uid
 * into an identifier under the current app key and creates the group through SyncImBean, with a
 * random head picture and the current map user as creator. The resulting TeamInfo goes back
 * through the caller's callback. If a task id was supplied, the new team is then linked to that
 * task.
 */
package com.branoro.web.impl;

import android.os.RemoteException;
import android.text.TextUtils;

import com.branoro.bean.SessionBean;
import com.branoro.bean.SyncImBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.map.sdk.MapSDK;
import com.branoro.utils.GroupUtil;
import com.branoro.web.IIM;
import com.branoro.web.cb.ITeamCreateCallback;

import java.util.ArrayList;
import java.util.List;

public class IIMImpl extends IIM.Stub {
    @Override
    public void createGroup(String[] uids, String name,final String taskmngId, final ITeamCreateCallback callback) throws RemoteException {
        List<UserIdentifierInfo> list = new ArrayList<>();
        // Each uid is paired with the same app key. An empty array gives an empty member list.
        for (int i = 0; i < uids.length; i++) {
            list.add(new UserIdentifierInfo(uids[i], MIMClient.getAppKey()));
        }
        SyncImBean.createGroup(list, GroupUtil.randomHeadPic(), MapSDK.getUid(), name, new SyncImBean.Callback() {
            @Override
            public void call(Object t) {
                notifyCreated((TeamInfo) t);
            }


            public void notifyCreated(TeamInfo t) {
                try {
                    // The callback runs first. The task link and setTaskmng_id follow only for a
                    // non-null team and a non-empty taskmngId.
                    callback.call(t);
                    if (t != null && !TextUtils.isEmpty(taskmngId)) {
                        MIMClient.getManager(GroupChatManager.class).updateTeamTaskmng(t.getTeam_id(), MapSDK.getUid(), taskmngId);
                        t.setTaskmng_id(taskmngId);
                    }
                } catch (RemoteException e) {
                    // A failed delivery to the remote callback is only logged.
                    MLog.e(e);
                }
            }
        });
    }

    @Override
    public TeamInfo getTeamInfo(String topic_id) throws RemoteException {
        return SessionBean.getInstance().getTeamInfo(topic_id);
    }
}
