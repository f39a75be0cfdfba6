/*
 * Android service that hosts an account-authenticator binder, shows a progress notification while
 * the organization structure syncs, and starts that sync from the mode bits in its start Intent.
 * onCreate builds the authenticator, registers a screen-lock receiver and a notification-delete
 * receiver, and registers with EventBus. After that, SyncOrganizationEvent posts or updates the
 * notification, and HideSyncLoadingEvent resets the organization state and removes it. onDestroy
 * unregisters from EventBus and then the receivers. onBind hands out the authenticator's binder.
 */
package com.branoro.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.branoro.R;
import com.branoro.bean.NotificationBean;
import com.branoro.bean.OrganizationBean;
import com.branoro.events.HideSyncLoadingEvent;
import com.branoro.events.SyncOrganizationEvent;
import com.branoro.receiver.ScreenLockReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用于弹出通知
 */

public class ConnectService extends Service {


    /**
     * Bit values 1, 4 and 8, read from the starting Intent's EXTRA_SYNC_MODE in onStartCommand.
     */
    public static final String EXTRA_SYNC_MODE = "syncMode";
    /**
     * onStartCommand does not test FLAG_DEFAULT, so a mode of 1 on its own starts no sync.
     */
    public static final int FLAG_DEFAULT = 1;
    public static final int FLAG_SYNC_ORG = 1 << 2;
    public static final int FLAG_FORCE_SYNC_ORG = 1 << 3;


    private static final String TAG = ConnectService.class.getName();
    /**
     * Every operation returns null. The class is used only to supply the binder returned from
     * onBind.
     */
    static class AccountAuthenticator extends AbstractAccountAuthenticator {

        private Context context;

        public AccountAuthenticator(Context context) {
            super(context);
            this.context=context;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String s) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, String s, String s1, String[] strings, Bundle bundle) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) throws NetworkErrorException {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String s) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) throws NetworkErrorException {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] strings) throws NetworkErrorException {
            return null;
        }
    }

    /**
     * Each call posts under the same notificationId, so repeated progress events replace one
     * notification instead of adding new ones. With setOnlyAlertOnce(false), each update may alert
     * and show the ticker again.
     */
    private void showProgressNotification(String description){
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(com.branoro.connect.R.drawable.ic_statusbar)
                .setContentTitle(getString(R.string.mc_org_is_update))
                .setContentText(description)
                .setOnlyAlertOnce(false)
                .setWhen(System.currentTimeMillis())
                .setTicker(description)
                .build();

        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Removes only the notification posted under this instance's id.
     */
    private void cancelNotification() {
        if (notificationId != -1) {
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * 同步组织架构事件订阅
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SyncOrganizationEvent event) {
        // Runs on the main thread. Each event's description becomes the notification's text.
        showProgressNotification(event.getDescription());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideSyncLoadingEvent event) {
        // The organization state is reset before the notification is removed.
        OrganizationBean.getInstance().reset();
        cancelNotification();
    }

    /**
     * Picked once per service instance in the range 0 to 9999. For example, a random value of
     * 0.12345 gives 1234.
     */
    private int notificationId = (int) (Math.random() * 10000);
    public static final String NOTIFICATION_ID = "notification_id";
    private AccountAuthenticator authenticator;
    private ScreenLockReceiver screenLockReceiver;
    private NotificationBean.NotificationDelReceiver notificationDelReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate() executed");
        // Created here, before any bind request, because onBind returns its binder.
        authenticator = new AccountAuthenticator(this);

        initReceiver();
        // Registered last, so event handlers only run once the receivers are in place. onDestroy
        // unregisters it before anything else.
        EventBus.getDefault().register(this);
    }

    private void initReceiver() {
        //注册锁屏广播
        screenLockReceiver = new ScreenLockReceiver();
        IntentFilter iFilter = new IntentFilter();
        // ACTION_SCREEN_OFF is delivered only to receivers registered in code, which is why this
        // receiver is registered here rather than in a manifest.
        iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenLockReceiver, iFilter);
        //通知框删除消息广播

        notificationDelReceiver = new NotificationBean.NotificationDelReceiver();
        IntentFilter deleteIntent = new IntentFilter();
        // Listens for the plain action string "delete".
        deleteIntent.addAction("delete");
        registerReceiver(notificationDelReceiver, deleteIntent);
    }

    private void destroyReceivers() {
        // Each receiver is unregistered only if it was created.
        if (screenLockReceiver != null) {
            unregisterReceiver(screenLockReceiver);
        }
        if (notificationDelReceiver != null) {
            unregisterReceiver(notificationDelReceiver);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // The Intent is null when the system restarts the service after killing it, and then no
        // sync is started. For example, mode 12 (4 | 8) runs syncOrganization(false), mode 8 runs
        // syncOrganization(true), and modes 0 and 1 run neither.
        if (intent != null) {

            // The sync choice comes from the Intent's EXTRA_SYNC_MODE, not the start flags argument.
            // When both sync bits are set, the non-forced sync wins.
            flags = intent.getIntExtra(EXTRA_SYNC_MODE, 0);
            if ((flags & FLAG_SYNC_ORG) != 0) {
                OrganizationBean.getInstance().syncOrganization(false);
            } else if ((flags & FLAG_FORCE_SYNC_ORG) != 0) {
                OrganizationBean.getInstance().syncOrganization(true);
            }

            Log.d(TAG, "onStartCommand() executed flags:" + flags);
        }
        // Service's default result asks the system to restart the service if it is killed, which
        // is how the null-Intent case above arises.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops event callbacks from reaching a service that is being torn
        // down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        Log.d(TAG, "onDestroy() executed");

        destroyReceivers();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind request gets the same authenticator binder, whatever the Intent.
        return authenticator.getIBinder();
    }
}
