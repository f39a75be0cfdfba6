// Stand-in for K-9 Mail's Preferences: the saved mail accounts and the default one, kept in SharedPreferences.
package com.melletix.k9;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melletix.k9.mailstore.LocalStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Preferences {
    private static Preferences sInstance;

    private final SharedPreferences mStorage;
    private final Map<String, Account> mAccounts = new LinkedHashMap<>();

    private Preferences(Context context) {
        mStorage = context.getSharedPreferences("k9_accounts", Context.MODE_PRIVATE);
        String uuids = mStorage.getString("accountUuids", "");
        for (String uuid : uuids.split(",")) {
            if (!TextUtils.isEmpty(uuid)) {
                mAccounts.put(uuid, Account.load(mStorage, uuid));
            }
        }
    }

    public static synchronized Preferences getPreferences(Context context) {
        if (sInstance == null) {
            sInstance = new Preferences(context.getApplicationContext());
        }
        return sInstance;
    }

    SharedPreferences getStorage() {
        return mStorage;
    }

    public synchronized Account newAccount() {
        // The new account is not in mAccounts until its first save, so getAccounts leaves it out
        // until then; K-9 Mail's newAccount registers it at once.
        return new Account(java.util.UUID.randomUUID().toString());
    }

    public synchronized List<Account> getAccounts() {
        return new ArrayList<>(mAccounts.values());
    }

    public synchronized Account getAccount(String uuid) {
        return mAccounts.get(uuid);
    }

    /** Called by Account.save. */
    synchronized void accountSaved(Account account) {
        mAccounts.put(account.getUuid(), account);
        mStorage.edit().putString("accountUuids", TextUtils.join(",", mAccounts.keySet())).apply();
    }

    public synchronized Account getDefaultAccount() {
        Account account = mAccounts.get(mStorage.getString("defaultAccountUuid", null));
        // This fallback is not written back as the default here, unlike K-9 Mail, which also saves
        // it.
        if (account == null && !mAccounts.isEmpty()) {
            account = mAccounts.values().iterator().next();
        }
        return account;
    }

    public synchronized void setDefaultAccount(Account account) {
        mStorage.edit().putString("defaultAccountUuid", account.getUuid()).apply();
    }

    public synchronized void deleteAccount(Account account) {
        mAccounts.remove(account.getUuid());
        SharedPreferences.Editor editor = mStorage.edit();
        for (String key : mStorage.getAll().keySet()) {
            if (key.startsWith(account.getUuid() + ".")) {
                editor.remove(key);
            }
        }
        if (account.getUuid().equals(mStorage.getString("defaultAccountUuid", null))) {
            editor.remove("defaultAccountUuid");
        }
        editor.putString("accountUuids", TextUtils.join(",", mAccounts.keySet())).apply();
        LocalStore.delete(account.getUuid());
    }

    public synchronized void deleteAllAccount() {
        for (Account account : getAccounts()) {
            deleteAccount(account);
        }
    }
}
