package com.branoro.events;

/**
 * Posted when the app language is switched.
 */
public class RefreshLanguageEventMc {
}
