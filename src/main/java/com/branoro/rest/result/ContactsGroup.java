package com.branoro.rest.result;

import com.branoro.model.Contact;

import java.util.List;

/**
 * A contact group of the contact server with its contacts.
 */
public class ContactsGroup {

    private String name;
    private List<Contact> contactsesList;

    public String getName() {
        return name;
    }

    public List<Contact> getContactsesList() {
        return contactsesList;
    }
}
