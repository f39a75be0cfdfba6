/*
 * Measures request round-trip times keyed by sequence number and flags a high recent average.
 * LatencyTracker stores a send timestamp per sq and turns a matching response into a latency
 * sample. It keeps the last ten samples, and isHighLatency compares their average with ten
 * seconds.
 */
package com.branoro.im.sdk.util;

import android.util.LruCache;

import java.util.Date;

/**
 * Latency Monitor
 */
public class LatencyMonitor {

    private static final int MIN_LATENCY_MS = 0;
    private static final int MAX_LATENCY_MS = 60000; // 1 minute
    private static final int HIGH_LATENCY_MS = 10000; // 10秒
    private static int sampleSize = 10;

    public static boolean isHighLatency() {
        long avgLatency = LatencyTracker.getAverageLatency();

        if (avgLatency >= HIGH_LATENCY_MS) {
            return true;
        } else {
            return false;
        }
    }


    public static class LatencyTracker {

        /**
         * Holds at most 1000 send times and evicts older ones, so a response for an evicted sq
         * adds no sample.
         */
        static LruCache<Integer, Long> sendTimes = new LruCache<>(1000);

        static FixedSizeQueue<Integer> samples= new FixedSizeQueue<>(sampleSize);

        public static void recordSend(int sq) {
            sendTimes.put(sq,new Date().getTime());
        }

        public static void recordResponse(int sq) {
            Long sendTime =  sendTimes.get(sq);

            if (sendTime != null && sendTime > 0) {
                Long responseTime = new Date().getTime();
                Long latency = responseTime - sendTimes.get(sq);
                if(latency > MIN_LATENCY_MS && latency < MAX_LATENCY_MS) {
                    samples.add(latency.intValue());
                }
            }

        }

        public static long getAverageLatency() {

            long sum = 0;
            if (samples.size() != 0) {
                for (int index = 0; index < samples.size(); index++) {
                    sum += samples.get(index);
                }
                // Integer division: samples of 8000 and 12001 average 10000, which isHighLatency
                // counts as high, and no samples gives 0.
                sum = sum / samples.size();
            }
            return sum;
        }
    }
}
