// Stand-in for K-9 Mail's LocalSearch: which account(s) and folder(s) a message list shows.
package com.melletix.k9.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Only lists folder names and account uuids; both getters return the live lists, not copies.
 */
public class LocalSearch implements Serializable {
    private final String mName;
    private final List<String> mFolderNames = new ArrayList<>();
    private final List<String> mAccountUuids = new ArrayList<>();

    public LocalSearch(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public void addAllowedFolder(String name) {
        mFolderNames.add(name);
    }

    public List<String> getFolderNames() {
        return mFolderNames;
    }

    public void addAccountUuid(String uuid) {
        mAccountUuids.add(uuid);
    }

    public List<String> getAccountUuids() {
        return mAccountUuids;
    }
}
