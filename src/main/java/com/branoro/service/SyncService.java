/*
 * Android service that exposes a sync adapter to the system sync framework. A single adapter is
 * created under a lock in onCreate and shared by all instances through a static field, and onBind
 * returns its binder. When the framework runs a sync, the adapter only starts PushService with a
 * sync-account action.
 */
package com.branoro.service;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.branoro.im.sdk.service.PushService;

public class SyncService extends Service {


    private static final String TAG = SyncService.class.getSimpleName();
    /**
     * Static lock so that only one adapter is created even if several service instances run
     * onCreate.
     */
    private static final Object mSyncAdapterLock = new Object();
    private static SyncAdapter mSyncAdapter = null;

    /**
     * Runs onPerformSync on a background thread owned by the sync framework.
     */
    static class SyncAdapter extends AbstractThreadedSyncAdapter {


        /**
         * Set up the sync adapter
         */
        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        /*
         * The entire sync adapter runs in a background thread.
         */
        @Override
        public void onPerformSync(Account account, Bundle extras,
                                  String authority, ContentProviderClient provider,
                                  SyncResult syncResult) {
            Log.i(TAG, "Beginning synchronization");

            // The application context is used so the started service is not tied to the adapter's
            // context.
            Context context = getContext().getApplicationContext();
            Intent intent = new Intent(context, PushService.class);
            // This action tells PushService to do the account sync. The adapter does no sync work
            // itself and reports nothing in syncResult.
            intent.setAction("action_sync_account");
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "SyncService created");
        /*
         * Create the sync adapter as a singleton.
         */
        synchronized (mSyncAdapterLock) {
            // Only the first onCreate builds the adapter, and later instances reuse it. With
            // autoInitialize true, the framework may start syncs for new accounts without a prior
            // request.
            if (mSyncAdapter == null) {
                mSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "SyncService destroy");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Android runs onCreate before onBind, so the adapter is already set when this is called.
        return mSyncAdapter.getSyncAdapterBinder();
    }
}
