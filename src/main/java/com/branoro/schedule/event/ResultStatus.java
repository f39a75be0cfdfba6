package com.branoro.schedule.event;

/**
 * Outcome of a schedule change.
 */
public enum ResultStatus {
    Success,
    Fail
}
