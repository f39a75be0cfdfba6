package com.branoro.events;

/**
 * Posted when the session list is cleared.
 */
public class SessionClearEvent {
}
