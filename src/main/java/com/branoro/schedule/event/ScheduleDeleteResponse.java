package com.branoro.schedule.event;

import com.branoro.schedule.ScheduleResult2;

/**
 * A schedule item was deleted; message is its start time ("yyyy-MM-dd HH:mm"). It is a
 * ScheduleResult2.ScheduleResponse, so the calendar and list screens, which subscribe to that,
 * refresh.
 */
public class ScheduleDeleteResponse extends ScheduleResult2.ScheduleResponse {

    public ScheduleDeleteResponse(ResultStatus status, String message) {
        super(status == ResultStatus.Success ? ScheduleResult2.Outcome.Success : ScheduleResult2.Outcome.Fail, message);
    }
}
