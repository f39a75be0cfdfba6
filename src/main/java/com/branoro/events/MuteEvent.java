package com.branoro.events;

/**
 * Posted when a session's mute setting changes.
 */
public class MuteEvent {
}
