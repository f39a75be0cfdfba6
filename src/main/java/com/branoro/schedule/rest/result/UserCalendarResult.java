/*
 * Models the getUserCalendar reply: one item with its text fields, time range, all-day flag,
 * repeat rule, reminder and attendee list. Each attendee pairs an id and role with a UserInfo from
 * the shared UI module. The beans have setters as well as getters and do no checking of the values
 * they hold.
 */
package com.branoro.schedule.rest.result;

import com.branoro.commonui.model.UserInfo;

import java.util.List;

/**
 * Reply of getUserCalendar: one item with its attendees. recurringrule is "" or
 * DAILY / WEEKLY / MONTHLY; reminder is minutes before the start, -1 for none.
 */
public class UserCalendarResult extends BaseResult {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String subject;
        private String description;
        private String location;
        /**
         * Start and end are text; this bean neither parses them nor checks that end follows start.
         */
        private String starttime;
        private String endtime;
        /**
         * An int flag, not a boolean; the bean does not interpret it.
         */
        private int isalldayevent;
        /**
         * RepeatRule.fromRule maps it back to a repeat choice: FREQ=WEEKLY contains WEEKLY and
         * gives 2, while "" or null gives 0.
         */
        private String recurringrule;
        /**
         * A plain int, so 0 means a reminder at the start time, which is distinct from -1.
         */
        private int reminder;
        /**
         * May hold the host and the attendees together; role tells them apart.
         */
        private List<AttendeesBean> attendees;

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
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

        public int getIsalldayevent() {
            return isalldayevent;
        }

        public void setIsalldayevent(int isalldayevent) {
            this.isalldayevent = isalldayevent;
        }

        public String getRecurringrule() {
            return recurringrule;
        }

        public void setRecurringrule(String recurringrule) {
            this.recurringrule = recurringrule;
        }

        public int getReminder() {
            return reminder;
        }

        public void setReminder(int reminder) {
            this.reminder = reminder;
        }

        public List<AttendeesBean> getAttendees() {
            return attendees;
        }

        public void setAttendees(List<AttendeesBean> attendees) {
            this.attendees = attendees;
        }

        /**
         * role 1 is the host, others are attendees.
         */
        public static class AttendeesBean {
            /**
             * Kept as a String, like the userid fields of the other replies.
             */
            private String attendeeid;
            private int role;
            /**
             * Profile of the attendee as the shared UserInfo model; attendeeid identifies the
             * attendee in this reply.
             */
            private UserInfo userInfo;

            public String getAttendeeid() {
                return attendeeid;
            }

            public void setAttendeeid(String attendeeid) {
                this.attendeeid = attendeeid;
            }

            public int getRole() {
                return role;
            }

            public void setRole(int role) {
                this.role = role;
            }

            public UserInfo getUserInfo() {
                return userInfo;
            }

            public void setUserInfo(UserInfo userInfo) {
                this.userInfo = userInfo;
            }
        }
    }
}
