package com.branoro.schedule.rest.request;

/**
 * New item of user userid; calendar is the item as JSON.
 */
public class AddRequest {
    private String userid;
    private String calendar;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }
}
