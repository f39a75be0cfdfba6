/*
 * Reacts to connectivity broadcasts by telling PushService which network is now active, then
 * reconnects the two file socket clients held by MIMClient on a background pool. onReceive runs on
 * the main thread, so it only sends a service intent for Wi-Fi or mobile data and hands the
 * reconnect work to the executor. When no network is active it only logs: nothing is sent to the
 * service and no reconnect is attempted.
 */
package com.branoro.im.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.MIMClient;
import com.branoro.im.sdk.network.file.FileSocketClient;
import com.branoro.im.sdk.network.file.FileSocketClientRec;
import com.branoro.im.sdk.service.PushService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ConnectReceiver extends BroadcastReceiver {

    /**
     * The pool is static, so every receiver instance queues its reconnect work on the same three
     * threads; if several broadcasts arrive close together, up to three reconnect runs can
     * overlap.
     */
    private static final ExecutorService SHARED_EXECUTOR = Executors.newFixedThreadPool(3);

    private ExecutorService executor = SHARED_EXECUTOR;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Network types other than Wi-Fi and mobile send no service intent but still reach
                // the reconnect below.
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    MLog.d("ConnectReceiver#connected to wifi");
                    //连上wifi
                    Intent connectedIntent = new Intent(context, PushService.class);
                    connectedIntent.setAction(PushService.ACTION_RECEIVER_NETWORK_CONNECTED);
                    context.startService(connectedIntent);

                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    MLog.d("ConnectReceiver#connected to the mobile provider's data plan");
                    //切换到数据网络
                    Intent disconnectedIntent = new Intent(context, PushService.class);
                    disconnectedIntent.setAction(PushService.ACTION_RECEIVER_NETWORK_DISCONNECTED);
                    context.startService(disconnectedIntent);
                }
                reconnectFileClients();
            } else {
                //断网
                MLog.e("ConnectReceiver#not connected to the internet");
            }
        }
    }

    private void reconnectFileClients() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Each client is reconnected on its own; an exception from one is only logged.
                try {
                    // Each getter may return null, and that client is then skipped.
                    FileSocketClient fileClient = MIMClient.getFileClient();
                    if (null != fileClient) {
                        fileClient.reconnect();
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
                try {
                    FileSocketClientRec fileClientRec = MIMClient.getFileClientRec();
                    if (null != fileClientRec) {
                        fileClientRec.reconnect();
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        });
    }
}
