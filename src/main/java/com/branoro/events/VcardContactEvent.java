package com.branoro.events;

/**
 * Asks the contact card to open its add-to-contacts panel.
 */
public class VcardContactEvent {
}
