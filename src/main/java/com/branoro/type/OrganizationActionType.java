package com.branoro.type;

/**
 * What the contact chooser is picking people or chats for; passed as a Serializable extra.
 */
public enum OrganizationActionType {
    ADD_MEMBER,
    CREATE_GROUP,
    CREATE_SESSION,
    FORWARDING,
    SHARE,
    SHARE_FROM_INTENT,
    SHARE_TO_MEIXIN,
    SINGLE_CHOOSE
}
