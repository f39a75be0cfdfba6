package com.branoro.commonui.event;

/** A meeting to join: temp meetings are joined at once with the extra JSON. */
public class MeetingAddEvent {
    private final boolean temp;
    private final String extraJson;

    public MeetingAddEvent(boolean temp, String extraJson) {
        this.temp = temp;
        this.extraJson = extraJson;
    }

    public boolean isTemp() {
        return temp;
    }

    public String getExtraJson() {
        return extraJson;
    }
}
