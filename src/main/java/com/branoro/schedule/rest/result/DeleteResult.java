package com.branoro.schedule.rest.result;

/**
 * Reply of deleteUserCalendar.
 */
public class DeleteResult extends BaseResult {
}
