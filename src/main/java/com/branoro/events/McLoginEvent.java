/*
 * Records a login result as an int status, built by the success and fail factories.
 */
package com.branoro.events;

public class McLoginEvent {

    private static final int STATUS_FAIL = 0;
    private static final int STATUS_SUCCESS = 1;
    private int status;

    public static McLoginEvent success() {
        McLoginEvent event = new McLoginEvent();
        event.status = McLoginEvent.STATUS_SUCCESS;
        return event;
    }

    public static McLoginEvent fail() {
        McLoginEvent event = new McLoginEvent();
        event.status = McLoginEvent.STATUS_FAIL;
        return event;
    }

    /**
     * True only for status 1. An instance made with the implicit public constructor keeps status
     * 0, the fail value, so it reports false.
     */
    public boolean isSuccess() {
        return status == STATUS_SUCCESS;
    }
}
