/*
 * Carries the users whose online status should be refreshed. The list is stored as passed, with no
 * copy.
 */
package com.branoro.im.sdk.events;

import com.branoro.im.sdk.model.OnlineStatusUser;

import java.util.List;

/**
 * 刷新联系人在线离线状态事件
 */
public class RefreshOnlineStatusEvent {
    private List<OnlineStatusUser> users;

    public RefreshOnlineStatusEvent(List<OnlineStatusUser> users) {
        this.users = users;
    }

    public List<OnlineStatusUser> getUsers() {
        return this.users;
    }

    public void setUsers(List<OnlineStatusUser> users) {
        this.users = users;
    }
}
