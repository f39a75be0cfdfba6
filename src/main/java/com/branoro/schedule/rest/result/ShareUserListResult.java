/*
 * A response wrapper, extending BaseResult, whose data payload is a DayEvents value.
 */
package com.branoro.schedule.rest.result;

import com.branoro.schedule.bean.DayEvents;

/**
 * 可共享共日程人员列表
 */
public class ShareUserListResult extends BaseResult {

    private DayEvents data;

    public DayEvents getData() {
        return data;
    }

    public void setData(DayEvents data) {
        this.data = data;
    }
}
