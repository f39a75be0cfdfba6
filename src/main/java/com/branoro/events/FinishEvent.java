package com.branoro.events;

/**
 * Asks the search screen to close.
 */
public class FinishEvent {
}
