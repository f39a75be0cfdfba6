package com.branoro.im.sdk.manager.impl;

import com.branoro.im.sdk.manager.SqManager;

import java.util.concurrent.atomic.AtomicInteger;

public class SqManagerImpl implements SqManager {

    AtomicInteger sequence = new AtomicInteger(1);

    @Override
    public int generateSq() {
        // Called one at a time, values run from 2 to 32767 and then start again at 2.
        sequence.compareAndSet(Short.MAX_VALUE, 1);
        int sq = sequence.incrementAndGet();
        return sq;
    }

}
