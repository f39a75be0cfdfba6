// Stand-in for K-9 Mail's LocalFolder: one folder of the local store, its messages by server uid.
package com.melletix.k9.mailstore;

import com.melletix.k9.mail.MessagingException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalFolder {
    public static final int OPEN_MODE_RW = 0;
    public static final int OPEN_MODE_RO = 1;

    private final LocalStore mStore;
    private final long mId;
    private final String mName;
    private final Map<String, LocalMessage> mMessages = new LinkedHashMap<>();

    LocalFolder(LocalStore store, long id, String name) {
        mStore = store;
        mId = id;
        mName = name;
    }

    /** The store is in memory, so opening only checks the folder still belongs to it. */
    public void open(int mode) throws MessagingException {
        if (mStore.getFolderById(mId) != this) {
            throw new MessagingException("Folder " + mName + " no longer exists");
        }
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public LocalStore getStore() {
        return mStore;
    }

    public synchronized LocalMessage getMessage(String uid) throws MessagingException {
        return mMessages.get(uid);
    }

    public synchronized List<LocalMessage> getMessages() {
        return new ArrayList<>(mMessages.values());
    }

    /** The stored message with this uid, created empty when absent. */
    public synchronized LocalMessage obtainMessage(String uid) {
        LocalMessage message = mMessages.get(uid);
        if (message == null) {
            message = new LocalMessage(mStore.nextId(), uid, this);
            mMessages.put(uid, message);
        }
        return message;
    }

    public synchronized void removeMessage(String uid) {
        mMessages.remove(uid);
    }

    /** Drops the messages whose uids the server no longer lists. */
    public synchronized void retainMessages(List<String> uids) {
        mMessages.keySet().retainAll(uids);
    }
}
