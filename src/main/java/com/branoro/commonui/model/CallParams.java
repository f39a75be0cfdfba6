package com.branoro.commonui.model;

/** What a call screen is started with: this user, the peer (single call) or the group. */
public class CallParams {
    public UserEntity mySelf;
    public UserEntity peer;
    public GroupEntity group;
}
