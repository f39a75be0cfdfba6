/*
 * Records a transfer of team ownership from one member id to another for a given team. It is built
 * either empty for the setters or in full by the three-argument constructor.
 */
package com.branoro.im.sdk.events;

/**
 * 群组所有权变更事件
 */
public class GroupCreatorChangedEvent {
    private String oldOwner;  // 原Owner的ID
    private String newOwner;  // 新Owner的ID
    private String teamId;  // 被设置OWNER的群组ID

    public GroupCreatorChangedEvent() {
        super();
    }

    /**
     * The order is old owner, new owner, team id. All three are Strings, so swapping the first two
     * compiles but reverses the change.
     */
    public GroupCreatorChangedEvent(String oldOwner, String newOwner, String teamId) {
        super();
        this.oldOwner = oldOwner;
        this.newOwner = newOwner;
        this.teamId = teamId;
    }

    public String getOldOwner() {
        return oldOwner;
    }

    public void setOldOwner(String oldOwner) {
        this.oldOwner = oldOwner;
    }

    public String getNewOwner() {
        return newOwner;
    }

    public void setNewOwner(String newOwner) {
        this.newOwner = newOwner;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }
}
