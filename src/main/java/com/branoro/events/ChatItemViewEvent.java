package com.branoro.events;

/**
 * Posted when the chat list scrolls or an item action ends, so open item popups close.
 */
public class ChatItemViewEvent {
}
