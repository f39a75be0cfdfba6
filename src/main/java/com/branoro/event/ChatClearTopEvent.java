package com.branoro.event;

/**
 * Asks the chat screen to clear its pinned top bar.
 */
public class ChatClearTopEvent {
}
