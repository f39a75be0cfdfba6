package com.branoro.events;

/**
 * Posted after the user's extended profile (e.g. signature) is saved.
 */
public class RefreshExtInfoEvent {
}
