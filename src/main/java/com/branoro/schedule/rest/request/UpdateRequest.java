/*
 * Holds the id and JSON text of an edited item; it is the update counterpart of AddRequest, which
 * carries a user id instead.
 */
package com.branoro.schedule.rest.request;

/**
 * Changed item ucalendarid; calendar is the item as JSON.
 */
public class UpdateRequest {
    private int ucalendarid;
    private String calendar;

    public int getUcalendarid() {
        return ucalendarid;
    }

    public void setUcalendarid(int ucalendarid) {
        this.ucalendarid = ucalendarid;
    }

    public String getCalendar() {
        return calendar;
    }

    public void setCalendar(String calendar) {
        this.calendar = calendar;
    }
}
