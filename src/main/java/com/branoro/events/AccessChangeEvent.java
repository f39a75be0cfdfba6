package com.branoro.events;

/**
 * Posted when the user's app access list changes; fragments on McBaseAccessFragment redraw their access-dependent views.
 */
public class AccessChangeEvent {
}
