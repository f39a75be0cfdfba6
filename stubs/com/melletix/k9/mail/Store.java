// Stand-in for K-9 Mail's Store: a mail store whose settings can be checked against the server.
package com.melletix.k9.mail;

public abstract class Store {
    public abstract void checkSettings() throws MessagingException;
}
