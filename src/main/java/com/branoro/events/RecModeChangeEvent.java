package com.branoro.events;

/**
 * Posted when a session's receive mode (muted or not) changes.
 */
public class RecModeChangeEvent {
}
