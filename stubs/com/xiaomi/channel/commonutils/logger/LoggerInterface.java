// Stand-in for the Xiaomi push SDK's LoggerInterface: the app-supplied log sink.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {

    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
