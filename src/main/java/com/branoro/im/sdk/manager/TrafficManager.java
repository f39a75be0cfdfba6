/*
 * Exposes a Netty GlobalTrafficShapingHandler along with cumulative read and written byte counts
 * and a text report.
 */
package com.branoro.im.sdk.manager;

import io.netty.handler.traffic.GlobalTrafficShapingHandler;

/**
 * 流量统计, IM 与文件通道共用一个 handler
 */
public interface TrafficManager {

    GlobalTrafficShapingHandler getHandler();

    long cumulativeReadBytes();

    long cumulativeWrittenBytes();

    String monitor();
}
