package com.branoro.serviceno.event;

/**
 * Posted when reloading the subscribed list from the server fails.
 */
public class SubscribeRefreshFailEvent {
}
