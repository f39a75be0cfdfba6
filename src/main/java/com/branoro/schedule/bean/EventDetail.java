package com.branoro.schedule.bean;

/**
 * One person a calendar is shared with (or who shares with me): ext is the uid, subject the
 * name and label the department.
 */
public class EventDetail {
    private String ext;
    private String subject;
    private String label;

    public String getExt() {
        return ext;
    }

    public String getSubject() {
        return subject;
    }

    public String getLabel() {
        return label;
    }
}
