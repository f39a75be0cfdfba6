package com.branoro.commonui.event;

/** Base of the common UI's EventBus events. */
public class BaseEvent {
}
