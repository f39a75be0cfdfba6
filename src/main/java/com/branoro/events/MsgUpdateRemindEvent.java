package com.branoro.events;

/**
 * Posted when the reminder state of a chat's messages changes.
 */
public class MsgUpdateRemindEvent {
}
