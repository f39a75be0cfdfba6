/*
 * Receives callbacks from the Meizu push SDK, logs most of them, and forwards a text description
 * of each event to the activity held by MeiZuPushBean through that activity's Handler. Every
 * forwarded message uses code 0, so the activity can tell events apart only by their text. A few
 * callbacks also show a long toast on the main thread. onUpdateNotificationBuilder sets the icons
 * for SDK-built notifications.
 */
package com.branoro.meizu;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.connect.push.R;
import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.branoro.bean.MeiZuPushBean;

public class MeiZuPushReceiver extends MzPushMessageReceiver {

    /**
     * Shared tag for both android.util.Log and the SDK's DebugLogger, so all receiver output can
     * be filtered together.
     */
    private static final String TAG = "comsince";


    // 将消息转发到 MeiZuPushActivity 的 Handler（若存在）
    public void sendToActivity(int msgCode, String msg) {
        MeiZuPushActivity instence = MeiZuPushBean.getInstance().getMeizuPushActivity();
        // If no activity is registered in MeiZuPushBean, or it has no Handler yet, the event text
        // is dropped without any log of the loss.
        if (null != instence) {
            Handler mHandler = instence.getHandler();
            if (null != mHandler) {
                // obtainMessage takes a pooled Message whose target is already this Handler, so
                // only what and obj need setting.
                Message message = mHandler.obtainMessage();
                message.what = msgCode;
                message.obj = msg;
                // The 1 ms delay only queues the message. The activity then handles it on its
                // Handler's looper thread, not inside this callback.
                mHandler.sendMessageDelayed(message, 1);
            }
        }
    }

    @Override
    @Deprecated
    public void onRegister(Context context, String pushID) {
        // This deprecated callback receives the push id directly. It is the only path here that
        // both toasts and forwards the id.
        Log.i(TAG, "onRegister pushID " + pushID);
        showToast(context, "receive pushID " + pushID);
        this.sendToActivity(0, "receive pushID " + pushID);
    }

    @Override
    public void onMessage(Context context, String message) {
        Log.i(TAG, "onMessage " + message);
        this.sendToActivity(0, " receive message " + message);
    }

    @Override
    public void onMessage(Context content, Intent intent) {
        Log.i(TAG, "flyme3 onMessage ");
        // The text is the Bundle's toString, which lists the extras' keys and values rather than
        // any single payload field.
        String message = intent.getExtras().toString();
        showToast(content, "flyme3 onMessage " + message);
        this.sendToActivity(0, "flyme3 onMessage " + message);
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean success) {
        Log.i(TAG, "onUnRegister " + success);
        // Prefixing the package name makes the toast show which app was unregistered.
        showToast(context, context.getPackageName() + " onUnRegister " + success);
        this.sendToActivity(0, " onUnRegister " + success);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus status) {
        // Unlike the other status callbacks, this one only forwards the status text and writes no
        // log line.
        this.sendToActivity(0, " pushSwitchStatus " + status.toString());
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus newstatus) {
        Log.i(TAG, "onRegisterStatus " + newstatus + " " + context.getPackageName());
        // The forwarded text is RegisterStatus.toString(), so any push id the status carries
        // reaches the activity only in that form.
        this.sendToActivity(0, " registerStatus " + newstatus.toString());
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus status) {
        Log.i(TAG, "onUnRegisterStatus " + status + " " + context.getPackageName());
        this.sendToActivity(0, " unRegisterStatus " + status.toString());
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus status) {
        Log.i(TAG, "onSubTagsStatus " + status + " " + context.getPackageName());
        this.sendToActivity(0, " subTagsStatus " + status.toString());

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus status) {
        Log.i(TAG, "onSubAliasStatus " + status + " " + context.getPackageName());
        this.sendToActivity(0, " subAliasStatus " + status.toString());
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // Both the large and status bar icons use the push module's own launcher drawable, not the
        // host app's.
        pushNotificationBuilder.setmLargIcon(R.drawable.ic_launcher);
        pushNotificationBuilder.setmStatusbarIcon(R.drawable.ic_launcher);
    }
    @Override
    public void onNotificationArrived(Context context, String title, String content, String selfDefineContentString) {
        // The notification callbacks log through the SDK's DebugLogger instead of
        // android.util.Log, but use the same tag and forward the same text.
        DebugLogger.i(TAG, "onNotificationArrived title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);
        this.sendToActivity(0, "onNotificationArrived title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);
    }

    @Override
    public void onNotificationClicked(Context context, String title, String content, String selfDefineContentString) {
        DebugLogger.i(TAG, "onNotificationClicked title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);
        this.sendToActivity(0, "onNotificationClicked title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);
    }

    @Override
    public void onNotificationDeleted(Context context, String title, String content, String selfDefineContentString) {
        DebugLogger.i(TAG, "onNotificationDeleted title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);
        this.sendToActivity(0, "onNotificationDeleted title " + title + "content " + content + " selfDefineContentString " + selfDefineContentString);
    }

    @Override
    public void onNotifyMessageArrived(Context context, String message) {
        // Logs and forwards the raw message string only. No toast is shown for it.
        DebugLogger.i(TAG, "onNotifyMessageArrived messsage " + message);

        this.sendToActivity(0, "onNotifyMessageArrived messsage " + message);
    }

    private void showToast(final Context context, final String msg) {
        // Posting to a Handler on the main looper lets this be called from any callback thread,
        // since Toast must be shown from a thread with a Looper.
        new Handler(context.getMainLooper()).post(new Runnable() {

            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
