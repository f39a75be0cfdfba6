// Stand-in for K-9 Mail's LocalStore: an account's local copy of its folders and messages, held in
// memory and filled from the server by MessagingController.
package com.melletix.k9.mailstore;

import com.melletix.k9.mail.MessagingException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one store per account uuid in a static map, so getInstance returns the same store until
 * clearAll or delete drops it; folder and message ids share one static counter across all stores.
 */
public class LocalStore {
    private static final Map<String, LocalStore> sStores = new HashMap<>();
    private static long sNextId = 1;

    private final Map<String, LocalFolder> mFolders = new LinkedHashMap<>();

    public static synchronized LocalStore getInstance(String accountUuid) {
        LocalStore store = sStores.get(accountUuid);
        if (store == null) {
            store = new LocalStore();
            sStores.put(accountUuid, store);
        }
        return store;
    }

    /** Forgets every account's stored mail. */
    public static synchronized void clearAll() {
        sStores.clear();
    }

    public static synchronized void delete(String accountUuid) {
        sStores.remove(accountUuid);
    }

    synchronized long nextId() {
        synchronized (LocalStore.class) {
            return sNextId++;
        }
    }

    public synchronized LocalFolder getFolder(String name) {
        LocalFolder folder = mFolders.get(name);
        if (folder == null) {
            folder = new LocalFolder(this, nextId(), name);
            mFolders.put(name, folder);
        }
        return folder;
    }

    public synchronized LocalFolder getFolderById(long id) throws MessagingException {
        for (LocalFolder folder : mFolders.values()) {
            if (folder.getId() == id) {
                return folder;
            }
        }
        throw new MessagingException("No folder with id " + id);
    }

    public synchronized List<LocalFolder> getFolders() {
        return new ArrayList<>(mFolders.values());
    }

    public synchronized LocalMessage getMessageById(long id) {
        for (LocalFolder folder : mFolders.values()) {
            for (LocalMessage message : folder.getMessages()) {
                if (message.getId() == id) {
                    return message;
                }
            }
        }
        return null;
    }
}
