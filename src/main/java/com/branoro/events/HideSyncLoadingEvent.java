package com.branoro.events;

/**
 * Posted when an organisation sync ends, whatever its result, to hide the sync progress.
 */
public class HideSyncLoadingEvent {
}
