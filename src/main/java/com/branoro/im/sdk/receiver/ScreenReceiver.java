/*
 * Translates the two screen broadcasts into PushService actions and delivers them with
 * startService; any other action is ignored.
 */
package com.branoro.im.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branoro.common.sdk.log.MLog;
import com.branoro.im.sdk.service.PushService;

/**
 * Registered by PushService for SCREEN_ON / SCREEN_OFF. It reports the screen state back to
 * PushService, as ConnectReceiver does for the network.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays null for any other action, which the null check below uses to skip starting the
        // service.
        String action = null;
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            MLog.d("ScreenReceiver#screen on");
            action = PushService.ACTION_RECEIVER_SCREEN_ON;
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            MLog.d("ScreenReceiver#screen off");
            action = PushService.ACTION_RECEIVER_SCREEN_OFF;
        }
        if (action != null) {
            // An explicit intent to PushService carrying only the action; no extras from the
            // broadcast are copied.
            Intent screenIntent = new Intent(context, PushService.class);
            screenIntent.setAction(action);
            context.startService(screenIntent);
        }
    }
}
