/*
 * Registers, removes and manually triggers sync for an Android account used with the sync
 * framework. getAccount builds the account from the last stored name, with the package name as its
 * type. The package name is also the content authority in every ContentResolver call, so
 * createSyncAccount, removeSyncAccount and triggerRefresh all address the same account and
 * authority while the stored name stays the same.
 */
package com.branoro.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.branoro.commonui.CommonApplication;

public class SyncUtil {

    /**
     * In seconds, as addPeriodicSync expects: 60 * 10 = 600, which is ten minutes.
     */
    private static final long syncIntervalSeconds = 60*10; //同步间隔 , 秒

    private static final String logTag = SyncUtil.class.getSimpleName();
    /**
     * Read once when the class loads, so the application context must be available before this
     * class is first used.
     */
    private static final String packageName = CommonApplication.getAppContext().getPackageName();

    public static Account getAccount(Context context) {
        // Accounts are equal by name and type, so every call made with the same stored name
        // addresses the same account.
        String lastName = CommonApplication.getAppContext().getLastName();
        Account account = new Account(lastName, packageName);
        return account;
    }

    /**
     * 创建同步账号
     */
    public static void createSyncAccount(Context context) {
        Account account = getAccount(context);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Returns false when the account already exists or cannot be added, and the sync settings
        // below are then not applied again.
        boolean success = accountManager.addAccountExplicitly(account, null, null);
        if (success) {
            ContentResolver.setIsSyncable(account, packageName, 1);
            ContentResolver.setSyncAutomatically(account, packageName, true);
            ContentResolver.addPeriodicSync(account, packageName, Bundle.EMPTY, syncIntervalSeconds);
            Log.d(logTag, "create sync account success");
        }
    }

    /**
     * 移除同步账号
     */
    public static void removeSyncAccount(Context context) {
        Account account = getAccount(context);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // No callback or handler is given, so the outcome of the removal is not observed here.
        accountManager.removeAccount(account, null, null);
    }

    /**
     * 启动同步过程，手动触发
     */
    public static void triggerRefresh(Context context) {
        Bundle bundle = new Bundle();
        // Disable sync backoff and ignore sync preferences. In other words...perform sync NOW!
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true); //通知强制启动同步过程
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // Requests a one-off sync for the current account and the package-name authority, carrying
        // the manual and expedited flags set above.
        ContentResolver.requestSync(
                getAccount(context),      // Sync account
                packageName,                 // Content authority
                bundle);                                      // Extras
    }

}
