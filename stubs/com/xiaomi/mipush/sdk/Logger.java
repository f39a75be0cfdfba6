// Stand-in for the Xiaomi push SDK's Logger: keeps the app's logger and writes the SDK's own log
// lines to it.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
        if (logger != null) {
            logger.log("Xiaomi push is not available on this device");
        }
    }
}
