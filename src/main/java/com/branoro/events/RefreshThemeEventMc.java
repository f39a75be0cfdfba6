package com.branoro.events;

/**
 * Posted when the app theme changes.
 */
public class RefreshThemeEventMc {
}
