package com.branoro.commonui.model;

/** A call member's state. */
public enum UserStatus {
    UserStatus_NotJoined, UserStatus_Joined, UserStatus_Left
}
