package com.branoro.events;

import static org.junit.Assert.assertEquals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

/**
 * The contact card listens for ContactChangeEvent.ChangeEvent to redraw its star; starring or
 * unstarring posts AddContactEvent / RemoveContactEvent, which must reach it too.
 */
public class ContactChangeEventTest {

    public static class Card {
        int changes;

        @Subscribe
        public void onEvent(ContactChangeEvent.ChangeEvent event) {
            changes++;
        }
    }

    @Test
    public void addAndRemoveReachChangeSubscribers() {
        EventBus bus = EventBus.builder().build();
        Card card = new Card();
        bus.register(card);
        bus.post(new ContactChangeEvent.AddContactEvent());
        bus.post(new ContactChangeEvent.RemoveContactEvent());
        bus.post(new ContactChangeEvent.ChangeEvent());
        assertEquals(3, card.changes);
    }
}
