/*
 * Hands out sequence numbers from a shared AtomicInteger, retrying compare-and-set so each
 * concurrent caller gets its own step.
 */
package com.branoro.im.sdk.manager.impl;

import com.branoro.im.sdk.manager.SqManager;

import java.util.concurrent.atomic.AtomicInteger;

public class SqManagerImpl implements SqManager {

    AtomicInteger sequence = new AtomicInteger(1);

    @Override
    public int generateSq() {
        int current;
        int sq;
        do {
            current = sequence.get();
            // The first call returns 2, and after 32767 the next value is 2 again, so results stay
            // in 2..32767.
            sq = current >= Short.MAX_VALUE ? 2 : current + 1;
        } while (!sequence.compareAndSet(current, sq));
        return sq;
    }

}
