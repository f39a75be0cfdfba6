package com.branoro.events;

/**
 * Posted when the device time zone changes, so shown times are redrawn.
 */
public class TimeZoneChangeEvent {
}
