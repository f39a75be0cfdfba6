package com.branoro.commonui.model;

/** A call member's role: the one who starts the call or one who is called. */
public enum UserType {
    Originator, Recipient
}
