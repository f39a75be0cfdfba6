/*
 * Consumes group-leave notices about the current user. When the body's from equals the logged-in
 * username and reason is 0, it posts a TeamQuitEvent on the default EventBus and filters the
 * message. Other leave notices and other message types pass.
 */
package com.branoro.im.sdk.filter;

import android.text.TextUtils;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.TeamQuitEvent;
import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamQuitFilter implements MsgFilter {
    @Override
    public boolean filter(IMMessage message) {
        if (message.getMessageSubType() == MessageType.SubType.MESSAGE_NOTIFICATION_GROUP_P2P_LEAVED) {
            try {
                JSONObject jsonObject = new JSONObject(message.getBody());
                String from = jsonObject.optString("from");
                // optInt yields 0 when reason is absent, so a notice without a reason counts as
                // reason 0.
                int reason = jsonObject.optInt("reason");
                String teamId = jsonObject.optString("team_id");
                String teamName = jsonObject.optString("teamname");

                if (TextUtils.equals(MIMClient.getUsername(), from) && reason == 0) {
                    // 自己不再是这个群组成员
                    TeamQuitEvent teamQuitEvent = new TeamQuitEvent(teamId, from, teamName);
                    // The event is posted before returning true, so subscribers are notified even
                    // though the message itself is dropped.
                    EventBus.getDefault().post(teamQuitEvent);
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
