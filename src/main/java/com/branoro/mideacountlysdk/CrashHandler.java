/*
 * On an uncaught exception, turns the throwable and its causes into text, sends it through
 * Countly.reportError, then hands the exception to whichever default handler existed when this
 * handler was created. That previous handler is captured at construction, so this object must be
 * built before it is installed as the default.
 */
package com.branoro.mideacountlysdk;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String stackTraceString = stackTraceToString(e);
        Countly.sharedInstance().reportError(stackTraceString);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private String stackTraceToString(Throwable throwable) {
        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);
        // Walks the cause chain, printing each throwable into the same buffer.
        while (throwable != null) {
            throwable.printStackTrace(pWriter);
            throwable = throwable.getCause();
        }
        String result = sWriter.toString();
        pWriter.close();
        return result;
    }
}
