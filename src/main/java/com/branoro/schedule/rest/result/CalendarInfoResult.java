/*
 * Models the getUserCalendarList reply as nested beans: the reply holds data, data holds one entry
 * per day, and each day holds its items. UnitsBean implements Serializable, and ScheduleResult's
 * list element extends it, so both replies share one item shape.
 */
package com.branoro.schedule.rest.result;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of getUserCalendarList: per day ("yyyy-MM-dd") the items in the asked time window.
 */
public class CalendarInfoResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<CalendarsBean> calendars;

        public List<CalendarsBean> getCalendars() {
            return calendars;
        }

        /**
         * One day of the reply: date names the day, and units are the items on it.
         */
        public static class CalendarsBean {
            /**
             * Day key in yyyy-MM-dd form, the same text CalendarDay.toString builds, so a grid
             * cell's key can be compared with it as a plain string.
             */
            private String date;
            private List<UnitsBean> units;

            public String getDate() {
                return date;
            }

            public List<UnitsBean> getUnits() {
                return units;
            }

            /**
             * One item (instancetype 1 = meeting, else schedule); times "yyyy-MM-dd HH:mm". A
             * unit with null set is a placeholder.
             */
            public static class UnitsBean implements Serializable {
                /**
                 * Item id, the value that getUserCalendar and deleteUserCalendar take as
                 * ucalendarid.
                 */
                private int ucalendarid;
                private String userid;
                private String subject;
                private String starttime;
                private String endtime;
                /**
                 * 1 marks a meeting; any other value, including the int default 0, marks a
                 * schedule.
                 */
                private int instancetype;
                /**
                 * Transient, so Java serialization drops it: a placeholder unit that is serialized
                 * and read back has isNull false. It is set locally through setNull.
                 */
                private transient boolean isNull;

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

                public boolean isNull() {
                    return isNull;
                }

                public void setNull(boolean isNull) {
                    this.isNull = isNull;
                }
            }
        }
    }
}
