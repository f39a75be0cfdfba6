package com.branoro.model;

import com.branoro.im.sdk.model.IMMessage;

/**
 * A message found by the chat-record search, with the name and head of its session (group name,
 * or the peer's name), the peer's id (otherId) and, for searches grouped by session, the number
 * of hits in the session.
 */
public class IMMessageWithGroup extends IMMessage {

    private String groupName;
    private String headinfo;
    private String otherId;
    private int count;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getHeadinfo() {
        return headinfo;
    }

    public void setHeadinfo(String headinfo) {
        this.headinfo = headinfo;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
