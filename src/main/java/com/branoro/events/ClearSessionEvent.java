package com.branoro.events;

/**
 * Posted after a chat's history is cleared in the chat settings.
 */
public class ClearSessionEvent {
}
