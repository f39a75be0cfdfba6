/*
 * Turns connectivity broadcasts into ConnectionChangeEvent posts on the default EventBus, then
 * reacts to those events by pausing map downloads and asking the user whether to go on. The
 * receiver ignores the first connectivity broadcast it gets. After that it classifies the network
 * as none, Wi-Fi or mobile. The nested NetworkDialogHelper is a lazily created singleton that
 * subscribes when it is constructed; it acts only while setActivity has given it an activity, and
 * release clears the activity and unsubscribes. A dialogShowing flag, cleared on dismiss, stops a
 * second dialog from opening while one is up.
 */
package com.branoro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.melletix.k9.R;
import com.branoro.events.ConnectionChangeEvent;
import com.branoro.fragment.McDialogFragment;
import com.branoro.map.sdk.MapSDK;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Cleared on the first connectivity broadcast, which returns without posting an event.
     */
    private boolean firstEvent = true;
    /**
     * Holds -1 when no network is active, otherwise TYPE_WIFI or TYPE_MOBILE; if a network is
     * active but neither type reports connected, it keeps its previous value, which starts at 0.
     */
    private int networkType;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            if(firstEvent){
                firstEvent = false;
                return;
            }
            //获得网络连接服务
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Checked first, so a missing active network gives -1 whatever the per-type info says.
            if (connManager.getActiveNetworkInfo() == null) {
                networkType = -1;
            } else if(wifiInfo !=null && wifiInfo.isConnected()){
                networkType =  ConnectivityManager.TYPE_WIFI;
            }else if (mobNetInfo !=null && mobNetInfo.isConnected()){
                networkType =  ConnectivityManager.TYPE_MOBILE;
            }
            // Posted for every broadcast after the first, even when the type has not changed.
            EventBus.getDefault().post(new ConnectionChangeEvent(networkType));
        }
    }

    public static class NetworkDialogHelper {

        private FragmentActivity activity;
        /**
         * Created on the first getInstance call and then shared.
         */
        static NetworkDialogHelper instance;
        /**
         * True from dialog creation until the dismiss listener runs.
         */
        private boolean dialogShowing;

        public static NetworkDialogHelper getInstance() {
            if(instance == null){
                instance = new NetworkDialogHelper();
            }
            return instance;
        }

        private NetworkDialogHelper() {
            // Registering here means the instance receives ConnectionChangeEvent as soon as
            // getInstance first creates it.
            EventBus.getDefault().register(this);
        }

        /**
         * Drops the activity reference and unsubscribes from EventBus; the static instance itself
         * is kept.
         */
        public void release() {
            activity = null;
            EventBus.getDefault().unregister(this);
        }

        public void setActivity(FragmentActivity activity) {
            this.activity = activity;
        }

        /**
         * Delivered on the main thread because this method builds and shows the dialog.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ConnectionChangeEvent connectionChangeEvent) {
            // With no activity there is nowhere to show a dialog, so the event is dropped and
            // downloads are not paused.
            if (activity == null) {
                return;
            }
            synchronized (this) {
                // Downloads are paused on every event before the task check; if no task exists,
                // the method returns without a dialog.
                MapSDK.pauseDownloadTask();
                if (!MapSDK.hasDownloadTask()) {
                    return;
                }
                // Further events while a dialog is up only pause downloads again.
                if (!dialogShowing) {
                    dialogShowing = true;
                    MapSDK.pauseDownloadTask();
                    McDialogFragment dialog = McDialogFragment.newInstance(new AlertDialog.Builder(activity)
                            .setTitle(android.R.string.dialog_alert_title)
                            .setMessage(activity.getString(com.branoro.connect.R.string.net_change_tips))
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Cancel discards the download tasks.
                                    MapSDK.clearDownloadTask();
                                }
                            })
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // OK resumes the paused downloads.
                                    MapSDK.resumeDownloadTask();
                                }
                            }).create(), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Cleared here so that the next network change can open a dialog
                            // again.
                            dialogShowing = false;
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.showDialog(activity.getSupportFragmentManager());
                }
            }
        }
    }

}
