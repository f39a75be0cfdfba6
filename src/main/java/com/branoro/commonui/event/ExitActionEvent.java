package com.branoro.commonui.event;

/** Posted (sticky) to finish every BaseActivity. */
public class ExitActionEvent extends BaseEvent {
}
