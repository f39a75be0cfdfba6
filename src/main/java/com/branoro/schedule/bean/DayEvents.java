package com.branoro.schedule.bean;

import java.util.List;

/**
 * Payload of the share lists.
 */
public class DayEvents {
    private List<EventDetail> list;

    public List<EventDetail> getList() {
        return list;
    }
}
