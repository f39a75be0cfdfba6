package com.branoro.serviceno.event;

/**
 * 清理重复的顶层会话：an open service chat finishes when a new one starts.
 */
public class ClearTopEvent {
}
