/*
 * Session kinds whose ordinals serve as integer codes, decoded by valueOf(int).
 */
package com.branoro.type;

public enum SessionType {
    CHAT,
    GROUP_CHAT,
    SUBSCRIBE,
    INVITE,
    NOTICE,
    SYS_NOTICE,
    SER_NO,
    INVITE_HANDLE;

    /**
     * Out-of-range codes become CHAT. With eight constants, 0 to 7 map directly, while -1 or 8
     * both give CHAT. Reordering the constants changes what every stored code means.
     */
    public static SessionType valueOf(int ordinal) {
        if (ordinal < 0 || ordinal >= values().length) {
            ordinal = 0;
        }

        return values()[ordinal];
    }
}
