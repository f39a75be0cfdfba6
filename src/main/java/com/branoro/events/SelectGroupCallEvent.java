/*
 * Holds a UserIdentifierInfo list set only by the constructor; the getter returns that same
 * reference, so changes to it are shared.
 */
package com.branoro.events;

import com.branoro.im.sdk.model.UserIdentifierInfo;

import java.util.List;

public class SelectGroupCallEvent {

    private List<UserIdentifierInfo> groupCallMemberList;

    public SelectGroupCallEvent(List<UserIdentifierInfo> groupCallMemberList) {
        this.groupCallMemberList = groupCallMemberList;
    }

    public List<UserIdentifierInfo> getGroupCallMemberList() {
        return groupCallMemberList;
    }
}
