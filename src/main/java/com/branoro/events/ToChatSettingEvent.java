package com.branoro.events;

/**
 * Asks the chat screen to open its settings.
 */
public class ToChatSettingEvent {
}
