/*
 * Lazily creates one Netty GlobalTrafficShapingHandler and reads byte totals from its traffic
 * counter. Until getHandler has been called, both counters report 0 and monitor returns an empty
 * string.
 */
package com.branoro.im.sdk.manager.impl;

import com.branoro.im.sdk.manager.TrafficManager;

import io.netty.handler.traffic.GlobalTrafficShapingHandler;

import java.util.concurrent.Executors;

public class TrafficManagerImpl implements TrafficManager {

    private GlobalTrafficShapingHandler trafficHandler;

    @Override
    public GlobalTrafficShapingHandler getHandler() {
        if (trafficHandler == null) {
            // One scheduler thread and a 1000 ms check interval; no read or write limits are
            // passed, so the handler counts traffic without throttling it.
            trafficHandler = new GlobalTrafficShapingHandler(Executors.newScheduledThreadPool(1), 1000);
        }
        return trafficHandler;
    }

    @Override
    public long cumulativeReadBytes() {
        if (trafficHandler != null) {
            return trafficHandler.trafficCounter().cumulativeReadBytes();
        }
        return 0L;
    }

    @Override
    public long cumulativeWrittenBytes() {
        if (trafficHandler != null) {
            return trafficHandler.trafficCounter().cumulativeWrittenBytes();
        }
        return 0L;
    }

    @Override
    public String monitor(){
        if (trafficHandler!=null){
            return trafficHandler.trafficCounter().toString();
        }
        return "";
    }

}
