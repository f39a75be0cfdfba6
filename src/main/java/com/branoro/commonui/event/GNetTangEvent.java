package com.branoro.commonui.event;

/**
 * Call messages from the call screens, to be sent as IM messages: each carries the message body
 * (JSON) as str.
 */
public class GNetTangEvent {

    private final String str;

    public GNetTangEvent(String str) {
        this.str = str;
    }

    public String getStr() {
        return str;
    }

    public static class SingleChatEvent extends GNetTangEvent {
        public SingleChatEvent(String str) {
            super(str);
        }
    }

    public static class GroupChatEvent extends GNetTangEvent {
        public GroupChatEvent(String str) {
            super(str);
        }
    }

    public static class GroupMemberAddEvent extends GNetTangEvent {
        public GroupMemberAddEvent(String str) {
            super(str);
        }
    }

    public static class SingleChangeGroupEvent extends GNetTangEvent {
        public SingleChangeGroupEvent(String str) {
            super(str);
        }
    }
}
