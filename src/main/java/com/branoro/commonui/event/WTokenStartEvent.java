package com.branoro.commonui.event;

/** Asks for a wallet token; the answer comes as WTokenEvent. */
public class WTokenStartEvent {
}
