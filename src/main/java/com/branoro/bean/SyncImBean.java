/*
 * Turns IM group requests, whose replies arrive as EventBus events, into one-shot callbacks. Each
 * static method first creates a listener that registers itself on the default EventBus, then sends
 * the request through GroupChatManager. The listener passes the first event of its type to the
 * callback and unregisters. Listeners are not matched to a request, so they take whichever event
 * of that type arrives first after registering.
 */
package com.branoro.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.events.GetTeamMembersEvent;
import com.branoro.im.sdk.events.TeamCreatedEvent;
import com.branoro.im.sdk.events.TeamMemberAddEvent;
import com.branoro.im.sdk.manager.GroupChatManager;
import com.branoro.im.sdk.model.TeamInfo;
import com.branoro.im.sdk.model.UserIdentifierInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SyncImBean {
    /**
     * Receives the result once, on whatever thread EventBus delivers the event.
     */
    public interface Callback<T> {
        void call(T result);
    }

    /**
     * 创建群
     */
    public static void createGroup(List<UserIdentifierInfo> memberList, String name, String signature, String industry, Callback<TeamInfo> callback) {
        // listen before sending: on a fast link the reply can come before the next line runs
        new CreateGroup(callback);
        MIMClient.getManager(GroupChatManager.class).createGroup(memberList, name, signature, industry);
    }

    /**
     * 群添加人
     */
    public static void addGroup(String teamId, String sessionId, List<UserIdentifierInfo> userIdentifierInfoList, Callback<TeamMemberAddEvent> callback) {
        // Registers the listener before sending, in the same order as createGroup.
        new AddGroup(callback);
        MIMClient.getManager(GroupChatManager.class).addTeamMembers(teamId, sessionId, userIdentifierInfoList, "");
    }

    /**
     * 群成员
     */
    public static void getTeamMember(String teamId, String pageIndex, String pageSize, Callback<GetTeamMembersEvent> callback) {
        new GetMembers(callback);
        MIMClient.getManager(GroupChatManager.class).getTeamMembers(teamId, pageIndex, pageSize);
    }

    public static class GetMembers {
        private Callback<GetTeamMembersEvent> callback;

        public GetMembers(@Nullable Callback<GetTeamMembersEvent> callback) {
            // Registering in the constructor keeps the object reachable through EventBus until its
            // event arrives, so callers need not keep a reference.
            EventBus.getDefault().register(this);
            this.callback = callback;
        }

        @Subscribe
        public void onEvent(GetTeamMembersEvent event) {
            // Only this listener accepts a null callback; the event is still consumed and the
            // listener unregistered.
            if (callback != null) {
                callback.call(event);
            }

            // Unregistering after the first event makes the listener one-shot.
            EventBus.getDefault().unregister(this);
        }
    }

    public static class AddGroup {
        private Callback<TeamMemberAddEvent> callback;

        private AddGroup(@NonNull Callback<TeamMemberAddEvent> callback) {
            EventBus.getDefault().register(this);
            this.callback = callback;
        }

        @Subscribe
        public void onEvent(TeamMemberAddEvent event) {
            callback.call(event);

            EventBus.getDefault().unregister(this);
        }
    }

    public static class CreateGroup {
        private Callback<TeamInfo> callback;

        private CreateGroup(@NonNull Callback<TeamInfo> callback) {
            EventBus.getDefault().register(this);
            this.callback = callback;
        }

        @Subscribe
        public void onEvent(TeamCreatedEvent event) {
            // Delivers the TeamInfo payload of the event rather than the event itself.
            callback.call(event.getData());

            EventBus.getDefault().unregister(this);
        }
    }

}
