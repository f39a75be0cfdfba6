// Stand-in for K-9 Mail's Transport: the account's outgoing (SMTP) server, driven through javax.mail.
package com.melletix.k9.mail;

import android.content.Context;

import com.melletix.k9.Account;

public class Transport {
    private final ServerSettings mSettings;
    private JavaMailSupport.Connection mConnection;
    private javax.mail.Transport mTransport;

    private Transport(ServerSettings settings) {
        mSettings = settings;
    }

    public static String createTransportUri(ServerSettings server) {
        return ServerSettings.toUri(server);
    }

    public static Transport getInstance(Context context, Account account) throws MessagingException {
        try {
            return new Transport(ServerSettings.fromUri(account.getTransportUri()));
        } catch (IllegalArgumentException e) {
            throw new MessagingException(e.getMessage(), e);
        }
    }

    public void open() throws MessagingException {
        mConnection = JavaMailSupport.open(mSettings);
        try {
            mTransport = mConnection.session.getTransport("smtp");
            String user = mSettings.username == null || mSettings.username.isEmpty() ? null : mSettings.username;
            mTransport.connect(mSettings.host, mSettings.port, user, mSettings.password);
        } catch (javax.mail.MessagingException e) {
            throw mConnection.translate(e);
        }
    }

    public void sendMessage(javax.mail.Message message) throws MessagingException {
        if (mTransport == null || !mTransport.isConnected()) {
            open();
        }
        try {
            message.saveChanges();
            mTransport.sendMessage(message, message.getAllRecipients());
        } catch (javax.mail.MessagingException e) {
            throw mConnection.translate(e);
        }
    }

    /** Session to build messages for this transport with. */
    public javax.mail.Session getSession() throws MessagingException {
        if (mConnection == null) {
            mConnection = JavaMailSupport.open(mSettings);
        }
        return mConnection.session;
    }

    public void close() {
        if (mTransport != null) {
            try {
                mTransport.close();
            } catch (javax.mail.MessagingException ignored) {
            }
            mTransport = null;
        }
    }
}
