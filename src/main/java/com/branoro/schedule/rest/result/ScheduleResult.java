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

        public static class CalendarsBean {
            private int ucalendarid;
            private String userid;
            private String subject;
            private String starttime;
            private String endtime;
            private int instancetype;

            public int getUcalendarid() {
                return ucalendarid;
            }

            public void setUcalendarid(int ucalendarid) {
                this.ucalendarid = ucalendarid;
            }

            public String getUserid() {
                return userid;
            }

            public void setUserid(String userid) {
                this.userid = userid;
            }

            public String getSubject() {
                return subject;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public String getStarttime() {
                return starttime;
            }

            public void setStarttime(String starttime) {
                this.starttime = starttime;
            }

            public String getEndtime() {
                return endtime;
            }

            public void setEndtime(String endtime) {
                this.endtime = endtime;
            }

            public int getInstancetype() {
                return instancetype;
            }

            public void setInstancetype(int instancetype) {
                this.instancetype = instancetype;
            }
        }
    }
}
