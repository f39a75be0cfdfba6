/*
 * Adds group-chat handling to the session list. Team events from the IM SDK update the cached team
 * data, the stored session name and the visible row. Every loaded session list is filtered against
 * the locally stored team ids, so group sessions whose team id is not in that store are dropped.
 */
package com.branoro.fragment;

import com.branoro.bean.SessionBean;
import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.TeamInfoChangeEvent;
import com.branoro.im.sdk.events.TeamLoadedEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.type.SidType;
import com.branoro.model.SessionInfo;

import java.sql.SQLException;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SessionTeamFragment extends SessionFragment {
    protected GroupChatManager groupChatManager;

    @Override
    void initViews() {
        // Fetched before super.initViews() runs; onSessionsLoaded also fetches it if it is still
        // null.
        groupChatManager = MIMClient.getManager(GroupChatManager.class);
        super.initViews();
    }

    /**
     * Sticky, so teams loaded before registration are still cached and the list reloaded.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TeamLoadedEvent event) {
        List<TeamInfo> teamInfos = event.getTeamInfos();
        for (TeamInfo t : teamInfos) {
            SessionBean.getInstance().cacheTeamInfo(t);
        }
        adapter.notifyDataSetChanged();
        // The stored teams changed, so the group sessions are filtered again.
        loadSessions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamInfoChangeEvent event) {
        TeamInfo teamInfo = event.getTeamInfo();
        SessionBean.getInstance().cacheTeamInfo(teamInfo);
        SessionBean.getInstance().updateSessionNameBySid(teamInfo.getTeam_id(), teamInfo.getName());
        try {
            groupChatManager.updateTeamInfoLocal(teamInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Null when the changed team has no row in the list; then only the cached and stored data
        // change.
        Integer index = adapter.getPositionBySid(teamInfo.getTeam_id());
        if (index != null) {
            SessionInfo cachedInfo = adapter.getItem(index.intValue());
            cachedInfo.setName(teamInfo.getName());
            adapter.updateItem(index.intValue(), cachedInfo);
        }
    }

    @Override
    protected void onSessionsLoaded(List<SessionInfo> sessionInfos) {
        try {
            if (groupChatManager == null) {
                groupChatManager = MIMClient.getManager(GroupChatManager.class);
            }
            String teamIds = groupChatManager.getTeamIdsLocal();
            if (teamIds == null) {
                teamIds = "";
            }
            if(sessionInfos == null || sessionInfos.isEmpty()) {
                return;
            }
            // Walks backwards so removing an item does not shift the ones still to be checked.
            // Example: for [chat, g1, g2] with stored ids holding only g1, g2 at index 2 is
            // removed and g1 stays. The test is contains on the whole id string, and a null id
            // string counts as empty, which drops every group session.
            for (int pos = sessionInfos.size() - 1; pos >= 0; pos--) {
                SessionInfo session = sessionInfos.get(pos);
                if (sidManager.getType(session.getSid()) == SidType.GROUPCHAT) {
                    if (!teamIds.contains(session.getSid())) {
                        sessionInfos.remove(pos);
                    }
                }
            }
        } catch (SQLException e) {
            MLog.e(e);
        }
    }

}
