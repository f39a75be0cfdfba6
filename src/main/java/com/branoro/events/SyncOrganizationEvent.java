/*
 * Pairs an int progress value with a description string. Neither value is checked, so the progress
 * range is whatever the sender supplies.
 */
package com.branoro.events;

public class SyncOrganizationEvent {

    private int progress;
    private String description;

    public SyncOrganizationEvent(int progress, String description) {
        this.progress = progress;
        this.description = description;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
