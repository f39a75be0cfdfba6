/*
 * Pins down the chat constants and time rules each as a standalone test with no shared state: the
 * numeric type and subtype values, the two-minute recall check applied to timestamps set in
 * seconds, and the reference date.
 */
package com.branoro.chat;

import com.branoro.im.sdk.model.IMMessage;
import com.branoro.im.sdk.type.MessageType;
import com.branoro.serviceno.util.DateHelper;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules the chat jobs rest on: message type/subtype pairs, timestamps in seconds and the 2-minute
 * recall window measured on them, and the service history's year boundary.
 */
public class ChatRulesTest {

    /** ChatMessageActions.recallMessage: recall is offered within 2 minutes of sending. */
    private static boolean canRecall(IMMessage message) {
        // The check is in milliseconds: 1000 * 60 * 2 is 120000, and because of <= a message
        // exactly 120000 ms old still counts as recallable.
        return System.currentTimeMillis() - message.getMillisTimestamp() <= 1000 * 60 * 2;
    }

    @Test
    public void typesAndSubtypes() {
        assertEquals(1, MessageType.MESSAGE_CHAT.getTypeValue());
        assertEquals(1, MessageType.SubType.MESSAGE_CHAT_COMMON.getValue());
        assertEquals(3, MessageType.MESSAGE_NOTIFICATION_NORMAL.getTypeValue());
        assertEquals(2, MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL.getValue());
        assertEquals(103, MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_INPUTTING.getValue());
    }

    @Test
    public void recallWindowOnSecondTimestamps() {
        IMMessage fresh = new IMMessage();
        // Timestamps are set in seconds, and the assertions hold only if getMillisTimestamp gives
        // them back in milliseconds. 60 s old is about 60000 <= 120000, so it is recallable. 180 s
        // old is about 180000 > 120000, so it is not. Integer division floors now, adding under a
        // second of age, which both margins absorb.
        fresh.setTimestamp(System.currentTimeMillis() / 1000 - 60);
        assertTrue(canRecall(fresh));
        IMMessage old = new IMMessage();
        old.setTimestamp(System.currentTimeMillis() / 1000 - 180);
        assertFalse(canRecall(old));
    }

    @Test
    public void referenceDateIsStartOfYear() {
        Calendar c = Calendar.getInstance();
        c.setTime(DateHelper.getReferenceDate());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), c.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, c.get(Calendar.MONTH));
        assertEquals(1, c.get(Calendar.DAY_OF_MONTH));
        // Only year, month, day and hour are asserted, so minutes and seconds of the reference
        // date are not pinned by this test.
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
    }
}
