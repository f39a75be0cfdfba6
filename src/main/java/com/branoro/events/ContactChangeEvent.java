package com.branoro.events;

/**
 * Changes of the user's starred contacts. Adding and removing are kinds of change, so a subscriber
 * of ChangeEvent also gets them.
 */
public class ContactChangeEvent {

    public static class ChangeEvent {
    }

    public static class AddContactEvent extends ChangeEvent {
    }

    public static class RemoveContactEvent extends ChangeEvent {
    }
}
