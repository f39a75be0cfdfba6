package com.branoro.events;

/**
 * Asks the chat input to mention a group member (a long press on the member's avatar).
 */
public class AtUserEvent {
    public String jid;
    public String appkey;
    public String nickname;
}
