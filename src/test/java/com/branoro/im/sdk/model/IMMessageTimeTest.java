package com.branoro.im.sdk.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * A message's time in milliseconds, whichever way it holds it: the server's seconds with their
 * microseconds (roaming history, messages built before sending) or the milliseconds
 * MessageDispatcher stores for every sent and received message. Session times and the 2-minute
 * recall window are measured on it.
 */
public class IMMessageTimeTest {

    @Test
    public void secondsWithMicrosecondsAndStoredMilliseconds() {
        IMMessage fromServer = new IMMessage();
        fromServer.setTimestamp(1700000000L);
        fromServer.setTimestamp_u(123456L);
        assertEquals(1700000000123L, fromServer.getMillisTimestamp());

        IMMessage stored = new IMMessage();
        stored.setTimestamp(1700000000123L);
        assertEquals(1700000000123L, stored.getMillisTimestamp());
    }
}
