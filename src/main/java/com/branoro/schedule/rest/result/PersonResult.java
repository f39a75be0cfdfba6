/*
 * Plain Serializable bean holding one attendee's display data: name, icon and position title, each
 * a string that stays null until set.
 */
package com.branoro.schedule.rest.result;

import java.io.Serializable;

/**
 * One attendee as the attendee list shows it.
 */
public class PersonResult implements Serializable {
    private String name;
    /**
     * Stored as text exactly as given; no loading or checking happens here.
     */
    private String icon;
    private String positionName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPositionName() {
        return positionName;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }
}
