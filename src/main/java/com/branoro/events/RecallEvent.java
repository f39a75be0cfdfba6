package com.branoro.events;

/**
 * Posted after one of the user's own messages is recalled.
 */
public class RecallEvent {
}
