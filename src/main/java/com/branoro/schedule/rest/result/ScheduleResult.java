package com.branoro.schedule.rest.result;

import java.util.List;

/**
 * Reply of getUserAllCalendars: all items of a user.
 */
public class ScheduleResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CalendarsBean> calendars;

        public List<CalendarsBean> getCalendars() {
            return calendars;
        }

        /** One item of the list: the same fields as a calendar's unit. */
        public static class CalendarsBean extends CalendarInfoResult.DataBean.CalendarsBean.UnitsBean {
        }
    }
}
