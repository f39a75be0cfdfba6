package com.branoro.events;

/**
 * Sets the unread badge of the main tab that shows the page at url (H5 "updateTabUnread").
 */
public class UpdateTabUnreadEvent {
    public int unread;
    public String url;

    public UpdateTabUnreadEvent(int unread, String url) {
        this.unread = unread;
        this.url = url;
    }
}
